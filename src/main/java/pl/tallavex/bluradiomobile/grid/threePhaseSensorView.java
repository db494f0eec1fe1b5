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
 * The int setters put voltages in temp1 to temp3 and a frequency in temp5 to temp7. temp4 is set
 * only through its String setter.
 */
public class threePhaseSensorView extends SquareView {

    private TextView idNumberField;
    private TextView timeField;
    private TextView rssiField;
    private TextView temp1,temp2,temp3,temp4,temp5,temp6,temp7;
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
        idNumberField = (TextView) view.findViewById(R.id.id_number);
        timeField = (TextView) view.findViewById(R.id.time_field);
        temp1 = (TextView) view.findViewById(R.id.temp1);
        temp2 = (TextView) view.findViewById(R.id.temp2);
        temp3 = (TextView) view.findViewById(R.id.temp3);
        temp4 = (TextView) view.findViewById(R.id.temp4);
        temp5 = (TextView) view.findViewById(R.id.temp5);
        temp6 = (TextView) view.findViewById(R.id.temp6);
        temp7 = (TextView) view.findViewById(R.id.temp7);
        rssiField = (TextView) view.findViewById(R.id.rssi_field);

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
        // Drops the first character. An empty id throws StringIndexOutOfBoundsException.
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
		// Older devices below API 11 only have android.text.ClipboardManager; ClipData needs API
		// 11.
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
     * The String setters write text as given and leave the frequency fields untouched.
     */
    public void temp1(String temp) {
        temp1.setText(temp);
    }

    public void temp2(String temp){
        temp2.setText(temp);
    }
    public void temp3(String temp) {temp3.setText(temp);}
    public void temp4(String temp) {temp4.setText(temp);}

    /**
     * Input is tenths of a volt, so 2301 gives "230.1V". Dividing by 10.0 keeps the decimal that
     * int division would drop.
     */
    public void temp1(int temp) {
        temp1.setText(Double.toString(temp/10.0)+"V");
        // Frequency is not measured. Any positive voltage shows a fixed 50.0 Hz in temp5, and zero
        // or negative shows 0.0 Hz, with a line break before the unit.
        if(temp>0){
            temp5.setText("50.0\nHz");
        }else{
            temp5.setText("0.0\nHz");
        }
    }
        /**
         * Same rule as temp1(int), paired with temp6.
         */
        public void temp2(int temp) {
        temp2.setText(Double.toString(temp/10.0)+"V");
        if(temp>0){
            temp6.setText("50.0\nHz");
        }else{
            temp6.setText("0.0\nHz");
        }
    }
        /**
         * Same rule as temp1(int), paired with temp7.
         */
        public void temp3(int temp) {
        temp3.setText(Double.toString(temp/10.0)+"V");
        if(temp>0){
            temp7.setText("50.0\nHz");
        }else{
            temp7.setText("0.0\nHz");
        }
    }
}
