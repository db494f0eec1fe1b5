/*
 * Reads the hub's APN name, user id, password, alert number and SIM card number over Bluetooth
 * into the form, and writes the edited values back followed by a save command. Each request is a
 * code prefix plus an optional value. Each reply arrives in a static callback that checks the same
 * prefix, then either stores the value or looks for the prefix followed by "00", and sets a
 * completion flag. Views, cached strings and flags are static so these callbacks can reach them,
 * which means onCreate must have run first. One 5000 ms timer guards the read phase and another
 * guards each save, and both bring back the inputs layout.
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
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

public class CreateApnActivity extends AppCompatActivity {
    /*
    CreateApn class provides reading and writing of the hub's apn settings over bluetooth
    */

    private static EditText apnName;
    /**
     * Holds the value from the last name reply until setInputsText copies it into the field. It
     * and the other cached strings are reset to null at each read, so a missing reply leaves its
     * field untouched.
     */
    private static String apnNameS;
    private static EditText apnUserId;
    private static String apnUserIdS;
    private static EditText apnPassword;
    private static String apnPasswordS;
    /**
     * Set in onCreate and used by every toast, so it must be set before any callback runs.
     */
    private static Context context;
    /**
     * Guards the read phase. readApnDone cancels it once the three APN reads are in.
     */
    private static CountDownTimer countDownTimer;
    private static CountDownTimer writeTimer;
    /**
     * These completion flags start false; readInputs clears the read flags and the save button
     * the write flags, so each read or save waits for its own replies.
     */
    private static Boolean setApnNameDone = false;
    private static Boolean readApnNameDone = false;
    private static Boolean setApnUserIdDone = false;
    private static Boolean readApnUserIdDone = false;
    private static Boolean setApnPasswordDone = false;
    private static Boolean readApnPasswordDone = false;
    private static Boolean setApnRequirementsDone = false;
    private static Boolean saveHubSettingsDone = false;
    private static Boolean setNumberForAlertsDone = false;
    private static Boolean readSimCardNumberDone = false;
    private static Boolean readNumberForAlertsDone = false;
    private static RelativeLayout progressLayout;
    private static RelativeLayout inputsLayout;
    private static String simCardNumber;
    private static String numberForAlerts;
    private static EditText smsNumber;
    private static TextView simNumber;


    /**
     * Request codes sent at the start of each message. A write reply is the same code followed by
     * "00" on success, and a read reply is the code followed by the value.
     */
    public static String  bT1200 = "bT1200",
                          bT1201 = "bT1201",
                          bT1202 = "bT1202",
                          bT1203 = "bT1203",
                          bT1204 = "bT1204",
                          bT1205 = "bT1205",
                          bT01FE = "bT01FE",
                          bT1206 = "bT1206",
                          bT1207 = "bT1207",
                          bT1208 = "bT1208",
                          bT1209 = "bT1209";

    /**
     * Only the exact string bT1200 followed by "00" passes. Any other reply shows an error, but
     * the flag is still set, and apnWriteDone does not read this flag, so this reply alone cannot
     * finish a save.
     */
    public static void setApnRequirementsCallBackSuccess(String result) {
        if( !result.equals(bT1200+"00"))
        {
            showErrorMessage("can't write Apn requirements");
        };

        setApnRequirementsDone = true;
        if( apnWriteDone() ) showSuccessApnWriteMessage();
    }

    /**
     * Sets its flag whether or not the reply was bT1201 followed by "00", so apnWriteDone counts
     * replies received, not successful ones. Whichever of the four required replies arrives last
     * shows the success toast.
     */
    public static void setApnNameCallBackSuccess(String result) {
        if( !result.equals(bT1201+"00"))
        {
            showErrorMessage("can't write apn name");
        };

        setApnNameDone = true;
        if( apnWriteDone())  showSuccessApnWriteMessage();
    }

    /**
     * Takes the text after the six-character prefix, so "bT1202abc" gives "abc". A reply with
     * another prefix leaves apnNameS unchanged but still counts as read, and a reply shorter than
     * six characters makes substring throw.
     */
    public static void readApnNameCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1202) ) apnNameS = result.substring(6);

        readApnNameDone = true;
        if(readApnDone()) setInputsText();
    }

    private static void showErrorMessage(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void setApnUserIdCallBackSuccess(String result) {
        if( !result.equals(bT1203+"00"))
        {
            showErrorMessage("can't write apn user id");
        };

        setApnUserIdDone = true;
        if( apnWriteDone())  showSuccessApnWriteMessage();
    }

    public static void readApnUserIdCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1204) ) apnUserIdS = result.substring(6);
        readApnUserIdDone = true;
        if(readApnDone()) setInputsText();
    }

    public static void setApnPasswordCallBackSuccess(String result) {
        if( !result.equals(bT1205+"00"))
        {
            showErrorMessage("can't write apn password");
        };

        setApnPasswordDone = true;
        if( apnWriteDone())  showSuccessApnWriteMessage();
    }

    /**
     * The save reply is one of the four that apnWriteDone waits for, so a save is not reported
     * done until the hub answers this command.
     */
    public static void saveHubSettingsCallBackSuccess(String result)  {
        if( !result.equals(bT01FE+"00"))
        {
            showErrorMessage("Error saving data on Hub");
        };

        saveHubSettingsDone = true;
        if( apnWriteDone())  showSuccessApnWriteMessage();
    }

    public static void readApnPasswordCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1206) ) apnPasswordS = result.substring(6);
        readApnPasswordDone = true;
        if(readApnDone()) setInputsText();
    }

    /**
     * An error shows on mismatch, but apnWriteDone does not check setNumberForAlertsDone, so a
     * save can be reported before this reply arrives.
     */
    public static void setNumberForAlertsCallBackSuccess(String result) {
        if( !result.equals(bT1207+"00"))
        {
            showErrorMessage("can't write number for alerts");
        };

        setNumberForAlertsDone = true;
        if( apnWriteDone())  showSuccessApnWriteMessage();
    }

    /**
     * Stores the number even after the three APN reads are done. readApnDone then returns true
     * again, so setInputsText runs once more and fills smsNumber.
     */
    public static void readNumberForAlertsCallBack(String result) {
        if( result.substring(0,6).equals(bT1208) ) numberForAlerts = result.substring(6);
        readNumberForAlertsDone = true;
        if(readApnDone()) setInputsText();
    }

    /**
     * As with the alert number, a late reply still reaches the simNumber view, because readApnDone
     * depends only on the three APN flags.
     */
    public static void readSimCardTelNumberCallBackSuccess(String result) {
        if( result.substring(0,6).equals(bT1209) ) simCardNumber = result.substring(6);
        readSimCardNumberDone = true;
        if(readApnDone()) setInputsText();
    }

    /**
     * The name, user id and password writes and the save are required. The requirements and alert
     * number replies do not affect completion.
     */
    private static boolean apnWriteDone() {
        return setApnNameDone && setApnUserIdDone && setApnPasswordDone && saveHubSettingsDone;
    }

    private static void setInputsVisible() {
        progressLayout.setVisibility(View.GONE);
        inputsLayout.setVisibility(View.VISIBLE);
    }

    private static void setProgressVisible() {
        inputsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private static void showSuccessApnWriteMessage() {
        setInputsVisible();
        Toast.makeText(context, "apn write success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies only values that arrived, so a field whose reply was missing or mismatched keeps its
     * current text. It can run several times per read, once for each callback after the APN reads
     * finish.
     */
    private static void setInputsText() {
        if( apnNameS!=null) apnName.setText(apnNameS);
        if( apnUserIdS!=null) apnUserId.setText(apnUserIdS);
        if( apnPasswordS!=null) apnPassword.setText(apnPasswordS);
        if( numberForAlerts!=null) smsNumber.setText(numberForAlerts);
        if( simCardNumber!=null) simNumber.setText(simCardNumber);

        setInputsVisible();
    }

    /**
     * Returns true once the name, user id and password replies are in; the alert and SIM flags are
     * not checked. Every true result cancels the read timer and shows the "Apn read" toast again,
     * whichever callback or timer asked.
     */
    private static boolean readApnDone() {
        if( readApnNameDone && readApnUserIdDone && readApnPasswordDone )
        {
            countDownTimer.cancel();
            showErrorMessage("Apn read");
            return true;
        }
        else
            return false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apn);
        // The application context is stored rather than the activity, so the static field does not
        // hold on to the activity.
        this.context = getApplicationContext();

        apnName = findViewById(R.id.apnName);
        apnUserId = findViewById(R.id.apnUserId);
        apnPassword = findViewById(R.id.apnPassword);
        smsNumber = findViewById(R.id.smsNumber);
        simNumber = findViewById(R.id.simNumber);

        progressLayout = findViewById(R.id.progressLayout);
        inputsLayout = findViewById(R.id.inputsLayout);
        // Hides the inputs behind the progress layout until the reads finish or time out.
        setProgressVisible();

        readInputs();

        // Capture button clicks
        Button saveButton = findViewById(R.id.apnSaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Gives the writes 5000 ms. onFinish reports failure only if not all the write
                // flags that apnWriteDone checks are set by then, and the 1000 ms ticks do
                // nothing. This timer is kept apart from the read timer, so readApnDone's cancel
                // never reaches it, while a new save cancels it.
                if (writeTimer != null) writeTimer.cancel();
                writeTimer = new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if(!apnWriteDone())
                        {
                            showErrorMessage("Apn write failed");
                            setInputsVisible();
                        }
                    }
                }.start();

                // Clears the write flags before anything is sent. Otherwise flags left true by an
                // earlier save would let apnWriteDone succeed before this save's replies arrive.
                setApnNameDone = setApnUserIdDone = setApnPasswordDone = setNumberForAlertsDone = saveHubSettingsDone = false;
                setProgressVisible();
                setApnName();
                setApnUserId();
                setApnPassword();
                setNumberForAlerts();
                saveHubSettings();
            }
        });
    }

    private void setApnRequirements() {
                /*data exemple:
                bT1200ptk.mgm;gprs;gprs
                */
        String data = bT1200 + apnName.getText().toString() + ";" + apnUserId.getText().toString() + ";" + apnPassword.getText().toString();

        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends bT1201 and the field text as one string with no separator. An empty field sends the
     * bare code.
     */
    private void setApnName() {
                /*data exemple:
                bT1201ptk.mgm
                */
        String data = bT1201 + apnName.getText().toString();

        // An InterruptedException is printed and not rethrown, so the caller goes on to the next
        // request.
        try {
            BluetoothServicesS.writeAndWait( data  );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A read request carries only its code. The value comes back through
     * readApnNameCallBackSuccess.
     */
    private void readApnName() {
        try {
            BluetoothServicesS.writeAndWait( bT1202  );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setApnUserId() {
        String data = bT1203 + apnUserId.getText().toString();
        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readApnUserId() {
        try {
            BluetoothServicesS.writeAndWait( bT1204 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setApnPassword() {
        String data = bT1205 + apnPassword.getText().toString();
        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void saveHubSettings() {
        try {
            BluetoothServicesS.writeAndWait( bT01FE );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readApnPassword() {
        try {
            BluetoothServicesS.writeAndWait( bT1206 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setNumberForAlerts() {
        // The alert number is taken from the smsNumber field, the same field that
        // readNumberForAlertsCallBack fills.
        String data = bT1207 + smsNumber.getText().toString();
        try {
            BluetoothServicesS.writeAndWait( data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readNumberForAlerts() {
        try {
            BluetoothServicesS.writeAndWait( bT1208 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readSimCardNumber() {
        try {
            BluetoothServicesS.writeAndWait( bT1209 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void readInputs() {
        // The timer is created before any request goes out, so readApnDone always has a timer to
        // cancel when a reply arrives.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows a toast on every 1000 ms tick until the timer is cancelled or finishes.
                showErrorMessage("reading apn data");
            }

            @Override
            public void onFinish() {
                // At 5000 ms, brings back the inputs with whatever values arrived. A true result
                // here also cancels the timer and repeats the "Apn read" toast.
                if(!readApnDone())
                {
                    showErrorMessage("Apn read failed");
                    setInputsVisible();
                }
            }
        };
        countDownTimer.start();

        // Flags and cached values are static and survive from an earlier opening, so both are
        // reset before any request is sent.
        readApnNameDone = readApnUserIdDone = readApnPasswordDone = readNumberForAlertsDone = readSimCardNumberDone = false;
        apnNameS = apnUserIdS = apnPasswordS = numberForAlerts = simCardNumber = null;
        // The password is requested first. Reply order does not matter, because each callback
        // checks all the required flags.
        readApnPassword();
        readApnName();
        readApnUserId();
        readNumberForAlerts();
        readSimCardNumber();
    }
}
