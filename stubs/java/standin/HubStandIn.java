package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the radio hub, a device that is not rebuilt here. It lives on Robolectric's
 * Bluetooth shadows: a device under a MAC that discovery finds and that is bonded once the app
 * pairs with it, reached over the shared RFCOMM socket. It answers each command the app writes
 * from its own small state: a read gets the command and the value held, a write is stored and
 * acknowledged with the command and "00" (or refused with "01" when its value is empty or not a
 * block of the right size), bT0103/bT0104/bT0105 give firmware-and-hardware, id and key. Once the
 * app has spoken on the link it forwards the logger frames it was given ("jU0A00..." lines), one
 * every 200 ms. Every answer ends with CR LF.
 */
public class HubStandIn implements Runnable {

    public static final String MAC = "00:1A:7D:DA:71:13";
    public static final String NAME = "bluRadio HUB";

    /** write command → the read command that gives its value back */
    private static final Map<String, String> WRITES = new HashMap<>();
    /** block writes and their size in bytes */
    private static final Map<String, Integer> BLOCKS = new HashMap<>();

    static {
        String[][] pairs = {{"bT1201", "bT1202"}, {"bT1203", "bT1204"}, {"bT1205", "bT1206"},
                {"bT1207", "bT1208"}, {"bT1301", "bT1300"}, {"bT1303", "bT1302"}, {"bT1221", "bT1220"},
                {"bTX001", "bTX000"}, {"bTX003", "bTX002"}, {"bT1321", "bT1320"}};
        for (String[] pair : pairs) WRITES.put(pair[0], pair[1]);
        BLOCKS.put("bT1221", 89);
        BLOCKS.put("bTX001", 83);
        BLOCKS.put("bTX003", 83);
        BLOCKS.put("bT1321", 30);
    }

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Map<String, String> state = new HashMap<>();
    private final Deque<String> frames = new ArrayDeque<>();
    /** what the app wrote, in order */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final List<String> alarms = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running = true;
    private volatile boolean linkUp;
    private Thread thread;

    /**
     * adapter: the phone's Bluetooth adapter, as the app holds it.
     */
    public HubStandIn(String hubId, String hubKey, BluetoothAdapter adapter) {
        this.adapter = adapter;
        device = adapter.getRemoteDevice(MAC);
        state.put("bT0103", "000400C8");
        state.put("bT0104", hubId);
        state.put("bT0105", hubKey);
        state.put("bT1202", "internet");
        state.put("bT1204", "user");
        state.put("bT1206", "pass");
        state.put("bT1208", "+48500600700");
        state.put("bT1209", "+48600700800");
        state.put("bT1300", "hub-wifi");
        state.put("bT1302", "wifi-pass");
        // server: api.hub.example, port 80 as a 16-bit number, high byte first
        byte[] server = block(89, 87, 0x03, 2, "api.hub.example");
        server[1] = 15;
        server[43] = 80;
        crc(server, 87);
        state.put("bT1220", hex(reversed(server)));
        state.put("bTX000", hex(reversed(block(83, 81, 0x00))));
        state.put("bTX002", hex(reversed(block(83, 81, 0x01, 1, "ns1.hub.example"))));
        // relay: logic 0, device type 3, expected 5.0, deviation 1.0, logger 0A1B2C3D
        byte[] relay = block(30, 28, 0x3F);
        relay[1] = 3 << 1;
        relay[3] = 50;
        relay[5] = 10;
        relay[7] = 0x3D;
        relay[8] = 0x2C;
        relay[9] = 0x1B;
        relay[10] = 0x0A;
        crc(relay, 28);
        state.put("bT1320", hex(relay));
    }

    /**
     * Switches Bluetooth on and puts the hub in range; bonded tells whether it is paired already.
     */
    public HubStandIn install(boolean bonded) {
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName(NAME);
        shadowOf(device).setCreatedBond(true);
        if (bonded) bond();
        thread = new Thread(this, "hub stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void forward(List<String> lines) {
        synchronized (frames) {
            frames.addAll(lines);
        }
    }

    public boolean framesSent() {
        synchronized (frames) {
            return linkUp && frames.isEmpty();
        }
    }

    public String value(String readCommand) {
        synchronized (state) {
            return state.get(readCommand);
        }
    }

    /**
     * Switches the hub off: it answers nothing more and closes its end of the link.
     */
    public void stop() {
        running = false;
    }

    private void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
    }

    @Override
    public void run() {
        boolean found = false;
        long nextFrame = 0;
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            PipedInputStream fromApp = shadowOf(socket).getOutputStreamSink();
            OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
            while (running) {
                if (adapter.isDiscovering() && !found) {
                    found = true;
                    Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
                } else if (!adapter.isDiscovering()) {
                    found = false;
                }
                if (device.getBondState() == BluetoothDevice.BOND_BONDED && !adapter.getBondedDevices().contains(device)) {
                    bond();
                }
                int available = fromApp.available();
                if (available > 0) {
                    byte[] bytes = new byte[available];
                    int n = fromApp.read(bytes);
                    linkUp = true;
                    for (String command : new String(bytes, 0, n, StandardCharsets.ISO_8859_1).split("\r?\n")) {
                        if (!command.trim().isEmpty()) send(toApp, answer(command.trim()));
                    }
                }
                String frame = null;
                synchronized (frames) {
                    if (linkUp && System.currentTimeMillis() >= nextFrame) frame = frames.poll();
                }
                if (frame != null) {
                    send(toApp, frame);
                    nextFrame = System.currentTimeMillis() + 200;
                }
                Thread.sleep(20);
            }
            // switched off: its end of the link closes
            toApp.close();
        } catch (IOException | InterruptedException e) {
            System.err.println("hub stand-in: link ended: " + e);
        }
    }

    private void send(OutputStream toApp, String line) throws IOException, InterruptedException {
        toApp.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        toApp.flush();
        // a gap, so that the app reads each answer on its own
        Thread.sleep(30);
    }

    String answer(String command) {
        received.add(command);
        if (command.length() < 6) return command + "01";
        String code = command.substring(0, 6);
        String value = command.substring(6);
        synchronized (state) {
            if (state.containsKey(code)) return code + state.get(code);
            if (code.equals("bT01FE")) return code + "00";
            if (code.equals("bT1400")) {
                // an alarm: logger id;lowest;highest
                if (!value.matches("\\w+;-?[0-9.]+;-?[0-9.]+")) return code + "01";
                alarms.add(value);
                return code + "00";
            }
            if (WRITES.containsKey(code)) {
                Integer size = BLOCKS.get(code);
                if (value.isEmpty() || (size != null && !value.matches("[0-9A-Fa-f]{" + (2 * size) + "}"))) {
                    return code + "01";
                }
                state.put(WRITES.get(code), value);
                return code + "00";
            }
        }
        return code + "01";
    }

    /**
     * A settings block: flags in byte 0, text fields at their offsets, CRC at crcAt.
     */
    private static byte[] block(int size, int crcAt, int flags, Object... fields) {
        byte[] b = new byte[size];
        b[0] = (byte) flags;
        for (int i = 0; i < fields.length; i += 2) {
            byte[] text = ((String) fields[i + 1]).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, b, (Integer) fields[i], text.length);
        }
        crc(b, crcAt);
        return b;
    }

    /**
     * CRC-16 (polynomial 0xA001, start 0) of the bytes before at, low byte first at at.
     */
    private static void crc(byte[] b, int at) {
        int crc = 0;
        for (int i = 0; i < at; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        b[at] = (byte) crc;
        b[at + 1] = (byte) (crc >> 8);
    }

    private static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
