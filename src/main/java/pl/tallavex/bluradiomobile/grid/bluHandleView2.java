/*
 * Renders one sensor reading as a grid tile showing id, time, temperature, handle position, light
 * level and signal strength. Each constructor builds the same layout through initView, and callers
 * then push values through the setter-style methods, which write text into the cached child views.
 * temp(int) scales a raw reading by ten and compares it with the per-tile limits set through
 * setMinAllowedTemp and setMaxAllowedTemp. When a limit is reached it starts the shared alarm
 * players held by GridView. Tapping the tile copies the id stored by id() to the clipboard.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluHandleView2 extends SquareView {

    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView tempField = null;
    private TextView handleState = null;
    private TextView rssiField = null;
    private String loggerId = "";
    private TextView lightField = null;
    static MediaPlayer soundMax, soundMin;

    /**
     * The defaults of -999 and 999 are compared against the scaled value, so with no limits set
     * only a raw reading at or below -9990 or at or above 9990 starts an alarm.
     */
    private Short minAllowedTemp = -999;
    private Short maxAllowedTemp = 999;

    View view;
    private SquareView self;

    public bluHandleView2(final Context context) {
        super(context);
        initView();
    }

    public bluHandleView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluHandleView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates without a parent and then adds the result by hand, so the tile holds a single
     * child. The field lookups must finish before any setter is called, because every setter
     * dereferences them.
     */
    private void initView() {
        self = this;
        // Initial inflation.
        view = inflate(getContext(), R.layout.view_squer_handle, null);

        // Get references to the views for future manipulation.
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField = view.findViewById(R.id.temp_field);
        handleState = view.findViewById(R.id.handleState);
        lightField = view.findViewById(R.id.light_field);
        rssiField = view.findViewById(R.id.rssi_field);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);

        addView(view);
        setLayoutParams(layoutParams);

        // The tap copies loggerId as it stands at tap time, so it reflects the latest id() call.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setClipboard(v.getContext(), loggerId);
            }
        });
    }

    public void id(String sHexValue) {
        idNumberField.setText(sHexValue);
        // Drops the first character of the shown text, e.g. "#1A2B" is displayed as is but stored
        // as "1A2B". The argument needs at least one character, or substring throws.
        loggerId = sHexValue.substring(1, sHexValue.length());
    }

    public void time(String sHexValue) {
        timeField.setText(sHexValue);
    }

    public void temp(String sHexValue) {
        tempField.setText(sHexValue);
    }

    /**
     * Maps the raw position code to a label. Codes 0 and 1 give the same closed label, and 2 to 4
     * each give their own open or tilted label. Any other value, including a negative one, falls
     * to the default label. A null argument throws when the switch unboxes it.
     */
    public void handle(Integer valState) {
        switch (valState) {
            case 0:
                handleState.setText("Zamknięte");
                break;
            case 1:
                handleState.setText("Zamknięte");
                break;
            case 2:
                handleState.setText("Otwarte w lewo");
                break;
            case 3:
                handleState.setText("Uchylone");
                break;
            case 4:
                handleState.setText("Otwarte w prawo");
                break;
            default:
                handleState.setText("Rozszczelnione");
                break;
        }
    }

    /**
     * Below API 11 the legacy text clipboard is used; from 11 on, the text is wrapped in a
     * plain-text ClipData. In both cases a toast confirms the copy.
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
    }

    public void temp(int v) {
        // The raw value is in tenths of a degree: 215 becomes 21.5.
        double tempToShow = ((double) v) / 10.0;


        // The null checks guard the unboxing of the Short limits. The comparison widens the short
        // to double, so a maximum of 30 triggers on raw 300 (30.0) or more.
        if (maxAllowedTemp != null)
            if (tempToShow >= maxAllowedTemp) {
                // Starting only when the clip is idle keeps repeated readings from restarting the
                // shared clip.
                if (!GridView.maxExceptionPlayer.isPlaying())
                    GridView.maxExceptionPlayer.start();
            }
        // At or below the minimum, the tile's temperature row turns red. Nothing in this class
        // resets that colour, so it stays red after later in-range readings.
        if (minAllowedTemp != null)
            if (tempToShow <= minAllowedTemp) {
                ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
                if (!GridView.minExceptionPlayer.isPlaying())
                    GridView.minExceptionPlayer.start();
            }
        // The text is built from the scaled value, e.g. 215 gives "21.5°C".
        temp(Double.toString(tempToShow) + '\u00B0' + "C");
    }

    public void soundMax(MediaPlayer mediaPlayer) {
        soundMax = mediaPlayer;
    }

    public void soundMin(MediaPlayer mediaPlayer) {
        soundMin = mediaPlayer;
    }


    public void setMinAllowedTemp(Short minAllowedTemp) {
        this.minAllowedTemp = minAllowedTemp;
    }

    public void setMaxAllowedTemp(Short maxAllowedTemp) {
        this.maxAllowedTemp = maxAllowedTemp;
    }

    public void light(int v) {
        Log.e("bluWave", "swiatlo " + v);
        // Only zero shows the dark label; any other value, including a negative one, shows the
        // bright one.
        if (v == 0) lightField.setText("Ciemno");
        else lightField.setText("Jasno");
    }

    public void rssi(String str) {
        rssiField.setText(str);
    }

}
