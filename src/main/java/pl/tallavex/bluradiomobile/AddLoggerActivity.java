package pl.tallavex.bluradiomobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

import renbeTro.Device;

/**
 * Adds the logger given as "loggerId" to My loggers, or edits the stored one: its name, its
 * lowest and highest allowed temperature and whether it measures humidity. The limits are typed
 * in degrees and stored in tenths of a degree; an empty limit is no limit.
 */
public class AddLoggerActivity extends AppCompatActivity {

    private String loggerId;
    private EditText name;
    private EditText minTemp;
    private EditText maxTemp;
    private CheckBox humidity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_logger);
        loggerId = getIntent().getStringExtra("loggerId");
        ((TextView) findViewById(R.id.addLoggerId)).setText("#" + loggerId);
        name = findViewById(R.id.loggerName);
        minTemp = findViewById(R.id.minTemp);
        maxTemp = findViewById(R.id.maxTemp);
        humidity = findViewById(R.id.humidity);
        try {
            Device device = MainActivity.deviceDao.queryForId(loggerId);
            if (device != null) {
                name.setText(device.getName());
                if (device.getMinTemp() != null) minTemp.setText(Double.toString(device.getMinTemp() / 10.0));
                if (device.getMaxTemp() != null) maxTemp.setText(Double.toString(device.getMaxTemp() / 10.0));
                humidity.setChecked(device.isHumidity());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        findViewById(R.id.saveLogger).setOnClickListener(v -> save());
    }

    private void save() {
        try {
            Device device = MainActivity.deviceDao.queryForId(loggerId);
            if (device == null) device = new Device(loggerId);
            device.setName(name.getText().toString().trim());
            // -999 and 999 are the values that Device stores as no limit
            device.setMinTemp(tenths(minTemp, (short) -999));
            device.setMaxTemp(tenths(maxTemp, (short) 999));
            device.setHumidity(humidity.isChecked());
            MainActivity.deviceDao.createOrUpdate(device);
            setResult(RESULT_OK, new Intent().putExtra("loggerId", loggerId));
            finish();
        } catch (NumberFormatException e) {
            Toast.makeText(this, "A temperature limit is not a number", Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(this, "The logger was not saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "25.5" gives 255; an empty field gives noLimit.
     */
    private static Short tenths(EditText field, short noLimit) {
        String text = field.getText().toString().trim();
        return text.isEmpty() ? noLimit : (short) Math.round(Double.parseDouble(text) * 10);
    }
}
