/*
 * Shows one device's row with ID, time, temperature, preset temperature, hysteresis, humidity and
 * signal strength, each set from a string that is already formatted. Tapping the row copies the
 * stored ID to the clipboard and shows a short toast. The copied ID comes only from the id setter,
 * so a tap before id is called copies the initial empty value.
 */
package pl.tallavex.bluradiomobile.old;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.R;

public class bluTempHysteresisView extends LinearLayout {

    /**
     * These are assigned once in initView, which every constructor calls before returning.
     */
    private TextView idNumberField;
    private TextView timeField;
    private TextView tempField;
    private TextView humidityField;
    private TextView rssiField;
    private TextView preset;
    private TextView hysteresis;
    private String loggerId = "";

    public bluTempHysteresisView(final Context context) {
        super(context);
        initView();
    }

    public bluTempHysteresisView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public bluTempHysteresisView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @android.annotation.TargetApi(21)
    public bluTempHysteresisView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the hysteresis row layout, looks up its seven text fields and adds it with 5 pixel
     * vertical margins.
     */
    private void initView() {

        final View view = inflate(getContext(), R.layout.data_row_hysteresis, null);

        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField = view.findViewById(R.id.temp_field);
        preset = view.findViewById(R.id.preset);
        hysteresis = view.findViewById(R.id.hysteresis);
        humidityField = view.findViewById(R.id.humidity_field);
        rssiField = view.findViewById(R.id.rssi_field);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 5);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        // The handler reads loggerId when tapped, not when it is attached, so later id calls
        // change what gets copied.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    public void id(String id) {
        idNumberField.setText(id);
        // Removes the first character before storing the ID, so "A12" is copied as "12". An empty
        // string makes substring throw.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void temp(String temp) {
        tempField.setText(temp);
    }

    /**
     * Hysteresis and preset values are displayed as given. This row does no range check and no
     * colouring.
     */
    public void hysteresis(String data) {
        hysteresis.setText(data);
    }

    public void presetTemp(String data) {
        preset.setText(data);
    }

    public void humidity(String hum) {
        humidityField.setText(hum);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    /**
     * Below Honeycomb it writes through the older text clipboard manager; otherwise it sets a
     * plain-text ClipData as the primary clip. It then shows a toast.
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                                                      .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                                                         .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
    }
}
