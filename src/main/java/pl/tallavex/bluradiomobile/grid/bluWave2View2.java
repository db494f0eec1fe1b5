/*
 * Tile for a logger with two resistance probes that reuses the parent's layout, fields and
 * click-to-copy behaviour and adds a two-argument setResistance that raises the error state when
 * either probe reads below 1600.
 */
package pl.tallavex.bluradiomobile.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.R;

@SuppressWarnings("deprecation")
public class bluWave2View2 extends bluWaveView2  {
/**
 * Second probe's last reading; the first one lives in the inherited resistance field.
 */
int resistance2;
	public bluWave2View2(Context context) {
        // The parent constructor inflates the layout and sets up the fields and click listener, so
        // nothing more is done here.
        super(context);
    }
	public bluWave2View2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public bluWave2View2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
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

    @SuppressLint("NewApi")
    public void setResistance (int resistance, int resistance2) {
        // Both probes are stored, and a low reading on either one means error.
        super.resistance = resistance;
        this.resistance2 = resistance2;
        // Example: 1500 and 2000 give the one-probe image, 1500 and 1500 the two-probe image, and
        // 1600 and 1600 count as normal.
        if (resistance < 1600 || resistance2 < 1600){
            // Unlike the single-probe version, the icon is set on every low reading, so the one-
            // or two-probe error image follows the latest readings.
            errorState = 1;
            view.setBackgroundResource(R.drawable.gradient_love_kiss);
            // both probes below threshold: show the two-probe error image
            if(resistance < 1600 && resistance2 < 1600)
                image.setImageResource(R.drawable.ic_water_error_2);
            else
                image.setImageResource(R.drawable.ic_water_error);
            // The alarm player is shared through GridView and is only started here, never stopped;
            // the isPlaying check avoids restarting it while it plays.
            if(!GridView.maxExceptionPlayer.isPlaying()){
                GridView.maxExceptionPlayer.start();
            }
        } else {
            // The normal look is restored only when leaving the error state, so repeated normal
            // readings don't reset the resources.
            if(errorState != 0) {
                errorState = 0;
                view.setBackgroundResource(R.drawable.gradient_sexy_blue);
                image.setImageResource(R.drawable.ic_water_ok);
            }
        }
    }

}
