/*
 * Shows one row for a DK system logger, inflated from data_row_dk, with each field set from a
 * ready-made string by its own setter. The row keeps the id given to id(), minus its first
 * character, and a tap copies it to the clipboard with a short notice.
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

/**
 * List row for a DK system logger: its first and third probe and whether transmitters 1 and 2
 * are active. Values arrive as ready-made strings, and tapping the row copies the logger id.
 */
public class bluDKView extends LinearLayout {

    private TextView idNumberField;
    private TextView timeField;
    private TextView tempField1;
    private TextView tempField3;
    private TextView transmitter1;
    private TextView transmitter2;
    private TextView rssiField;
    /**
     * Empty until id() is called, so a tap before then copies an empty string.
     */
    private String loggerId = "";

    public bluDKView(final Context context) {
        super(context);
        initView();
    }

    public bluDKView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent, so its layout params are set by hand below.
        final View view = inflate(getContext(), R.layout.data_row_dk, null);

        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField1 = view.findViewById(R.id.temp1);
        tempField3 = view.findViewById(R.id.temp3);
        transmitter1 = view.findViewById(R.id.sens1);
        transmitter2 = view.findViewById(R.id.sens2);
        rssiField = view.findViewById(R.id.rssi_field);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 5 above and 5 below, whatever the screen density.
        params.setMargins(0, 5, 0, 5);
        view.setLayoutParams(params);
        addView(view);
        // The same params object also sizes the row itself: full width, height of its content.
        setLayoutParams(params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    /**
     * Like the other rows, the copied id drops the first character: "#1A2B" copies "1A2B".
     */
    public void id(String id) {
        idNumberField.setText(id);
        // The id must not be empty, because substring(1) throws on an empty string.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    public void setTempField1(String temp) {
        tempField1.setText(temp);
    }

    public void setTempField3(String temp) {
        tempField3.setText(temp);
    }

    public void isTransmitter1Active(boolean active) {
        transmitter1.setText(active ? "Transmitter 1: ON" : "Transmitter 1: OFF");
    }

    public void isTransmitter2Active(boolean active) {
        transmitter2.setText(active ? "Transmitter 2: ON" : "Transmitter 2: OFF");
    }

    private void setClipboard(Context context, String text) {
        // Before Honeycomb, only the text clipboard exists; from Honeycomb on, the text is stored
        // as plain-text ClipData.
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
        // Shown after either branch has set the clipboard.
        Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
    }
}
