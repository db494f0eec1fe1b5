package pl.tallavex.bluradiomobile;

/**
 * State of the hub link, the same codes as the "btStatus" setting: "00" open, "01" opening,
 * "05" Bluetooth off.
 */
public class BluetoothStateEvent {
    public final String message;

    public BluetoothStateEvent(String message) {
        this.message = message;
    }
}
