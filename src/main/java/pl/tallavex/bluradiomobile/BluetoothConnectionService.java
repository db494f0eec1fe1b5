package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.util.Log;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

/**
 * The connection to the picked hub. The link itself is the one BluetoothServicesS keeps open;
 * this writes on it and tells whether it is up.
 */
public class BluetoothConnectionService {
    private static final String TAG = "BtConnectionService";
    public BluetoothConnectionService(Context context) {
    }

    public void write(byte[] out) {
        try {
            BluetoothServicesS.writeAndWait(new String(out));
        } catch (InterruptedException e) {
            Log.e(TAG, "write interrupted", e);
        }
    }

    /**
     * 1 while the hub link is open, 0 otherwise.
     */
    public int isClientAlive() {
        return BluetoothServicesS.isLinkOpen() ? 1 : 0;
    }
}
