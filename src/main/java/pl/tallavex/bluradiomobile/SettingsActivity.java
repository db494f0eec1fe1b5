/*
 * A settings menu whose buttons open other configuration screens, plus two checkboxes stored as
 * name/value string rows through an ORMLite DAO. onStart loads every stored row and sets each
 * checkbox from the row with its name. onClick routes by view ID, and the confirm case writes both
 * checkbox states before closing the screen.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import renbeTro.DatabaseHelper;
import renbeTro.Settings;

import com.j256.ormlite.dao.RuntimeExceptionDao;

public class SettingsActivity extends MyActivity implements View.OnClickListener {

    DatabaseHelper dBh;

    CheckBox runOnStartCheckbox;
    CheckBox autoRunWidget;

    Button createApnButton;
    Button createWiFiSettingsButton;
    Button gsmSettingsButton;
    Button createServerSettingButton;
    Button createDnsButton;
    Button createProxyButton;
    Button createIpSettingsButton;

    Button cancel, confirm;

    Boolean toUpdate = false;

    public static Toast toastMessage;
    private static Context context;
    public static boolean isEndCountDown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar();
        sideMenu();
        createApnButton = findViewById(R.id.createApnButton);
        createApnButton.setOnClickListener(this);
        createWiFiSettingsButton = findViewById(R.id.createWiFiSettingsButton);
        createWiFiSettingsButton.setOnClickListener(this);
        gsmSettingsButton = findViewById(R.id.gsmSettingsButton);
        gsmSettingsButton.setOnClickListener(this);
        createServerSettingButton = findViewById(R.id.createServerSettingsButton);
        createServerSettingButton.setOnClickListener(this);
        createProxyButton = findViewById(R.id.createProxySettingsButton);
        createProxyButton.setOnClickListener(this);
        createDnsButton = findViewById(R.id.createDnsSettingsButton);
        createDnsButton.setOnClickListener(this);
        createIpSettingsButton = findViewById(R.id.createIpSettingsButton);
        createIpSettingsButton.setOnClickListener(this);
        // Built once per activity and used for the DAO in both onStart and onClick.
        dBh = new DatabaseHelper(getBaseContext());
        runOnStartCheckbox = findViewById(R.id.runOnStartCheckbox);
        autoRunWidget = findViewById(R.id.autoRunWidget);
    }

    @Override
    public void onStart() {
        super.onStart();
        toolbar_title.setText(getResources().getText(R.string.title_activity_settings));
        RuntimeExceptionDao<Settings, String> settingRunTimeDao = dBh.getSettingRunTimeDao();
        settingRunTimeDao.queryForAll();
        // Rows with other names are ignored, and a missing row leaves its checkbox as it is.
        // parseBoolean checks only for "true", ignoring case, so any other value unchecks the box.
        for (Settings s : settingRunTimeDao.queryForAll()) {
            Log.i("SettingTest", s.getName());
            if (s.getName().equals("runOnStartCheckbox")) {

                runOnStartCheckbox.setChecked(Boolean.parseBoolean(s.getValue()));
            }
            if (s.getName().equals("autoRunWidget")) {
                autoRunWidget.setChecked(Boolean.parseBoolean(s.getValue()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        RuntimeExceptionDao<Settings, String> settingRunTimeDao = dBh.getSettingRunTimeDao();
        Log.i("SaveSettings", "createWiFiSettingsButton1");
        // Each case returns at once, so a click starts at most one screen.
        switch (view.getId()) {
            case R.id.createApnButton:
                startActivity(new Intent(this, CreateApnActivity.class));
                return;
            case R.id.createWiFiSettingsButton:
                startActivity(new Intent(this, CreateWiFiSettingsActivity.class));
                return;
            // Both the server button and the IP button below open ServerSettingsActivity, and the
            // GSM and APN buttons both open CreateApnActivity.
            case R.id.createServerSettingsButton:
                startActivity(new Intent(this, ServerSettingsActivity.class));
                return;
            case R.id.confirm:
                Log.i("SaveSettings", "test");
                settingRunTimeDao.clearObjectCache();
                // createOrUpdate inserts the row or updates the one with the same id, so saving
                // twice keeps one row per setting.
                settingRunTimeDao.createOrUpdate(new Settings("runOnStartCheckbox", Boolean.toString(runOnStartCheckbox.isChecked())));
                settingRunTimeDao.clearObjectCache();
                settingRunTimeDao.createOrUpdate(new Settings("autoRunWidget", Boolean.toString(autoRunWidget.isChecked())));
                finish();
                return;
            case R.id.cancel:
                finish();

                return;
            case R.id.createProxySettingsButton:
                startActivity(new Intent(this, ProxyActivity.class));
                return;
            case R.id.createDnsSettingsButton:
                startActivity(new Intent(this, DnsActivity.class));
                return;
            case R.id.gsmSettingsButton:
                Log.i("SaveSettings", "gsmSettingsButton");
                startActivity(new Intent(this, CreateApnActivity.class));
                return;
            case R.id.createIpSettingsButton:
                startActivity(new Intent(this, ServerSettingsActivity.class));
                return;
            default:
                return;
        }

    }

    /**
     * Cancels the previously shown toast, kept in the static field, so a new message replaces it
     * instead of waiting behind it.
     */
    public static void showMessage(Context context, String text) {
        if (toastMessage != null) {
            toastMessage.cancel();
        }
        toastMessage = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toastMessage.show();
    }

}
