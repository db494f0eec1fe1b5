/*
 * Renders a combined temperature and light sensor as a grid tile and offers actions on the
 * registered logger behind it. initView inflates the layout and caches the child views. It also
 * wires a tap that copies the stored id and a long press that opens a popup menu. The menu is
 * filled only when MainActivity.deviceDao knows the id. Its entries either delete the record and
 * remove the tile from its GridLayout, or start the edit or chart screen through the Activity
 * given by setActivity. temp(int) scales raw tenths; when a limit is reached it paints the row red
 * and starts GridView's shared alarm players.
 */
package pl.tallavex.bluradiomobile.grid;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renbeTro.Device;

import java.sql.SQLException;

import pl.tallavex.bluradiomobile.AddLoggerActivity;
import pl.tallavex.bluradiomobile.FigureActivity;
import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluLightTempView extends SquareView {

    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView tempField = null;
    private String loggerId = "";
    private TextView lightField = null;
    private TextView rssiField = null;
    static MediaPlayer soundMax, soundMin;

    private Short minAllowedTemp = -999;
    private Short maxAllowedTemp = 999;

    View view;
    /**
     * Set only through setActivity. The edit and chart menu entries dereference it, so it must be
     * supplied before either entry is chosen.
     */
    private Activity activity;
    /**
     * Kept so the inner lambdas can remove this tile from its parent.
     */
    private bluLightTempView self;

    public bluLightTempView(final Context context) {
        super(context);
        initView();
    }

    public bluLightTempView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        self = this;
        // Initial inflation.
        view = inflate(getContext(), R.layout.view_squer_temp_light, null);

        // Get references to the views for future manipulation.
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField = view.findViewById(R.id.temp_field);
        lightField = view.findViewById(R.id.light_field);
        rssiField = view.findViewById(R.id.rssi_field);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(v.getContext(), loggerId);
            }
        });
        // The listener is created once, but it checks the database on every long press. A logger
        // registered later therefore gets its menu without rebuilding the tile.
        setOnLongClickListener(onLongClickListener());
    }

    private OnLongClickListener onLongClickListener() {
        return v -> {
            // The popup is anchored to the inflated child rather than to the tile itself.
            PopupMenu popup = new PopupMenu(getContext(), view);
            try {
                // Menu items are added only for a known id; otherwise the popup is shown with no
                // entries. An SQLException skips showing the popup and is only logged.
                if (MainActivity.deviceDao.idExists(loggerId))
                    popup.getMenuInflater().inflate(R.menu.color_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {

                    switch (item.getItemId()) {
                        // Loads the record by loggerId, deletes it, then detaches the tile; the
                        // parent must be a GridLayout or the cast throws. If the query or the
                        // delete fails, the tile stays in place.
                        case R.id.menu_delete:
                            try {
                                Device thisDevice = MainActivity.deviceDao.queryForId(loggerId);
                                MainActivity.deviceDao.delete(thisDevice);
                                ((GridLayout) self.getParent()).removeView(self);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.menu_edit:
                            // The host activity receives request code 1 in its result callback for
                            // this edit.
                            Intent editIntent = new Intent(activity.getApplicationContext(), AddLoggerActivity.class);
                            editIntent.putExtra("loggerId", loggerId);
                            activity.startActivityForResult(editIntent, 1);
                            break;
                        case R.id.menu_figure:
                            Intent intent = new Intent(activity.getBaseContext(), FigureActivity.class);
                            intent.putExtra("loggerId", loggerId);
                            activity.startActivity(intent);
                            break;
                    }
                    return true;
                });
                popup.show();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Returns false, so the long press is not reported as consumed.
            return false;
        };
    }

    public void id(String sHexValue) {
        idNumberField.setText(sHexValue);
        // Stores the id without its first character, e.g. "#00F1" keeps "00F1". This is the key
        // later used for the database lookups and the clipboard.
        loggerId = sHexValue.substring(1, sHexValue.length());
    }

    public void time(String sHexValue) {
        timeField.setText(sHexValue);
    }

    public void temp(String sHexValue) {
        tempField.setText(sHexValue);
    }

    public void light(int v) {
        // Zero shows the dark label; every other value shows the bright one.
        if (v == 0) lightField.setText("Ciemno");
        else lightField.setText("Jasno");
    }

    /**
     * Shows text the caller has already formatted instead of mapping a number.
     */
    public void light(String v) {
        lightField.setText(v);
    }

    public void rssi(String str) {
        rssiField.setText(str);
    }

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
        // v is cast to double before dividing by the int 10, so the division stays floating-point
        // and 215 gives 21.5.
        double tempToShow = ((double) v) / 10;

        // Reaching either limit paints the temperature row red and starts the matching alarm clip
        // unless it is already playing. Nothing here clears the red once readings return to range.
        if (maxAllowedTemp != null)
            if (tempToShow >= maxAllowedTemp) {
                ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
                if (!GridView.maxExceptionPlayer.isPlaying())
                    GridView.maxExceptionPlayer.start();
            }
        // With the defaults of -999 and 999, only raw values at or below -9990 or at or above 9990
        // reach these branches.
        if (minAllowedTemp != null)
            if (tempToShow <= minAllowedTemp) {
                ((LinearLayout) tempField.getParent()).setBackgroundColor(Color.parseColor("#ff0000"));
                if (!GridView.minExceptionPlayer.isPlaying())
                    GridView.minExceptionPlayer.start();
            }
        // e.g. -53 becomes "-5.3°C".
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

    public void setActivity(Activity activity_) {
        this.activity = activity_;
    }
}
