package pl.tallavex.bluradiomobile;

/**
 * Text read from the hub's Bluetooth link, posted as it arrives.
 */
public class BluetoothMessageEvent {
    public final String message;

    public BluetoothMessageEvent(String message) {
        this.message = message;
    }
}
