/*
 * Tile for a three-phase logger showing its ID, time, signal strength, three voltages with a
 * frequency label each, and a temperature. The fields come from layout ids named temp1 to temp7,
 * mapped in setup. Each voltage has a String setter that shows the text as given and an int setter
 * that formats tenths of a volt and also fills the paired frequency label. A click copies the ID
 * minus its first character.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

/**
 * The int setters put voltages in voltage1 to voltage3 and a frequency in frequency1 to
 * frequency3. temperature is set only through its String setter.
 */
public class threePhaseSensorView extends SquareView {

    private TextView idNumberField;
    private TextView timeField;
    private TextView rssiField;
    /**
     * Seven labels filled by the setters below; each frequency label is written only by the int
     * setter of the same-numbered voltage.
     */
    private TextView voltage1,voltage2,voltage3,temperature,frequency1,frequency2,frequency3;
    private String loggerId = "";

    public threePhaseSensorView(Context context) {
        super(context);
        initView();
    }

    public threePhaseSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public threePhaseSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        View view = inflate(getContext(), R.layout.view_squer_three_phase, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        // temp1 to temp3 hold the voltages, temp4 the temperature and temp5 to temp7 the
        // frequencies; the id names don't match the fields' roles.
        voltage1 = view.findViewById(R.id.temp1);
        voltage2 = view.findViewById(R.id.temp2);
        voltage3 = view.findViewById(R.id.temp3);
        temperature = view.findViewById(R.id.temp4);
        frequency1 = view.findViewById(R.id.temp5);
        frequency2 = view.findViewById(R.id.temp6);
        frequency3 = view.findViewById(R.id.temp7);
        rssiField = view.findViewById(R.id.rssi_field);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        this.addView(view);
        this.setLayoutParams(params);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClipboard(v.getContext(), loggerId);
			}
		});
    }

    public void id(String id) {
        idNumberField.setText(id);
        // An empty id makes substring(1) throw StringIndexOutOfBoundsException.
        loggerId = id.substring(1);
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }
	@SuppressWarnings("deprecation")
	private void setClipboard(Context context, String text) {
		// Below API level 11 the older text ClipboardManager is used; otherwise a plain-text
		// ClipData labelled "Copied Text" becomes the primary clip.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}

		Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
	}

    /**
     * The String overloads set the label text only and leave the paired frequency label unchanged.
     */
    public void voltage1(String value) {
        voltage1.setText(value);
    }

    public void voltage2(String value){
        voltage2.setText(value);
    }
    public void voltage3(String value) {voltage3.setText(value);}
    public void temperature(String value) {temperature.setText(value);}

    public void voltage1(int value) {
        // Divides by 10.0 so the tenths survive: 2305 shows as "230.5V", 0 as "0.0V".
        voltage1.setText(Double.toString(value/10.0)+"V");
        // Frequency is not measured. Any positive voltage shows a fixed 50.0 Hz in frequency1, and
        // zero or negative shows 0.0 Hz, with a line break before the unit.
        if(value>0){
            frequency1.setText("50.0\nHz");
        }else{
            frequency1.setText("0.0\nHz");
        }
    }
        /**
         * Same rule as voltage1(int), paired with frequency2.
         */
        public void voltage2(int value) {
        voltage2.setText(Double.toString(value/10.0)+"V");
        if(value>0){
            frequency2.setText("50.0\nHz");
        }else{
            frequency2.setText("0.0\nHz");
        }
    }
        /**
         * Same rule as voltage1(int), paired with frequency3.
         */
        public void voltage3(int value) {
        voltage3.setText(Double.toString(value/10.0)+"V");
        if(value>0){
            frequency3.setText("50.0\nHz");
        }else{
            frequency3.setText("0.0\nHz");
        }
    }
}
