/*
 * Reads the hub's WiFi SSID and password over Bluetooth into two fields, and writes them back when
 * the save button is pressed. Each request is a code prefix, followed by the text for writes.
 * Static callbacks match each reply against its code and set completion flags that decide when to
 * leave the progress layout. A 5000 ms read timer starts in onCreate and a separate 5000 ms write
 * timer starts on each save. If its flags are incomplete when it expires, either timer shows an
 * error and the inputs. The static views and context must be set by onCreate before any callback
 * runs.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

public class CreateWiFiSettingsActivity extends AppCompatActivity {
    private static EditText wifiSSID;
    private static String wifiSSIDS;
    private static EditText wifiPass;
    private static String wifiPassS;
    private static Context context;
    private static CountDownTimer countDownTimer;
    private static CountDownTimer writeTimer;
    private static Boolean readHubWiFiSSIDDone = false;
    private static Boolean writeHubWiFiSSIDDone = false;
    private static Boolean readHubWiFiPasswordDone = false;
    private static Boolean writeHubWiFiPasswordDone = false;
    private static RelativeLayout progressLayout;
    private static RelativeLayout inputsLayout;

    /**
     * Request codes. A write reply is its code followed by "00" on success, and a read reply is
     * its code followed by the value.
     */
    public static String bT1300 = "bT1300",
            bT1301 = "bT1301",
            bT1302 = "bT1302",
            bT1303 = "bT1303";

    /**
     * Keeps the text after the six-character code, so "bT1300home" gives "home". A different code
     * leaves the SSID unset yet marks the read done, and a reply under six characters makes
     * substring throw.
     */
    public static void readWiFiSSIDCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1300) ) wifiSSIDS = result.substring(6);
        readHubWiFiSSIDDone = true;
        if(readWiFiSettingsDone()) setInputsText();
    }

    public static void writeWiFiSSIDCallBackSuccess(String result) {
        // A failed write shows an error and leaves its flag unset, so the timer reports the write
        // failed instead of a success toast following the error.
        if( !result.equals(bT1301+"00") )
        {
            showErrorMessage("can't write ssid");
        }
        else writeHubWiFiSSIDDone = true;
        if( writeWiFiSettingsDone() ) showSuccessWiFiWriteMessage();
    }

    public static void readWiFiPassCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1302) ) wifiPassS = result.substring(6);
        readHubWiFiPasswordDone = true;
        if(readWiFiSettingsDone()) setInputsText();
    }

    public static void writeWiFiPassCallBackSuccess(String result) {
        if( !result.equals(bT1303+"00") )
        {
            showErrorMessage("can't write wifi password");
        }
        else writeHubWiFiPasswordDone = true;
        if( writeWiFiSettingsDone() ) showSuccessWiFiWriteMessage();
    }

    static void showErrorMessage(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each flag is set only by a matching "00" reply, so true means both writes of the current
     * save succeeded.
     */
    static boolean writeWiFiSettingsDone() {
        return writeHubWiFiSSIDDone && writeHubWiFiPasswordDone;
    }

    static void setInputsVisible() {
        progressLayout.setVisibility(View.GONE);
        inputsLayout.setVisibility(View.VISIBLE);
    }

    private static void setProgressVisible() {
        inputsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private static void showSuccessWiFiWriteMessage() {
        setInputsVisible();
        Toast.makeText(context, "apn write success", Toast.LENGTH_LONG).show();
    }

    /**
     * Fills only the values that arrived, then shows the form.
     */
    private static void setInputsText() {
        if( wifiSSIDS!=null) wifiSSID.setText(wifiSSIDS);
        if( wifiPassS!=null) wifiPass.setText(wifiPassS);

        setInputsVisible();
    }

    /**
     * Cancels the read timer every time it returns true, including when the timer's own onFinish
     * asks.
     */
    private static boolean readWiFiSettingsDone() {
        if( readHubWiFiSSIDDone && readHubWiFiPasswordDone )
        {
            countDownTimer.cancel();
            showErrorMessage("WiFi Settings red");
            return true;
        }
        else
            return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wifi_settings);
        // The application context is stored rather than the activity, so the static field does not
        // hold on to the activity.
        this.context = getApplicationContext();

        wifiSSID = findViewById(R.id.wifiSSID);
        wifiPass = findViewById(R.id.wifiPass);

        progressLayout = findViewById(R.id.progressLayout);
        inputsLayout = findViewById(R.id.inputsLayout);

        setProgressVisible();

        readInputs();

        // Capture button clicks
        Button saveButton = findViewById(R.id.wifiSaveButton);
        saveButton.setOnClickListener(view -> {

            // Kept apart from the read timer, so read completion cannot cancel it, while a new save
            // cancels it. After 5000 ms it reports failure only if a write flag is still false.
            if (writeTimer != null) writeTimer.cancel();
            writeTimer = new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if(!writeWiFiSettingsDone())
                    {
                        showErrorMessage("WiFi Settings write failed");
                        setInputsVisible();
                    }
                }
            }.start();

            // Cleared before sending, so a success from an earlier save is not counted again.
            writeHubWiFiSSIDDone = writeHubWiFiPasswordDone = false;
            setProgressVisible();

            writeWiFiSSID();
            writeWiFiPassword();
        });
    }

    private void readWiFiSSID() {
        try {
            BluetoothServicesS.writeAndWait( bT1300 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void writeWiFiSSID() {
        // An empty field sends the bare code bT1301.
        String data = bT1301 + wifiSSID.getText().toString();
        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readWiFiPassword() {
        try {
            BluetoothServicesS.writeAndWait( bT1302 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void writeWiFiPassword() {
        String data = bT1303 + wifiPass.getText().toString();
        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readInputs() {
        // The timer exists before any request is sent, so readWiFiSettingsDone always has a timer
        // to cancel.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows a toast on every 1000 ms tick while waiting.
                showErrorMessage("reading WiFi settings data");
            }

            @Override
            public void onFinish() {
                if(!readWiFiSettingsDone())
                {
                    showErrorMessage("WiFi settings read failed");
                    setInputsVisible();
                }
            }
        };
        countDownTimer.start();

        // The flags and cached values are static, so they are reset to drop results from an
        // earlier visit.
        readHubWiFiSSIDDone = readHubWiFiPasswordDone = false;
        wifiSSIDS = wifiPassS = null;
        readWiFiSSID();
        readWiFiPassword();
    }
}
