/*
 * Shows a plug-in power sensor tile that displays a voltage, an optional current and a
 * temperature, and raises an alarm when the voltage drops or the temperature crosses its limits.
 * It reuses the state of bluPlugInView and replaces only the layout binding in initView. There it
 * also picks the long-press behavior from whether the logger id is already stored in the device
 * table. Readings arrive through sensorVal, sensorCurrency and temp, each of which writes straight
 * into the bound text fields. The alarm branches start the shared players held by GridView.
 */
package pl.tallavex.bluradiomobile.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;

public class bluPlugInView2 extends bluPlugInView {



    public bluPlugInView2(Context context) {
        super(context);
    }

    public bluPlugInView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public bluPlugInView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    TextView voltageField;
    TextView currentField;
    TextView tempField;

    @Override
    protected void initView() {
        // Fills the inherited context, self and activity fields before the long-click handlers are
        // chosen; activity is set only when the context is an Activity.
        _context = getContext();
        self = this;
        if (_context instanceof Activity) activity = (Activity) _context;
        // Inflated with no parent root, so the layout params below are set by hand before the view
        // is added.
        view = inflate(getContext(), R.layout.view_plugin2_sensor, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        rssiField = view.findViewById(R.id.rssi_field);
        plugImage = view.findViewById(R.id.plugImage);
        voltageField = view.findViewById(R.id.voltage);
        currentField = view.findViewById(R.id.current);
        tempField = view.findViewById(R.id.temp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        try {
            // The choice uses whatever loggerId holds at this point: a registered logger gets the
            // management menu and any other id gets the quick-add prompt. If the lookup throws,
            // the stack trace is printed and no long-click listener is set.
            if (MainActivity.deviceDao.idExists(loggerId)) {
                setOnLongClickListener(onLongClickMenu());
            } else {
                setOnLongClickListener(quickAddingOnLongClick());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sensorVal(Integer val) {
        // val is in tenths of a volt, so 2305 becomes "~230.5V".
        voltageField.setText("~" + Double.toString((double) val / 10.0) + "V");
        // 1900 tenths is 190.0 V. At or above it the tile shows the powered state; below it, the
        // unpowered state and an alarm.
        if (val >= 1900) {
            view.setBackgroundResource(R.drawable.gradient_sexy_blue);
            plugImage.setImageResource(R.drawable.ic_charger_plugin_on);
        } else {
            view.setBackgroundResource(R.drawable.gradient_love_kiss);
            plugImage.setImageResource(R.drawable.ic_charger_plugin_off);
            // The isPlaying check keeps repeated low readings from restarting the shared alarm
            // sound.
            if (!GridView.maxExceptionPlayer.isPlaying()) {
                GridView.maxExceptionPlayer.start();
            }
        }
    }

    /**
     * Current is also in tenths, so 15 shows "~1.5A". The field is made visible on the first
     * reading.
     */
    public void sensorCurrency(Integer val) {
        currentField.setVisibility(View.VISIBLE);
        currentField.setText("~" + Double.toString((double) val / 10.0) + "A");
    }

    public void temp(String temp) {
        tempField.setText(temp);
    }

    /**
     * Unlike the other tiles, the value is taken in whole degrees: dividing by 1.0 only converts
     * it, so 25 shows "25.0°C". Both limit checks color the parent of tempField, which must be a
     * LinearLayout, and the text is written whatever the value.
     */
    public void temp(int tempDec) {
        Double temp;
        temp = (double) tempDec / 1.0;

        if (maxAllowedTemp != null) {
            if (temp >= maxAllowedTemp) {
                ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
                if (!GridView.maxExceptionPlayer.isPlaying()) {
                    GridView.maxExceptionPlayer.start();

                }
            }
        }

        if (minAllowedTemp != null) {
            if (temp <= minAllowedTemp) {
                ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
                if (!GridView.minExceptionPlayer.isPlaying()) {
                    GridView.minExceptionPlayer.start();
                }
            }
        }

            temp(Double.toString(temp) + "°C");
    }
    /**
     * No setter exists in this class, so with these defaults the alarms fire only at or below -999
     * and at or above 999 degrees.
     */
    private Short minAllowedTemp = (short) -999;
    private Short maxAllowedTemp = (short) 999;
}
