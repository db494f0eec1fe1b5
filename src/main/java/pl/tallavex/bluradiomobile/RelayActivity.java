/*
 * Reads and writes a relay module's settings over Bluetooth and shows them in a form. On create it
 * shows a progress view and sends the read request, and a 5 s timer waits for the reply. The
 * static reply callbacks set shared flags, decode the 30-byte record into the inputs, and swap the
 * progress view back for the form. Confirm packs the inputs with compressRelay into the same
 * 30-byte layout that decodeRelay reads, with a CRC over bytes 0–27 in bytes 28–29, and a second
 * timer watches for the write reply. Views, flags and timers are static so the callbacks can reach
 * them, which needs onCreate to have run first.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import pl.tallavex.bluradiomobile.helpers.DecodeEncode;
import pl.tallavex.bluradiomobile.helpers.LinkedHashMapAdapter;

public class RelayActivity extends MyActivity implements View.OnClickListener {
    private static final String TAG = "RelayActivity";

    /**
     * Static so that the static reply callbacks and decodeRelay can set them; they point at the
     * views of the most recently created instance.
     */
    static Spinner dropdownRelayLogic, dropdownDeviceType;
    /**
     * Keys are the codes sent to and read from the device; values are the labels the spinners
     * show.
     */
    static LinkedHashMap<Integer, String> dropdownRelayLogicMapData, dropdownDeviceTypeMapData;
    static TextView device_id, userExpectedValue, userAcceptableDeviation;
    /**
     * Each flag is cleared before its request is sent and set by the matching reply callback; the
     * timers read it when they finish to decide whether to report failure.
     */
    private static Boolean setRelayModuleSettingDone= false, getRelayModuleSettingDone=false;
    /**
     * Set in onCreate; before that, showErrorMessage has no context to use.
     */
    private static Context context;
    /**
     * The read request, and also the six-character prefix of its reply.
     */
    public static String bT1320="bT1320";
    /**
     * Prefix of the write command; the device's success reply is this followed by "00".
     */
    public static String bT1321="bT1321";
    /**
     * Hex payload after the prefix of the last read reply; stays null until one arrives.
     */
    private static String relayHexStringData;
    private static ProgressBar progressBar;
    private static RelativeLayout progressLayout, inputsLayout;
    /**
     * Last decoded settings; decodeRelay overwrites them only after the CRC matches.
     */
    private static RelaySettings relayData = new RelaySettings();
    private static CountDownTimer countDownTimer;
    private static CountDownTimer writeTimer;


    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Two uppercase hex digits per byte, high nibble first, e.g. {0x0A, 0xFF} gives "0AFF";
     * masking with 0xFF stops negative bytes from indexing outside the table.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        setContentView(R.layout.activity_relay);
        toolbar();
        sideMenu();

        // Each key is a wire value, so decodeRelay can select only codes that have an entry here.
        dropdownDeviceTypeMapData = new LinkedHashMap<Integer, String>();
        dropdownDeviceTypeMapData.put(0x3,"TDL2 x44");

        dropdownRelayLogicMapData = new LinkedHashMap<Integer, String>();
        dropdownRelayLogicMapData.put(0x0,"From Bottom");
        dropdownRelayLogicMapData.put(0x1,"From Top");

        progressLayout = findViewById(R.id.progressLayout);
        device_id = findViewById(R.id.device_id);
        userExpectedValue = findViewById(R.id.userExpectedValue);
        userAcceptableDeviation = findViewById(R.id.userAcceptableDeviation);

        LinkedHashMapAdapter dropdownAdapter = new LinkedHashMapAdapter(this, R.layout.spinner_item, dropdownRelayLogicMapData);
        dropdownRelayLogic = findViewById(R.id.relayLogic);
        dropdownRelayLogic.setAdapter(dropdownAdapter);
        dropdownRelayLogic.setSelection(0);
        dropdownAdapter = new LinkedHashMapAdapter(this, R.layout.spinner_item, dropdownDeviceTypeMapData);
        dropdownDeviceType = findViewById(R.id.deviceType);
        dropdownDeviceType.setAdapter(dropdownAdapter);
        dropdownDeviceType.setSelection(0);

        progressBar= findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF009EDF, PorterDuff.Mode.MULTIPLY);
        inputsLayout= findViewById(R.id.inputsLayout);
        ((Button) findViewById(R.id.confirm)).setTypeface(type);
        ((Button) findViewById(R.id.cancel)).setTypeface(type);
        // Progress is shown before the read, so the form stays hidden until a reply or the timeout
        // fills it.
        setProgressVisible();

        // If starting the read throws, the form is shown at once instead of after the timer.
        try {
            readInputs();
        }
        catch (Exception e) {
            e.printStackTrace();
            setInputsVisible();
        }

        Button btn= findViewById(R.id.confirm);
        btn.setOnClickListener(v-> {
            // Write watchdog: after 5 s, if no write reply has set the flag, report failure and
            // give back the inputs. A new write replaces the one before.
            if (writeTimer != null) writeTimer.cancel();
            writeTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() {
                    if (!setRelayModuleSettingDone()) {
                        showErrorMessage("Relay setting write failed");
                        setInputsVisible();
                    }
                }
            }.start();
            // Cleared before the command is sent, so the watchdog waits for a reply to this write.
            setRelayModuleSettingDone = false;
            setProgressVisible();
            setRelayModuleSetting();
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.toolbar_title.setText(getResources().getText(R.string.title_activity_relay));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm :
                finish();
                break;
            case R.id.cancel :
                finish();
                break;
        }
    }


    /**
     * Short toast on the application context, so the static callbacks can call it.
     */
    static void showErrorMessage (String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void setRelayModuleSetting() {
        // Command is the write prefix plus 30 packed bytes as hex, ended by CR LF. A value or id
        // that does not parse sends nothing, and the write timer then reports the failure.
        try {
            String commandText = bT1321+ DecodeEncode.byteArrayToHex(compressRelay())+"\r\n";
            BluetoothServicesS.writeAndWait(commandText);
        } catch (InterruptedException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reports the write flag; unlike the read check, it has no side effects.
     */
    static boolean setRelayModuleSettingDone () {
        if (setRelayModuleSettingDone) {
            return true;
        }
        return false;
    }

    /**
     * Sends the read request with no line ending. If the send is interrupted, the progress view
     * stays up, so the read timer is what brings the form back.
     */
    private void getRelayModuleSetting() {
        try {
            BluetoothServicesS.writeAndWait(bT1320);
        } catch (InterruptedException e) {
            setProgressVisible();
            e.printStackTrace();
        }
    }

    /**
     * When the flag is set, this also cancels the read timer and shows a toast, so each call with
     * the flag set repeats both.
     */
    private static boolean getRelayModuleSettingDone () {
        if (getRelayModuleSettingDone) {
            countDownTimer.cancel();
            showErrorMessage("Relay setting red");
            return true;
        }
        return false;
    }


    static void setInputsVisible() {
        progressLayout.setVisibility(View.GONE);
        inputsLayout.setVisibility(View.VISIBLE);
    }

    private static void setProgressVisible() {
        inputsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes only when a read reply with the right prefix stored data; otherwise the form shows
     * whatever the views already held.
     */
    private static void setInputsText() {
        if (relayHexStringData!=null) {
            RelayActivity.decodeRelay(relayHexStringData);
        }
        setInputsVisible();
    }


    private void readInputs() {

        // onTick shows a toast each second while waiting; onFinish, after 5 s, reports failure
        // only if no reply has set the flag.
        countDownTimer= new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) { RelayActivity.showErrorMessage("Reading relay settings data"); }
            public void onFinish() {
                if (!getRelayModuleSettingDone()) {
                    showErrorMessage("Relay setting read failed");
                    setInputsVisible();
                }
            }
        }.start();
        getRelayModuleSettingDone = false;

        getRelayModuleSetting();
    }

    private static void showSuccessRelayModuleSettingMessage() {
        setInputsVisible();
    }


    /**
     * Called with the read reply, which needs at least six characters for the prefix cut. The rest
     * is stored only when the prefix equals bT1320, but the flag is set either way, so any reply
     * stops the timer and shows the form.
     */
    public static void getRelayModuleSettingCallBackSuccess(String response) {
        String prefix = response.substring(0,6);
        if (prefix.equals(bT1320)) {
            relayHexStringData = response.substring(6);
        }
        getRelayModuleSettingDone = true;
        if (getRelayModuleSettingDone()) {
            setInputsText();
        }

    }


    /**
     * Called with the write reply; only exactly "bT132100" counts as success. Any reply sets the
     * flag, so the watchdog stays quiet and the form returns even after an error toast.
     */
    public static void setRelayModuleSettingCallBackSuccess(String response) {
        String writeSuccessReply = bT1321+"00";
        if (response.equals(writeSuccessReply)) {
            Toast.makeText(context, "Relay setting write success", Toast.LENGTH_LONG).show();
        }
        else {
            showErrorMessage("Can't write relay setting");

        }
        setRelayModuleSettingDone = true;
        if (setRelayModuleSettingDone()) {
            showSuccessRelayModuleSettingMessage();
        }
    }


    /**
     * Position of the first item whose text equals the string ignoring case, or 0 when none does.
     */
    private static int getIndex(Spinner spinner, String myString){
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Needs at least 30 bytes after hex decoding. A CRC mismatch returns without touching
     * relayData or the views.
     */
    public static void decodeRelay(String hexData) {
        byte[] buffer = DecodeEncode.hexToByteArray(hexData);
        Log.d(TAG, "decodeRelay");
        Log.d(TAG, DecodeEncode.byteArrayToHex(buffer));

        short crc = (short)getCRC(buffer, 28);
        // The CRC is stored high byte first in bytes 28–29, as compressRelay writes it.
        short receivedCrc = (short)(((buffer[28] & 0xff) << 8 )| (buffer[29] & 0xff));

        Log.d(TAG, Integer.toHexString(crc));
        Log.d(TAG, Integer.toHexString(receivedCrc));

        if (crc != receivedCrc) return;

        // Bit 0 of byte 1 is the logic. Bits 1–7 of byte 1 are type bits 0–6, and byte 2 gives
        // bits 8–15, e.g. byte 1 = 0x07 and byte 2 = 0x00 give logic 1 and type 3.
        relayData.logic=(byte)(buffer[1] & 0x1);
        relayData.deviceType = (short)( (buffer[2] & 0xff) <<8 |
                (buffer[1] & 0xfe) >> 1);
        // Little-endian tenths, e.g. bytes 3–4 = 0xEB 0x00 give 235.
        relayData.userExpectedValue=(short)( (buffer[4] & 0xff) <<8 |
                (buffer[3] & 0xff));
        relayData.userAcceptableDeviation = (short)( (buffer[6] & 0xff) <<8 |
                (buffer[5] & 0xff));
        // The device id is bytes 7–10, little-endian; the long casts keep a top byte of 0x80 or
        // more from making the value negative.
        relayData.device_id =
                ((long)buffer[10] & 0xff) <<24 |
                        ((long)buffer[9] & 0xff) <<16 |
                        ((long)buffer[8] & 0xff)  << 8 |
                        ((long)buffer[7] & 0xff);

        Log.d(TAG, Integer.toString(relayData.userExpectedValue));
        Log.d(TAG, Short.toString(relayData.userAcceptableDeviation));
        Log.d(TAG, Long.toHexString(relayData.device_id));

        // Selects the spinner entry whose key equals the decoded code; if none matches, the
        // selection stays as it was.
        int size = RelayActivity.dropdownDeviceType.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            LinkedHashMap.Entry<Integer, String> entry =
                    (LinkedHashMap.Entry<Integer, String>) RelayActivity.dropdownDeviceType.getItemAtPosition(i);
            int id =  entry.getKey();
            if (id == relayData.deviceType) {
                RelayActivity.dropdownDeviceType.setSelection(i);
                break;
            }
        }
        size = RelayActivity.dropdownRelayLogic.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            LinkedHashMap.Entry<Integer, String> entry =
                    (LinkedHashMap.Entry<Integer, String>) RelayActivity.dropdownRelayLogic.getItemAtPosition(i);
            int id =  entry.getKey();
            if (id == relayData.logic) {
                RelayActivity.dropdownRelayLogic.setSelection(i);
                break;
            }
        }
        // Shown as uppercase hex without leading zeros, e.g. 0x00A1B2C3 gives "#A1B2C3", which
        // compressRelay pads back to 8 digits.
        RelayActivity.device_id.setText("#"+Long.toHexString(relayData.device_id).toUpperCase());
        // Stored tenths become decimals, e.g. 235 gives "23.5".
        RelayActivity.userExpectedValue.setText(Float.toString((float)relayData.userExpectedValue/10));
        RelayActivity.userAcceptableDeviation.setText(Float.toString((float)relayData.userAcceptableDeviation/10));
    }

    /**
     * Big-endian over the first eight bytes; a shorter array throws.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }


    public static byte[] compressRelay() {

        // Bytes 11–27 stay zero. Byte 0 collects the flag bits 0x01 through 0x20 and ends as 0x3F.
        byte[] buffer = new byte[30];
        Arrays.fill(buffer, (byte) 0);
        buffer[0]=0;
        // The selected entry's key is the type code.
        Map.Entry<Integer, String> entry =
                (LinkedHashMap.Entry<Integer, String>)dropdownDeviceType.getItemAtPosition( dropdownDeviceType.getSelectedItemPosition() );
        // Bits 0–6 of the type go to bits 1–7 of byte 1 and its high byte to byte 2, the layout
        // decodeRelay reads. Bit 0 of byte 1 then takes the relay logic.
        short val = (short)(entry.getKey().intValue() & 0xffff);
        buffer[1] = (byte)((val & 0x7f) << 1);
        buffer[2] = (byte)((val & 0xffff) >> 8) ;

        entry =
                (LinkedHashMap.Entry<Integer, String>)dropdownRelayLogic.getItemAtPosition( dropdownRelayLogic.getSelectedItemPosition() );
        // With type 3 and logic "From Top", byte 1 becomes 0x06 | 0x01 = 0x07 and byte 2 becomes
        // 0x00.
        buffer[1] |=  (byte)(entry.getKey().intValue() & 0x1) ;

        buffer[0] |=1 ;

        // Parsed as a decimal, times 10, and truncated toward zero, e.g. "23.57" gives 235 (0xEB,
        // 0x00). Empty or non-numeric text throws NumberFormatException, which
        // setRelayModuleSetting takes as a failed write. Results beyond the short range wrap.
        val = (short)(Float.parseFloat(userExpectedValue.getText().toString())*10);
        buffer[3] = (byte)(val & 0xff);
        buffer[4] = (byte)((val & 0xffff) >> 8) ;
        buffer[0] |=2 ;


        // Same tenths encoding as the expected value, stored in bytes 5–6.
        val = (short)(Float.parseFloat(userAcceptableDeviation.getText().toString())*10);
        buffer[5] = (byte)(val & 0xff);
        buffer[6] = (byte)((val & 0xffff) >> 8) ;

        // The id text, after removing "#", is filled with leading zeros to 8 hex digits, the way
        // decodeRelay shows it without them. The first byte lands in byte 10, e.g. "#A1B2C3D4"
        // gives bytes 7–10 = D4 C3 B2 A1, and "#A1B2C3" gives C3 B2 A1 00.
        byte[] deviceIdBytes = DecodeEncode.hexToByteArray(String.format("%8s", device_id.getText().toString().replace("#", "").trim()).replace(' ', '0'));
        buffer[0] |=4 ;
        buffer[7] = deviceIdBytes[3];
        buffer[8] = deviceIdBytes[2];
        buffer[9] = deviceIdBytes[1];
        buffer[10] = deviceIdBytes[0];



        buffer[0] |=8 ;


        buffer[0]  |=0x10 ;
        buffer[27] |=0;


        buffer[0]  |=0x20 ;

        // The CRC covers bytes 0–27 only, which is every field except itself.
        int crc = getCRC(buffer, 28);

        // The high byte of the swapped value goes first, and that is the raw CRC's low byte, e.g.
        // raw 0x1234 is returned as 0x3412 and stored as 34 12.
        buffer[28] = (byte)((crc & 0xffff) >> 8) ;
        buffer[29] = (byte)(crc & 0xff);


        Log.d(TAG, DecodeEncode.byteArrayToHex(buffer));
        return buffer;
    }



    /**
     * Bitwise CRC-16 with the reflected polynomial 0xA001 and a start value of zero, over the
     * first len bytes. A len of 0 gives 0, and a len past the end of the array throws. The two
     * bytes of the result are swapped.
     */
    public static int getCRC(byte[] b, int len)
    {

        int crc = 0;
        int q;
        for (int i = 0; i < len; i++){
            // Masking keeps a negative byte from setting bits above bit 7.
            crc = crc ^ (0xff & b[i]);
        /*
         * This is the for loop for processing the
         * byte
         */
            for (q = 0; q < 8; q++)
            {
                if ((crc & 1) != 0){
                    crc = (crc >> 1) ^ 0xA001;
                }
            else
                crc = crc >> 1;
            }

        }
        int swappedCrc = (crc >> 8) & 0xFF;
        swappedCrc += (crc & 0xFF) << 8;
        return swappedCrc;
    }



    /**
     * Decoded fields in their wire form: the expected value and deviation in tenths, the type
     * split across bytes 1 and 2, and the logic as one bit.
     */
    static class RelaySettings {
        byte logic = 0x0;
        short deviceType = 0x0;
        short userExpectedValue = 0x0;
        short userAcceptableDeviation = 0x0;
        long device_id = 0x0L;
    }


}
