/*
 * Polls every 5 seconds on its own thread until stopT is called, restarting discovery through
 * BluetoothNew when there is no connection object or isClientAlive returns less than 1. In the
 * latter case hubId and hubKey are cleared first.
 */
package pl.tallavex.bluradiomobile.helpers;

import android.content.Context;
import android.util.Log;

import pl.tallavex.bluradiomobile.BluetoothNew;

public class BluetoothWatchDog extends Thread {
    String TAG="BluetoothWatchDog";
    Context context;
    /**
     * Volatile so a stopT call from another thread is seen by the loop, which exits after its
     * current sleep.
     */
    volatile boolean run = true;

    static int instanceCount = 0;

    public BluetoothWatchDog(Context context) {
        this.context = context;
        BluetoothWatchDog.instanceCount++;
    }

    @Override
    public void run() {
        while(run){
            if (BluetoothNew.mBluetoothConnection != null) {
                if ( BluetoothNew.mBluetoothConnection.isClientAlive()<1) {
                    Log.e(TAG, "BT not connected \nReconnect ...");
                    BluetoothNew.hubId = null;
                    BluetoothNew.hubKey = null;
                    BluetoothNew.btnDiscoverOnStart(context);
                }
                else
                    Log.e(TAG, "BT is connected");
            }
            else
            {
                BluetoothNew.btnDiscoverOnStart(context);
                Log.e(TAG, "BT was NOT connected yet");
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopT(){
        run=false;
    }
}
