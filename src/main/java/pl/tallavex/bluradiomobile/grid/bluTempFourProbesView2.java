/*
 * Shows a square tile with an id, a time, a signal strength and four separate temperature
 * readings, each passed in as ready-made text. Every constructor binds the layout through
 * initView, and a tap on the tile copies the logger id to the clipboard. id() both labels the tile
 * and derives the id that the tap copies, so until id() runs a tap copies the initial loggerId.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluTempFourProbesView2  extends SquareView {

    public bluTempFourProbesView2(Context context) {
        super(context);
        initView();
    }

    public bluTempFourProbesView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public bluTempFourProbesView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    /**
     * Inflated with no parent root, so the layout params are set here by hand before the view is
     * added.
     */
    private void initView() {

        View view = inflate(getContext(), R.layout.view_squer_temp_4, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        temp1 = view.findViewById(R.id.temp1);
        temp2 = view.findViewById(R.id.temp2);
        temp3 = view.findViewById(R.id.temp3);
        temp4 = view.findViewById(R.id.temp4);
        rssiField = view.findViewById(R.id.rssi_field);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads loggerId at tap time, so the copy follows the latest id() call.
                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    /**
     * The first character is dropped from the copied id, so "#1234" is shown as is but copies
     * "1234". An empty id makes substring throw StringIndexOutOfBoundsException.
     */
    public void id(String id) {
        idNumberField.setText(id);
        loggerId = id.substring(1,id.length());

    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    /**
     * Below API level 11 the older text-only clipboard service is used; from 11 on, a plain-text
     * ClipData is stored as the primary clip. The toast confirms the copy either way.
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();

    }

    private TextView idNumberField;
    private TextView timeField;
    private TextView rssiField;

    private String loggerId = "";

    private TextView temp1;
    private TextView temp2;
    private TextView temp3;
    private TextView temp4;

    /**
     * The four temp setters write the given text unchanged, with no unit or range handling.
     */
    public void temp1(String temp1) {
        this.temp1.setText(temp1);
    }

    public void temp2(String temp2) {
        this.temp2.setText(temp2);
    }

    public void temp3(String temp3) {
        this.temp3.setText(temp3);
    }

    public void temp4(String temp4) {
        this.temp4.setText(temp4);
    }
}
