/*
 * Shows one logger's readings as a row with ID, time, signal strength and four probe temperatures,
 * and copies the logger ID to the clipboard when the row is tapped. Callers pass every value in as
 * text that is already formatted. Only id also keeps part of its value, in loggerId, and the click
 * handler reads that field later.
 */
package pl.tallavex.bluradiomobile.old;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.R;

public class bluTempFourProbesView extends LinearLayout {

    /**
     * These are set once in initView. Each constructor calls initView before it returns, so the
     * setters always find them assigned.
     */
    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView rssiField = null;
    private TextView temp1 = null;
    private TextView temp2 = null;
    private TextView temp3 = null;
    private TextView temp4 = null;
    /**
     * Holds the text copied on tap. It keeps its initial empty value until id is called.
     */
    private String loggerId = "";

    public bluTempFourProbesView(Context context) {
        super(context);
        initView();
    }

    public bluTempFourProbesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluTempFourProbesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @android.annotation.TargetApi(21)
    public bluTempFourProbesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the row layout, looks up its fields, sets the row's size and margins and attaches
     * the tap handler.
     */
    private void initView() {

        // The layout is inflated without a parent. The params set below are what it gets when
        // addView attaches it to this layout.
        View view = inflate(getContext(), R.layout.data_row_four_probes, null);

        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        temp1 = view.findViewById(R.id.temp1);
        temp2 = view.findViewById(R.id.temp2);
        temp3 = view.findViewById(R.id.temp3);
        temp4 = view.findViewById(R.id.temp4);
        rssiField = view.findViewById(R.id.rssi_field);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 5 pixel gap above and below each row. The same params object is applied to both
        // the inner view and this layout.
        params.setMargins(0, 5, 0, 5);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        // The listener reads loggerId at tap time, so a tap copies the ID from the most recent id
        // call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    public void id(String id) {
        idNumberField.setText(id);
        // Drops the first character of the shown ID before storing it for copying, so "A12" is
        // copied as "12". An empty id makes substring throw.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    /**
     * Below Honeycomb it uses the older text clipboard service; on newer systems it stores a
     * plain-text ClipData. It shows a short toast in both cases.
     */
    private void setClipboard(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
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

    /**
     * Each of the four probe setters only sets text. Formatting, such as units, is left to the
     * caller.
     */
    public void temp1(String temp) {
        temp1.setText(temp);
    }

    public void temp2(String temp) {
        temp2.setText(temp);
    }

    public void temp3(String temp) {
        temp3.setText(temp);
    }

    public void temp4(String temp) {
        temp4.setText(temp);
    }
}
