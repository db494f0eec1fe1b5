/*
 * Reads two server address and port pairs from a Bluetooth-connected device into four text fields,
 * and writes edited values back. On start it sends the "bT1220" request and runs a 5-second timer.
 * getServerSettingsCallback takes the answer, checks its CRC and fills the fields. Saving packs
 * the fields into an 89-byte frame with a CRC, reverses it and sends it hex-encoded after
 * "bT1221", under a 4-second timer. Both callbacks are static and share the view fields, the
 * timer, the done flag and the flags byte, so onCreate must have run before a callback arrives.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import pl.tallavex.bluradiomobile.helpers.DecodeEncode;

public class ServerSettingsActivity extends AppCompatActivity {
    /**
     * Prefix of the read request, which getServerSettingsCallback also expects at the start of the
     * answer; the next prefix is used for the write and its reply.
     */
    public static String bT1220 = "bT1220";
    public static String bT1221 = "bT1221";
    private static Context context;
    private static CountDownTimer countDownTimer;
    /**
     * Set by either callback and consumed by getDataDone() or setDataDone(), which cancel the
     * running timer and clear it; a timer's onFinish reports failure only while it is still false.
     */
    private static boolean getDataDone;
    private static EditText primaryIP;
    private static EditText primaryPort;
    private static EditText secondIP;
    private static EditText secondPort;
    private static RelativeLayout progressLayout;
    private static RelativeLayout inputsLayout;
    /**
     * Bits 0 to 3 mark which of the four fields hold text; bits 4 to 7 are kept from byte 0 of the
     * last frame that passed its CRC check.
     */
    private static byte settings;
    private static String serverHexStringData;
    private Button saveButton;
    private static final String TAG = "ServerSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_settings);
        context = getApplicationContext();
        primaryIP = findViewById(R.id.primaryIP);
        primaryPort = findViewById(R.id.primaryPort);
        secondIP = findViewById(R.id.secondIP);
        secondPort = findViewById(R.id.secondPort);
        saveButton = findViewById(R.id.saveButton);
        inputsLayout = findViewById(R.id.inputsLayout);
        progressLayout = findViewById(R.id.progressLayout);

        // If starting the read throws, the inputs are shown at once so the screen stays usable
        // without device data.
        try {
            readInputs();
        } catch (Exception e) {
            e.printStackTrace();
            setInputsVisible();
        }
        saveButton.setOnClickListener(v -> {
            // The timer is assigned before the frame is sent, so a fast reply cancels this timer
            // and not an older one.
            countDownTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (!getDataDone()) {
                        showErrorMessage("Setting write failed");
                        setInputsVisible();
                    }
                }
            }.start();
            setProgressVisible();
            setServerSettings();
        });
    }

    /**
     * Copies byteLength bytes starting at byteOffset and skips zero bytes instead of stopping at
     * them; each byte is cast to char with sign extension, so {0x31, 0x30, 0, 0} gives "10".
     */
    public static String byteDataToString(byte[] byteData, int byteOffset, int byteLength) {
        StringBuilder stringData = new StringBuilder();
        for (int i = 0; i < byteLength; i++) {
            if (byteData[byteOffset] != 0) {
                stringData.append((char) byteData[byteOffset]);
            }
            byteOffset++;
        }
        return stringData.toString();
    }

    public static void setServerSettingsCallback(String data) {
        // A write counts as successful only when the reply is exactly the prefix followed by "00".
        // Any reply sets the completion flag, which stops the write timer and shows the inputs.
        if (data.equals(bT1221 + "00")) {
            showErrorMessage("Server settings write success");
        } else {
            showErrorMessage("Can't write Server Settings");
        }
        getDataDone = true;
        // The flag was set on the line above, so this cancels the write timer and clears the flag
        // before the inputs return.
        if (setDataDone()) {
            setInputsVisible();
        }
    }

    private static void setProgressVisible() {
        inputsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    static void setInputsVisible() {
        progressLayout.setVisibility(View.GONE);
        inputsLayout.setVisibility(View.VISIBLE);
    }

    private void readInputs() {
        // Runs for 5 seconds and repeats the "Reading Data" toast every 2 seconds until a reply
        // cancels it or it finishes.
        countDownTimer = new CountDownTimer(5000, 2000) {
            @Override
            public void onTick(long l) {
                showErrorMessage("Reading Data");
            }

            @Override
            public void onFinish() {
                if (!getDataDone()) {
                    showErrorMessage("Data read failed");
                    setInputsVisible();
                }
            }
        }.start();
        getServerSettings();
    }

    private void getServerSettings() {
        try {
            BluetoothServicesS.writeAndWait(bT1220);
        } catch (InterruptedException e) {
            // On interruption the progress view stays up, and the read timer still brings the
            // inputs back when it finishes without data.
            setProgressVisible();
            e.printStackTrace();
        }

    }

    public static void getServerSettingsCallback(String data) {
        // Needs at least 6 characters or substring throws; an answer with another prefix still
        // sets the flag and leaves earlier data in place.
        if (data.substring(0, 6).equals(bT1220)) {
            serverHexStringData = data.substring(6);
        }
        getDataDone = true;
        if (getDataDone()) {
            setInput();
        }
    }

    /**
     * Check-and-clear: returns true once for each time the flag is set, and cancels whichever
     * timer was started last, so a timer must have been started.
     */
    static boolean getDataDone() {
        if (getDataDone) {
            countDownTimer.cancel();
            showErrorMessage("Data read");
            getDataDone = false;
            return true;
        } else {
            return false;
        }
    }

    private static boolean setDataDone() {
        if (getDataDone) {
            countDownTimer.cancel();
            getDataDone = false;
            return true;
        } else {
            return false;
        }
    }

    private static void setInput() {
        if (serverHexStringData != null) {
            decodeServer(serverHexStringData);
        }
    }

    private static void decodeServer(String hexData) {
        // Reversing undoes the reversal done in setServerSettings, so indices match the layout
        // compressServer writes.
        byte[] decodedData = changeByteOrder(DecodeEncode.hexToByteArray(hexData));
        short crc = (short) DecodeEncode.getCRC(decodedData, 87);
        // Byte 87 is the high byte and byte 88 the low byte, so 0x12 and 0x34 give 0x1234. The
        // frame must hold at least 89 bytes, and both values are compared as shorts. On a mismatch
        // the fields are left unchanged.
        short receivedCrc = (short) ((decodedData[87]&0xFF) << 8 | decodedData[88]&0xFF);
        Log.d(TAG, Integer.toHexString(crc));
        Log.d(TAG, Integer.toHexString(receivedCrc));
        if (crc == receivedCrc) {
            settings = decodedData[0];
            setInputText(decodedData);
        }
    }

    /**
     * Frame layout: byte 0 is the flags, 2 to 41 the primary address, 42 and 43 the primary port,
     * 44 to 83 the second address, 84 and 85 the second port. Each port is a 16-bit number, high
     * byte first.
     */
    private static void setInputText(byte[] decodedData) {
        primaryIP.setText(byteDataToString(decodedData, 2, 40));
        primaryPort.setText(getPort(decodedData, 42));
        secondIP.setText(byteDataToString(decodedData, 44, 40));
        secondPort.setText(getPort(decodedData, 84));
    }

    /**
     * The port at offset, as portToByteArray gives it; 0 reads as empty.
     */
    private static String getPort(byte[] decodedData, int offset) {
        int port = DecodeEncode.getTwoBytes(decodedData, offset);
        return port == 0 ? "" : Integer.toString(port);
    }

    /**
     * The port as a 16-bit number in two bytes, high byte first; empty text is 0.
     */
    private static byte[] portToByteArray(String textData) {
        // parseInt throws on non-digit text, and only the low 16 bits are kept: 70000 (0x11170)
        // becomes 0x11, 0x70 and reads back as 4464.
        int port = textData.isEmpty() ? 0 : Integer.parseInt(textData);
        return new byte[]{(byte) (port >> 8), (byte) port};
    }

    /**
     * Sets a field's bit when its text is non-empty and clears it otherwise, leaving bits 4 to 7
     * unchanged; with only the primary fields filled, 0x00 becomes 0x03.
     */
    private static void createSettings() {
        byte[] byteMasks = {0x01, 0x02, 0x04, 0x08};
        byte[] cancelByteMasks = {(byte) 0xFE, (byte) 0xFD, (byte) 0xFB, (byte) 0xF7};
        if (!primaryIP.getText().toString().equals("")) {
            settings |= byteMasks[0];
        } else {
            settings &= cancelByteMasks[0];
        }
        if (!primaryPort.getText().toString().equals("")) {
            settings |= byteMasks[1];
        } else {
            settings &= cancelByteMasks[1];
        }
        if (!secondIP.getText().toString().equals("")) {
            settings |= byteMasks[2];
        } else {
            settings &= cancelByteMasks[2];
        }
        if (!secondPort.getText().toString().equals("")) {
            settings |= byteMasks[3];
        } else {
            settings &= cancelByteMasks[3];
        }
    }

    public static byte getSettings() {
        return settings;
    }

    public static byte getByteLength(String textData) {
        // Counts bytes in the platform default charset, and the byte cast makes lengths above 127
        // negative.
        return (byte) textData.getBytes().length;
    }

    public static void setSettings(byte settings) {
        ServerSettingsActivity.settings = settings;
    }

    /**
     * Always returns 40 bytes, with each char truncated to its low 8 bits and zeros after the
     * text. Text longer than 40 chars is cut off at 40.
     */
    public static byte[] stringToByteArray(String textData) {
        byte byteArray[] = new byte[40];
        int i = 0;
        char[] charArray = textData.substring(0, Math.min(textData.length(), 40)).toCharArray();
        for (char ch : charArray) {
            byteArray[i++] = (byte) ch;
        }
        return byteArray;
    }

    /**
     * Beyond the layout read by setInputText, byte 1 holds the primary address length, byte 86
     * stays zero, and bytes 87 and 88 hold the CRC of bytes 0 to 86, high byte first.
     */
    public static byte[] compressServer() {
        byte[] serverData = new byte[89];
        String address = primaryIP.getText().toString();
        String port = primaryPort.getText().toString();
        // Must run before byte 0 is copied so the flags match the current text.
        createSettings();
        serverData[0] = settings;
        serverData[1] = getByteLength(address);
        serverData = setDataOfServer(2, 42, setDataOfServer(40, 2, serverData, stringToByteArray(address)), portToByteArray(port));
        address = secondIP.getText().toString();
        port = secondPort.getText().toString();
        serverData = setDataOfServer(2, 84, setDataOfServer(40, 44, serverData, stringToByteArray(address)), portToByteArray(port));
        int crc = DecodeEncode.getCRC(serverData, 87);
        serverData[87] = (byte) ((crc >> 8) & 0xFF);
        serverData[88] = (byte) (crc & 0xFF);
        return serverData;
    }

    private static byte[] setServerAndPort(byte length, byte offsetServer, byte offsetServerPort, byte[] serverData, byte[] serverAddress, byte[] serverPort) {
        byte i = 0;
        for (; i < length; i++) {
            serverData[offsetServer] = serverAddress[i];
            offsetServer++;
        }
        i = 0;
        for (; i < length; i++) {
            serverData[offsetServerPort] = serverPort[i];
            offsetServerPort++;
        }
        return serverData;
    }

    /**
     * Copies the first length bytes of data into serverData from offset, in place, and returns the
     * same array so calls can be nested; data needs at least length bytes.
     */
    private static byte[] setDataOfServer(int length, int offset, byte[] serverData, byte[] data) {
        for (int i = 0; i < length; i++) {
            serverData[offset] = data[i];
            offset++;
        }
        return serverData;
    }

    /**
     * Returns a reversed copy, so {1, 2, 3} becomes {3, 2, 1}. The length is held in a byte, so it
     * works only for arrays of up to 127 bytes; the 89-byte frame fits.
     */
    private static byte[] changeByteOrder(byte[] byteData) {
        byte i = (byte) byteData.length;
        byte[] tempArray = new byte[i];
        i--;
        for (byte b : byteData) {
            tempArray[i] = b;
            i--;
        }
        return tempArray;
    }

    private void setServerSettings() {
        byte[] data = compressServer();
        data = changeByteOrder(data);
        // The frame is reversed before hex encoding, and the message ends with CR LF.
        String message = bT1221 + DecodeEncode.byteArrayToHex(data) + "\r\n";
        try {
            BluetoothServicesS.writeAndWait(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses the application context saved in onCreate, so the static callbacks can show toasts
     * without an activity reference.
     */
    static void showErrorMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
