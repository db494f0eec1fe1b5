/*
 * Shows a square tile for a temperature and humidity logger and lets the user manage that logger
 * from it. Readings arrive as raw tenths through temp(int) and humidity(int) and are scaled for
 * display. Temperature is also compared against the allowed limits, which change the background
 * and start the shared alarm player on GridView. A tap copies the logger id. A long press either
 * offers to add an unknown logger through AddLoggerActivity or, once the id is in the device
 * table, opens a menu to delete the logger with its measurements, edit it, or open FigureActivity.
 * id() must run to set loggerId, and setActivity must run before any dialog or menu action that
 * starts an activity.
 */
package pl.tallavex.bluradiomobile.grid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renbeTro.Device;
import renbeTro.Measurements;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.tallavex.bluradiomobile.AddLoggerActivity;
import pl.tallavex.bluradiomobile.FigureActivity;
import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluTempHumidView2 extends SquareView {

    private static final String TAG = "bluTHView";

    public bluTempHumidView2(Context context) {
        super(context);
        initView();
    }

    public bluTempHumidView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    /**
     * The inflated layout; it anchors the popup menu and takes the alarm backgrounds.
     */
    View view;

    /**
     * loggerId still holds its initial value here, so the long-press choice made at the end
     * reflects that value. id() later switches a registered logger to the menu.
     */
    private void initView() {
        _context = getContext();
        self = this;
        view = inflate(getContext(), R.layout.view_squer_temp, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        tempField = view.findViewById(R.id.temp_field);
        humidityField = view.findViewById(R.id.humidity_field);
        rssiField = view.findViewById(R.id.rssi_field);
        minField = view.findViewById(R.id.temp_min);
        maxField = view.findViewById(R.id.temp_max);
        description = view.findViewById(R.id.description);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
        setLayoutParams(params);
        // Copies loggerId as it stands at tap time, so the tap follows later id() calls.
        setOnClickListener(v -> setClipboard(v.getContext(), loggerId));
        try {
            if (MainActivity.deviceDao.idExists(loggerId)) {
                setOnLongClickListener(onLongClickMenu());
            } else {
                setOnLongClickListener(quickAddingOnLongClick());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers switch the long press to the management menu without calling id() again.
     */
    public void setOnLongClickMenu(){
        setOnLongClickListener(onLongClickMenu());
    }
    private OnLongClickListener quickAddingOnLongClick() {

        // Returning true marks the long press as handled.
        return v -> {

            popUpBox();

            Log.i("THV", "long click");
            return true;
        };

    }

    /**
     * Uses the activity field, so setActivity must have been called first. YES starts
     * AddLoggerActivity for a result with request code 1 and the logger id as an extra; NO only
     * closes the dialog.
     */
    void popUpBox() {

        // The dialog is built on the tile's activity, so it needs no overlay window.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add to \"My loggers\"");
        builder.setMessage("Are you sure you want to add this logger to My loggers list?");

        builder.setPositiveButton("YES", (dialog, which) -> {

            Intent parentIntent =
                    new Intent(activity.getApplicationContext(), AddLoggerActivity.class);

            parentIntent.putExtra("loggerId", loggerId);
            activity.startActivityForResult (parentIntent,1);
            dialog.dismiss();
        });

        builder.setNegativeButton("NO", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns all rows whose device_id column equals id, queried through the runtime measurements
     * DAO from the database helper. On SQLException it returns an empty list.
     */
    private List<Measurements> getMeasurements(String id, Dao<Measurements, String> deviceDao) {


        List<Measurements> measurements = new ArrayList<>();
        RuntimeExceptionDao<Measurements, String> measurementsDao = MainActivity.getDbHelper().getMeasurementsRunTimeDao();
        try {
            measurements = measurementsDao.queryBuilder().where().eq("device_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return measurements;
    }

    private OnLongClickListener onLongClickMenu() {

        return v -> {
            // The menu is anchored to the inflated layout rather than to this tile.
            PopupMenu menu = new PopupMenu(getContext(), view);

            try {

                // Items are inflated only for a registered logger; otherwise the menu shows with
                // no items.
                if (MainActivity.deviceDao.idExists(loggerId))

                    menu.getMenuInflater().inflate(R.menu.color_menu, menu.getMenu());

                menu.setOnMenuItemClickListener(item -> {

                    Device device = null;
                    switch (item.getItemId()) {
                        // Deletion loads the device, removes its measurements first and the device
                        // second, then detaches this tile from its parent, which must be a
                        // GridLayout. An SQLException stops the sequence at the failing step and
                        // leaves the earlier deletions done.
                        case R.id.menu_delete:
                            try {
                                device = MainActivity.deviceDao.queryForId(loggerId);
                                Dao<Measurements, String> measurementsDao = MainActivity.getMeasurementsDao();
                                measurementsDao.delete(getMeasurements(device.getDevice_id(), measurementsDao));
                                MainActivity.deviceDao.delete(device);
                                GridLayout p = (GridLayout) self.getParent();
                                p.removeView(self);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.menu_edit: {

                            // Edit reuses AddLoggerActivity with request code 1 and the same
                            // loggerId extra as the quick-add path.
                            Intent parentIntent =
                                    new Intent(activity.getBaseContext(), AddLoggerActivity.class);

                            parentIntent.putExtra("loggerId", loggerId);
                            activity.startActivityForResult (parentIntent,1);
                            return true;
                        }
                        case R.id.menu_figure: {

                            Intent parentIntent =
                                    new Intent(activity.getBaseContext(), FigureActivity.class);

                            parentIntent.putExtra("loggerId", loggerId);
                            activity.startActivity(parentIntent);
                            break;
                        }

                    }
                    return true;
                });
                menu.show();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The long press is reported as not handled.
            return false;
        };
    }

    /**
     * The tag holds the id up to its first dash, so "1234-A" is tagged "1234"; "-5" or an id
     * without a dash keeps the whole id. loggerId keeps the full id, and the label adds a "#". A
     * registered id switches the long press to the menu; an unregistered one leaves the current
     * listener in place.
     */
    public void id(String id) {

        this.setTag(id);
        int dashIndex = id.indexOf("-");
        if (dashIndex > 0) {
            this.setTag(id.substring(0, dashIndex));
        }
        Log.e("TAG", getTag().toString());
        loggerId = id;
        idNumberField.setText("#" + id);
        try {
            if (MainActivity.deviceDao.idExists(loggerId)) {
                setOnLongClickListener(onLongClickMenu());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void temp(String temp) {
        tempField.setText(temp);
    }

    /**
     * humidityDec is in tenths, so 456 shows "45.6%".
     */
    public void humidity(int humidityDec) {
        double h = (double) humidityDec / 10;
        humidityField.setText(Double.toString(h) + "%");
    }

    public void humidity(String hum) {
        humidityField.setText(hum);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    private void setClipboard(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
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

    /**
     * tempDec is in tenths of a degree, and the limits are compared in the same tenths. With a
     * maximum of 300, a reading of 305 switches to the gradient_love_kiss background and starts
     * the alarm unless it is already playing. A null limit skips its check.
     */
    public void temp(int tempDec) {
        Double temp;
        temp = (double) tempDec / 10;

        if (maxAllowedTemp != null) {
            if (tempDec >= maxAllowedTemp) {
                view.setBackgroundResource(R.drawable.gradient_love_kiss);

                if (!GridView.maxExceptionPlayer.isPlaying()) {
                    GridView.maxExceptionPlayer.start();
                }
            }
        }

        if (minAllowedTemp != null) {
            if (tempDec <= minAllowedTemp) {
                view.setBackgroundResource(R.drawable.gradient_frost);
                if (!GridView.maxExceptionPlayer.isPlaying()) {
                    GridView.maxExceptionPlayer.start();
                }
            }
        }

        // readings at or beyond +/-99.0 degrees are shown as missing
        if ((-990 < tempDec) && (tempDec < 990)) {
            // For example, 253 shows "25.3°C", while 990 falls outside the range and shows "--".
            temp(Double.toString(temp) + "°C");
        } else
            temp("--");

    }

    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView tempField = null;
    private TextView humidityField = null;
    private TextView rssiField = null;
    private TextView minField = null;
    private TextView maxField = null;
    private TextView description = null;

    private Activity activity;
    private String loggerId = "";
    /**
     * Static, so a sound set through any tile is shared by every instance.
     */
    static MediaPlayer soundMax;
    static MediaPlayer soundMin;
    Context _context;

    /**
     * Defaults are in tenths, ±99.9 degrees, just outside the displayed range. The min and max
     * labels are written only through the setters, so they stay unset until limits are passed in.
     */
    private Short minAllowedTemp = (short) -999;
    private Short maxAllowedTemp = (short) 999;


    public void soundMax(MediaPlayer mp) {
        soundMax = mp;
    }

    public void soundMin(MediaPlayer mp) {
        soundMin = mp;
    }

    private bluTempHumidView2 self;

    /**
     * A null or blank description hides the field, so it takes no space in the layout.
     */
    public void setDescription(String d) {
        if (d == null || d.trim().length() <= 0) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(d);
            description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * a is the minimum and b the maximum, both in tenths of a degree.
     */
    public void updateAllowedTemps(Short a, Short b) {
        setMinAllowedTemp(a);
        setMaxAllowedTemp(b);
    }

    /**
     * The limit is stored even when out of range, but the label only shows a value between -990
     * and 990 exclusive, so 50 shows "5.0°C". Null disables the check and leaves the label
     * unchanged.
     */
    public void setMinAllowedTemp(Short min) {
        minAllowedTemp = min;
        if (minAllowedTemp != null) {
            if ((-990 < minAllowedTemp) && (minAllowedTemp < 990)) {
                minField.setText(Double.toString((double) minAllowedTemp / 10) + "°C");
            }
        }
    }

    /**
     * Same rules as the minimum: 250 shows "25.0°C", and 990 is stored but not shown.
     */
    public void setMaxAllowedTemp(Short max) {
        maxAllowedTemp = max;
        if (maxAllowedTemp != null) {
            if ((-990 < maxAllowedTemp) && (maxAllowedTemp < 990)) {
                maxField.setText(Double.toString((double) maxAllowedTemp / 10) + "°C");
            }
        }
    }


    /**
     * Needed by popUpBox and by the edit and figure menu items, which start activities from it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
