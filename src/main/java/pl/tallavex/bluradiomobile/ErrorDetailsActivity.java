/*
 * Shows the too-high temperature periods passed in the intent extra intentTempsToHighList as a
 * list built by ErrorListAdapter. If the extra is absent, no adapter is set and the list stays
 * empty.
 */
package pl.tallavex.bluradiomobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

public class ErrorDetailsActivity extends AppCompatActivity {
    private ArrayList<tempErrorPeriod> tempsToHighPeriods,tempsToLowPeriods;
    private  ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_details);
        listView=findViewById(R.id.ErrorslistView);
        tempsToHighPeriods=getIntent().getParcelableArrayListExtra("intentTempsToHighList");
        if(tempsToHighPeriods!=null){
            ErrorListAdapter adapter=new ErrorListAdapter(this,tempsToHighPeriods);
            listView.setAdapter(adapter);
        }
    }
}
