/*
 * Adapts a list of Bluetooth devices for a list view, one row per device showing its name and
 * address. The constructor keeps the same list it hands to the parent adapter, and getView reads
 * rows from that list by position and fills them from the layout given as tvResId.
 */
package pl.tallavex.bluradiomobile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice>{
    private int mViewResourceId;
    private ArrayList<BluetoothDevice> mDevices;
    private LayoutInflater mLayoutInflater;
    public DeviceListAdapter(Context context, int tvResId, ArrayList<BluetoothDevice> devices){
        super(context, tvResId, devices);
        mDevices=devices;
        mLayoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId=tvResId;
    }
    
    public View getView(int position,View convertView,ViewGroup parent){
        // A new row is inflated on every call and the passed convertView is not reused, so each
        // returned row is a fresh view.
        convertView=mLayoutInflater.inflate(mViewResourceId,null);

        BluetoothDevice device=mDevices.get(position);

        // A null entry in the list yields the inflated row with its text left as the layout
        // defines it.
        if(device!=null) {
            TextView deviceName = convertView.findViewById(R.id.tvDeviceName);
            TextView deviceAddress=convertView.findViewById(R.id.tvDeviceAddress);

            // Either text view may be absent from the layout, in which case that field is skipped.
            if(deviceName !=null)
                deviceName.setText(device.getName());

            if(deviceAddress!=null)
                deviceAddress.setText(device.getAddress());
        }
        return convertView;
    }
}
