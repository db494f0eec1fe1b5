/*
 * Shows one logger's row with ID, time, temperature, humidity and signal strength, and copies the
 * logger ID to the clipboard on tap. Readings arrive either as preformatted strings or as integers
 * in tenths; the integer setters divide by ten and add a unit. The integer temperature setter also
 * compares the reading with the caller's min and max limits. When a limit is reached it colours
 * the row red and starts the matching alarm player held statically by GridView.
 */
package pl.tallavex.bluradiomobile.old;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.R;

public class bluTempHumidView extends LinearLayout {

    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView tempField = null;
    private TextView humidityField = null;
    private TextView rssiField = null;
    private String loggerId = "";
    /**
     * These are static, so the last player passed to soundMax or soundMin is shared by every row
     * of this class.
     */
    static MediaPlayer soundMax;
    static MediaPlayer soundMin;
    /**
     * Limits are in whole degrees and are compared with the scaled reading in temp(int). The
     * defaults of -999 and 999 keep ordinary readings in range, and setting a limit to null
     * switches that check off.
     */
    private Short minAllowedTemp = -999;
    private Short maxAllowedTemp = 999;
	private LinearLayout thisView;

    public bluTempHumidView(Context context) {
        super(context);
        initView();
    }

    public bluTempHumidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluTempHumidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @android.annotation.TargetApi(21)
    public bluTempHumidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Besides the field lookups, this adds the row with 5 pixel vertical margins and a tap handler
     * that copies loggerId.
     */
    private void initView() {

    	thisView = this;

        View view = inflate(getContext(), R.layout.data_row, null);

        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField = view.findViewById(R.id.temp_field);
        humidityField = view.findViewById(R.id.humidity_field);
        rssiField = view.findViewById(R.id.rssi_field);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 5);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    public void id(String id) {
        idNumberField.setText(id);
        // Stores the ID minus its first character for copying, so "A12" becomes "12". An empty id
        // makes substring throw.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void temp(String temp) {
        tempField.setText(temp);
    }

    /**
     * The raw value is in tenths of a percent: 456 becomes 45.6 and is shown as "45.6%".
     */
    public void humidity(int hum) {
    	Double doubleHum = hum / 10.0;
        humidityField.setText(Double.toString(doubleHum) + "%");
    }

    public void humidity(String hum) {
        humidityField.setText(hum);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    /**
     * The clipboard API is chosen by Android version, as in the other row views, and a toast
     * confirms the copy.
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
     * The background goes back to white first, so a row that was red returns to normal once the
     * reading is within limits. Either check below can turn it red again. The cast assumes the
     * temperature field sits directly inside a LinearLayout.
     */
    public void temp(int temp) {

    	((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));

        // For example, 253 becomes 25.3. With a max limit of 25 the first check fires, the row
        // turns red and the max alarm starts.
        Double doubleTemp = temp / 10.0;

        // Limits are inclusive, so a reading equal to a limit counts as out of range. A player
        // starts only if it is not already playing, so repeated readings during an alarm do not
        // restart it.
        if(maxAllowedTemp != null && doubleTemp >= maxAllowedTemp) {
       	 ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
       	 if(!GridView.maxExceptionPlayer.isPlaying())
       		 GridView.maxExceptionPlayer.start();
        }
        if(minAllowedTemp != null && doubleTemp <= minAllowedTemp) {
       	 ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
       	 if(!GridView.minExceptionPlayer.isPlaying())
       		 GridView.minExceptionPlayer.start();
        }

    	// Passes the formatted text, such as "25.3°C", to the string setter.
    	temp(Double.toString(doubleTemp) + "°C");
    }

    public void soundMax(MediaPlayer mp) {
    	soundMax = mp;
    }

    public void soundMin(MediaPlayer mp) {
    	soundMin = mp;
    }

    /**
     * Limit setters take effect on the next temp(int) call. A row already shown keeps its colour
     * until then.
     */
    public void setMinAllowedTemp(Short minTemp) {
    	minAllowedTemp = minTemp;
    }
    public void setMaxAllowedTemp(Short maxTemp) {
    	maxAllowedTemp = maxTemp;
    }

}
