package pl.tallavex.bluradiomobile;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

/**
 * Bluetooth state shared by the hub selection screen: the adapter, the devices that discovery
 * found and the list that shows them, the picked hub and its connection.
 */
public class BluetoothNew {
    private static final String TAG = "BluetoothNew";

    public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public static ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();
    public static DeviceListAdapter mDeviceListAdapter;
    public static ListView lvNewDevices;
    public static BluetoothDevice mBluetoothDevice;
    public static BluetoothConnectionService mBluetoothConnection = new BluetoothConnectionService(null);
    public static String hubId;
    public static String hubKey;

    /**
     * Logs the changes of the phone's discoverability.
     */
    public static BroadcastReceiver mScanModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())) {
                Log.d(TAG, "scan mode: " + intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR));
            }
        }
    };

    /**
     * Adds each device that discovery finds, once, to the shown list.
     */
    public static BroadcastReceiver mDeviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "found " + device.getName() + " " + device.getAddress());
                if (!mBTDevices.contains(device)) {
                    mBTDevices.add(device);
                }
                mDeviceListAdapter = new DeviceListAdapter(context, R.layout.device_adapter_view, mBTDevices);
                lvNewDevices.setAdapter(mDeviceListAdapter);
            }
        }
    };

    public static void enableDisableBT(Context context) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "This device has no Bluetooth");
        } else if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Asks for the location permissions that discovery needs from Android 6 on.
     */
    public static void checkBTPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        }
    }

    /**
     * Starts the hub link, which connects to the hub stored as "hubMac".
     */
    public static void startConnection(Context context) {
        context.startService(new Intent(context, BluetoothServicesS.class));
    }

    /**
     * Looks for devices again and restarts the hub link.
     */
    public static void btnDiscoverOnStart(Context context) {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
        startConnection(context);
    }
}
