/*
 * Shows one sensor's row with ID, time, signal strength and an image driven by a resistance
 * reading. setResistance chooses an error or an ok image depending on whether the value is under
 * 1600. On the low side it also starts GridView's shared max alarm player. The current choice is
 * cached in imageState, so the drawable is replaced only when the state changes. Tapping the row
 * copies the stored ID to the clipboard.
 */
package pl.tallavex.bluradiomobile.old;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.R;

public class bluWaveView extends LinearLayout {

    /**
     * initView looks up only idNumberField, timeField, image and rssiField; tempField and
     * humidityField keep their null values.
     */
    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView tempField = null;
    private TextView humidityField = null;
    private TextView rssiField = null;
    private String loggerId = "";
    /**
     * These are static, so a player passed to soundMax or soundMin is shared by every instance of
     * this class.
     */
    static MediaPlayer soundMax;
    static MediaPlayer soundMin;
    private Short minAllowedTemp = -999;
    private Short maxAllowedTemp = 999;
	private LinearLayout thisView;
	private ImageView image=null;
	/**
	 * 0 means the ok image and 1 the error image. Because it starts at 0, a first reading of 1600
	 * or more leaves the image from the layout in place.
	 */
	int imageState=0;
    private int resistance;

    public bluWaveView(Context context) {
        super(context);
        initView();
    }

    public bluWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @android.annotation.TargetApi(21)
    public bluWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

    	thisView = this;

        // Inflates the wave row layout, which supplies the ID, time, image and signal fields.
        View view = inflate(getContext(), R.layout.data_row_wave, null);

        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        image = view.findViewById(R.id.waveImage);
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
        // Drops the first character, so "A12" is stored as "12" for copying. An empty id throws.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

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
     * Sets the background of the LinearLayout around the ID field to white.
     */
    public void resistance(int temp) {

    	((LinearLayout) idNumberField.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));

        Double doubleTemp = temp / 10.0;
    }

    public void soundMax(MediaPlayer mp) {
    	soundMax = mp;
    }

    public void soundMin(MediaPlayer mp) {
    	soundMin = mp;
    }

    public void setMinAllowedTemp(Short minTemp) {
    	minAllowedTemp = minTemp;
    }
    public void setMaxAllowedTemp(Short maxTemp) {
    	maxAllowedTemp = maxTemp;
    }

    /**
     * For example, 1500 is under 1600, so the first such reading switches to the error drawable
     * and the max alarm starts. A later reading of 1600 or more switches back to the ok drawable
     * once.
     */
    public void setResistance(int resistance){
        this.resistance=resistance;
        if(resistance<1600){
        	if(imageState!=1){
        		imageState=1;
        		image.setImageResource(R.drawable.ic_water_error);
        	}
        	// This check runs on every low reading, not only when the state changes, so a finished
        	// alarm starts again on the next low value.
        	if(!GridView.maxExceptionPlayer.isPlaying())
        		GridView.maxExceptionPlayer.start();
        }else{
        	if(imageState!=0){
        		imageState=0;
        		image.setImageResource(R.drawable.ic_water_ok);
        	}
        }
    }
    
}
