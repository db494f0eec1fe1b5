/*
 * Lets the user switch Bluetooth on or off, find nearby devices, pick one as the hub, and send raw
 * text to the connected device. Found devices flow through BluetoothNew's receiver into the shared
 * list view that this activity supplies. A tap stores the device's address as the "hubMac"
 * setting, starts bonding, creates a new connection service and closes the activity. The event bus
 * subscription and the device-found receiver are registered in onStart and removed in onStop, so
 * replies and scan results reach it only while it is visible.
 */
package pl.tallavex.bluradiomobile;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import renbeTro.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectDeviceActivity extends MyActivity implements  AdapterView.OnItemClickListener {
    private static final String TAG = "SelectDeviceActivity";
    Button btnEnableDisable_Discoverable, btnSend, btnStartConnection;
    EditText etSend;

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(BluetoothNew.mDeviceFoundReceiver, discoverDevicesIntent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(BluetoothNew.mDeviceFoundReceiver);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);

        toolbar();
        sideMenu();

        Button btnONOFF = findViewById(R.id.btnONOFF);
        btnStartConnection = findViewById(R.id.btnStartConnection);
        btnSend = findViewById(R.id.btnSend);
        etSend = findViewById(R.id.editText);
        // The list view is handed to BluetoothNew as a shared static so that its found-device
        // receiver can fill it.
        BluetoothNew.lvNewDevices = findViewById(R.id.lvNewDevices);

        btnONOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: enabling/disabling bluetooth.");
                BluetoothNew.enableDisableBT(getBaseContext());
            }
        });

        btnStartConnection.setOnClickListener(view-> BluetoothNew.startConnection(this.context));

        btnSend.setOnClickListener(view->{
                // The trimmed text is sent as bytes in the platform default charset, with no line
                // ending added.
                byte[] bytes = etSend.getText().toString().trim().getBytes();
                BluetoothNew.mBluetoothConnection.write(bytes);
        });
        BluetoothNew.lvNewDevices.setOnItemClickListener(this);
    }


    /**
     * Runs on the main thread so it can show a toast; only messages containing "bT" are shown, and
     * they are shown untrimmed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothMessageEvent event) {
        String message = event.message.trim();
        if (message.contains("bT")) {
            Toast.makeText(this.context, event.message, Toast.LENGTH_SHORT).show();
        }
    }


    public void btnEnableDisable_Discoverable(View view) {
        Log.d(TAG, "btnEnableDisable_Discoverable: Making device discoverable for 300 seconds.");
        Intent discoverableIntent = new
                Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 s of discoverability, then listens for scan mode changes.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivity(discoverableIntent);

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        registerReceiver(BluetoothNew.mScanModeReceiver, intentFilter);
    }


    public void btnDiscover(View view) {
        Log.d(TAG, "btnDiscover: Looking for unpaired devices.");
        if (BluetoothNew.mDeviceListAdapter != null)
            BluetoothNew.mDeviceListAdapter.clear();
        BluetoothNew.lvNewDevices.setAdapter(null);

        // Only the permission request is under this if; the discovery steps below run whether or
        // not the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 8814);

            // A running discovery is cancelled, so the check below starts a fresh one.
            if (BluetoothNew.mBluetoothAdapter.isDiscovering()) {
            BluetoothNew.mBluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "btnDiscover: Canceling discovery.");
        }
        if (!BluetoothNew.mBluetoothAdapter.isDiscovering()) {
            BluetoothNew.checkBTPermissions(this);
            BluetoothNew.mBluetoothAdapter.startDiscovery();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Discovery is stopped before bonding; the tapped position i is used as an index into
        // mBTDevices.
        BluetoothNew.mBluetoothAdapter.cancelDiscovery();
        Log.d(TAG, "onItemClick: You Clicked on a device.");
        String deviceName = BluetoothNew.mBTDevices.get(i).getName();
        String deviceAddress = BluetoothNew.mBTDevices.get(i).getAddress();
        Log.d(TAG, "onItemClick: deviceName = " + deviceName);
        Log.d(TAG, "onItemClick: deviceAddress = " + deviceAddress);

        // The address is stored under the "hubMac" key, created or replaced.
        dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("hubMac", deviceAddress));

        PairWith(BluetoothNew.mBTDevices.get(i), this.context);
        finish();
    }


    /**
     * Bonds only on versions above KitKat, but on every version it sets the shared device and a
     * new connection service, replacing any earlier one.
     */
    protected static void PairWith(BluetoothDevice mBluetoothDevice, Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "Trying to pair with " + mBluetoothDevice.getName());
            mBluetoothDevice.createBond();
        }

        BluetoothNew.mBluetoothDevice = mBluetoothDevice;
        BluetoothNew.mBluetoothConnection = new BluetoothConnectionService(context);
    }

}
