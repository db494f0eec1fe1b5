/*
 * Sends alarm definitions to the hub over Bluetooth, each a logger id with a minimum and a maximum
 * value, and counts accepted ones on a progress bar up to 10. Each press of the add button starts
 * a 5000 ms timer and sends one request. The static addAlarmCallBack receives the reply, advances
 * the count on success, cancels the timer and shows the outcome. The count and views are static,
 * so the count lasts as long as the process, and the callback needs onCreate to have run.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;

public class DefineAlarmsInHubActivity extends AppCompatActivity implements View.OnClickListener{

    private static EditText loggerId;
    private Spinner spinner;
    private static EditText minValue;
    private static EditText maxValue;
    private Button addButton;
    /**
     * Number of alarms the hub accepted. addAlarm stops sending once it reaches 10.
     */
    private static int progressPoints = 0;
    private static ProgressBar progressBar;
    private static TextView progressText;
    private static Context context;
    private static CountDownTimer countDownTimer;
    private static boolean addAlarmCallbackDone;
    public static String bT1400 = "bT1400";

    /**
     * Success means the reply's last two characters are "00". The message uses the reply minus its
     * last eight characters, so a 14-character reply shows its first six characters followed
     * directly by "added". A reply shorter than eight characters makes substring throw.
     */
    public static void addAlarmCallBack(String result) {
        if(result.substring(result.length()-2,result.length()).equals("00"))
        {
            progressPoints++;
            progressBar.setProgress(progressPoints);
            progressText.setText(progressPoints + "/10");
            countDownTimer.cancel();
            showMessage(result.substring(0,result.length()-8) + "added");
        }
        else
        {
            countDownTimer.cancel();
            showMessage(result.substring(0,result.length()-8) + "add failed");
        }

        // Set in both branches, so the timer's failure toast is skipped once any reply has
        // arrived.
        addAlarmCallbackDone = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_alarms_in_hub);
        setSpinner();

        this.context = getApplicationContext();
        progressText = findViewById(R.id.progressTextView);
        progressBar = findViewById(R.id.progressHorizontal);
        loggerId = findViewById(R.id.loggerId);
        minValue = findViewById(R.id.minValue);
        maxValue = findViewById(R.id.maxValue);

        addButton = findViewById(R.id.addAlarm);
        addButton.setOnClickListener(this);
    }

    private void setSpinner() {

        // Spinner Drop down elements

        spinner = findViewById(R.id.spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.loggersTypes, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAlarm:
                addAlarm();
                break;
            default:
                break;
        }
    }

    private void addAlarm() {
        // Only an exact count of 10 blocks sending. The callback raises the count one at a time,
        // so it cannot skip past 10.
        if(progressPoints != 10)
        {
        addAlarmCallbackDone = false;

        // Builds loggerId;min;max from the fields exactly as typed, with no check for empty or
        // non-numeric input.
        String data = loggerId.getText().toString() + ";" + minValue.getText().toString() + ";" + maxValue.getText().toString();
        // Shows "adding..." on each 1000 ms tick. After 5000 ms with no reply, it reports the
        // typed logger id as failed.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                showMessage("adding...");
            }

            @Override
            public void onFinish() {
                if(!addAlarmCallbackDone){ showMessage(loggerId.getText().toString()+" add failed"); }
            }
        };
        countDownTimer.start();
        try {
            BluetoothServicesS.writeAndWait(bT1400 + data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        }
        else {showMessage("you can't set more alarms in hub");}
    }

    private static void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
