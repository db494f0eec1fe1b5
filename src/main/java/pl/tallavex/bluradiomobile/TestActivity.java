/*
 * Starts BluetoothServicesS as a started service when this activity is created, unless one is
 * already running, and stops it when the activity is destroyed.
 */
package pl.tallavex.bluradiomobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

public class TestActivity extends Activity{
    private BluetoothServicesS mBluetoothService = null;
    Intent mServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance is used only for its class, to build the intent and to look for a running
        // service.
        mBluetoothService = new BluetoothServicesS();
        mServiceIntent = new Intent(getBaseContext(), mBluetoothService.getClass());
        if (!isMyServiceRunning(mBluetoothService.getClass())) {
            startService(mServiceIntent);
        }
    }


    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service even if it was already running before this activity was created.
        stopService(mServiceIntent);
    }
}
