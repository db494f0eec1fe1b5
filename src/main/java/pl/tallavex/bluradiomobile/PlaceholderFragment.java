/*
 * Fragment that inflates one logger grid and hands its GridLayout to MainActivity through static
 * fields. It chooses the layout by MainActivity.newView and the target field by the section number
 * in its arguments. Instances must come from newInstance, because onCreateView reads the arguments
 * Bundle that only newInstance sets.
 */
package pl.tallavex.bluradiomobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
   /**
    * The fragment argument representing the section number for a
    * fragment.
    */
   private static final String ARG_SECTION_NUMBER = "section_number";

   public PlaceholderFragment() {
   }
   public static PlaceholderFragment newInstance(int sectionNumber) {
      PlaceholderFragment fragment = new PlaceholderFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_SECTION_NUMBER, sectionNumber);
      fragment.setArguments(args);
      return fragment;
   }
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(MainActivity.newView ? R.layout.new_main_grid_2 : R.layout.main_grid_2, container, false);
      Log.i("PlaceholderFR",Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
      // Section 1 fills gridAllLoggers, and any other number, such as 2, fills gridMyLoggers.
      if(getArguments().getInt(ARG_SECTION_NUMBER) == 1)
         MainActivity.gridAllLoggers = rootView.findViewById(R.id.mainGrid);
      else MainActivity.gridMyLoggers = rootView.findViewById(R.id.mainGrid);

      return rootView;
   }
}
