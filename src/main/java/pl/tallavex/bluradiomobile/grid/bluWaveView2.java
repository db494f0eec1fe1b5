/*
 * Tile for a logger with one resistance probe, showing its ID, time, signal strength and an image
 * whose look tracks the reading. Construction inflates the layout and stores the view and its
 * fields in protected members that a two-probe subclass reuses. setResistance compares the reading
 * with 1600 and switches between an error and a normal background and icon, starting a shared
 * alarm player while the reading stays low. A click copies the ID minus its first character.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

@SuppressWarnings("deprecation")
public class bluWaveView2 extends SquareView {
	protected SquareView self;
	/**
	 * The inflated layout root; setResistance changes its background.
	 */
	protected View view;

	static MediaPlayer soundMax, soundMin;
	/**
	 * 0 for normal, 1 for error; the subclass reads and writes it too, and it starts at 0, so the
	 * first normal reading changes nothing.
	 */
	int errorState;
	protected int resistance;
	protected TextView idNumberField = null;
	protected TextView timeField = null;
	private TextView tempField = null;
	private TextView humidityField = null;
	protected TextView rssiField = null;
	protected String loggerId = "";

	private Short minAllowedTemp = -999;
	private Short maxAllowedTemp = 999;
	protected ImageView image = null;
	
	public bluWaveView2(Context context) {
		super(context);
		initView();
	}

	public bluWaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public bluWaveView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();

	}

private void initView() {
	self = this;
    view = inflate(getContext(), R.layout.view_squer_liquide, null);

    idNumberField = view.findViewById(R.id.id_number);
    timeField = view.findViewById(R.id.time_field);
    image = view.findViewById(R.id.waveImage);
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
        // Drops the first character; an empty id makes substring throw
        // StringIndexOutOfBoundsException.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }
    
	/**
	 * Protected so the subclass's click listener can call it; API levels below 11 use the older
	 * text clipboard, later ones a ClipData labelled "Copied Text".
	 */
	protected void setClipboard(Context context, String text) {
		if(Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
	    clipboard.setPrimaryClip(clip);
		}
		
		Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
	}

    // resistance below 1600 puts the tile into the error state and plays the alarm
    public void setResistance (int resistance) {
        this.resistance = resistance;
        if (resistance < 1600){
            // The background and icon change only on the transition into error, while the alarm
            // below is checked on every low reading, so it starts again once it has finished.
            if(errorState != 1) {
                errorState = 1;
                view.setBackgroundResource(R.drawable.gradient_love_kiss);
                image.setImageResource(R.drawable.ic_water_error);

                }
            if(!GridView.maxExceptionPlayer.isPlaying()){
                GridView.maxExceptionPlayer.start();
            }
        } else {

            if(errorState != 0) {
                errorState = 0;
                view.setBackgroundResource(R.drawable.gradient_sexy_blue);
                image.setImageResource(R.drawable.ic_water_ok);
            }
        }
    }

}
