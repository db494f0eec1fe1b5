package pl.tallavex.bluradiomobile.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Spinner adapter over a map: the items are the map's entries, in the map's order, and each row
 * shows the entry's value. The resource is a layout whose root is a TextView.
 */
public class LinkedHashMapAdapter extends ArrayAdapter<Map.Entry<Integer, String>> {

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<Integer, String> data) {
        super(context, resource, new ArrayList<>(data.entrySet()));
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showValue(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showValue(super.getDropDownView(position, convertView, parent), position);
    }

    private View showValue(View view, int position) {
        ((TextView) view).setText(getItem(position).getValue());
        return view;
    }
}
