/*
 * Tile for a logger with two contact inputs, showing its ID, time, signal strength and an ON or
 * OFF label with a matching icon for each input. The layout's fields are looked up once in setup
 * and written by the setters. sens decodes both inputs from the bits of one int, and a click
 * copies the ID minus its first character to the clipboard.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class contactSensorView extends SquareView {

    private TextView idNumberField;
    private TextView timeField;
    private TextView sens1,sens2;
    private TextView rssiField;
	private ImageView imageSens1 = null;
	private ImageView imageSens2 = null;
    /**
     * Empty until id() runs; the click listener copies its current value.
     */
    private String loggerId = "";

    public contactSensorView(Context context) {
        super(context);
        initView();
    }

    public contactSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public contactSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        View view = inflate(getContext(), R.layout.view_squer_contact, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        sens1 = view.findViewById(R.id.sens1);
        sens2 = view.findViewById(R.id.sens2);
		imageSens1 = view.findViewById(R.id.imageSens1);
		imageSens2 = view.findViewById(R.id.imageSens2);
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
        // substring(1) keeps everything after the first character and throws
        // StringIndexOutOfBoundsException on an empty id.
        loggerId = id.substring(1);
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

	private void setClipboard(Context context, String text) {
		// API levels below 11 use the text ClipboardManager, later ones a plain-text ClipData; the
		// toast shows either way.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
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
     * Bit 0x2 drives the first input and bit 0x1 the second; a set bit means OFF, a clear bit ON,
     * and higher bits are ignored. Example: 2 gives OFF and ON, 3 gives both OFF, 0 gives both ON.
     */
    public void sens(int temp){
    	// Logs the raw value at debug level under the tag "Sensor".
    	Log.d("Sensor", "Sensor "+ temp);
    	if ((temp & 0x2) == 0x2) {
    		sens1.setText("OFF");
			imageSens1.setImageResource(R.drawable.ic_contact_off);
    	}
    	else{
    		sens1.setText("ON");
			imageSens1.setImageResource(R.drawable.ic_contact_on);
    	};
    	if ((temp & 0x1) == 0x1) {
    		sens2.setText("OFF");
			imageSens2.setImageResource(R.drawable.ic_contact_off);
    	}
    	else{
    		sens2.setText("ON");
			imageSens2.setImageResource(R.drawable.ic_contact_on);
    	};
    }
}
