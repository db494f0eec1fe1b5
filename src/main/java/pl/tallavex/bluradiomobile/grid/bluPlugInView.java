/*
 * Renders a mains-power sensor as a grid tile and lets the user register or manage it. initView
 * inflates the layout, takes the hosting Activity from the context when there is one, and chooses
 * the long-press behaviour. For an unknown id, that behaviour is a confirmation dialog that opens
 * AddLoggerActivity. For a logger that MainActivity.deviceDao holds, it is a popup menu to delete,
 * edit or chart it. id() stores the raw id, tags the view with it and switches to the menu once
 * the id is registered. sensorVal compares the raw reading with a fixed threshold to pick the on
 * or off look, and starts GridView's shared alarm player when power is off.
 */
package pl.tallavex.bluradiomobile.grid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renbeTro.DatabaseHelper;
import renbeTro.Device;

import java.sql.SQLException;

import pl.tallavex.bluradiomobile.AddLoggerActivity;
import pl.tallavex.bluradiomobile.FigureActivity;
import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluPlugInView extends SquareView {

    protected TextView idNumberField = null;
    protected TextView timeField = null;
    protected TextView textField = null;
    protected ImageView plugImage = null;
    protected TextView rssiField = null;
    /**
     * The stored id is exactly what id() receives; only the displayed text gets the "#" prefix.
     */
    protected String loggerId = "";

    protected DatabaseHelper dbHelper;
    View view;
    protected bluPlugInView self;
    /**
     * Stays null when the view is built from a non-Activity context. The dialog and the menu's
     * edit and chart entries all use it.
     */
    protected Activity activity;

    Context _context;


    public bluPlugInView(Context context) {
        super(context);
        initView();
    }

    public bluPlugInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluPlugInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Protected, so a subclass may override it. It runs from this class's constructors, before any
     * subclass field initializers have run.
     */
    protected void initView() {
        _context = getContext();
        self = this;
        // The tile is built on the activity that shows it; its dialog and menu start screens
        // from it.
        if (_context instanceof Activity) activity = (Activity) _context;
        // Initial inflation.
        view = inflate(getContext(), R.layout.view_plugin_sensor, null);

        // Get references to the views for future manipulation.
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        rssiField = view.findViewById(R.id.rssi_field);
        plugImage = view.findViewById(R.id.plugImage);
        textField = view.findViewById(R.id.text_field);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);

        addView(view);
        setLayoutParams(layoutParams);
        // At construction loggerId still holds its initial value, so this choice is provisional;
        // id() checks again with the real id. An SQLException leaves no long-press listener set.
        try {
            if (MainActivity.deviceDao.idExists(this.loggerId))
                setOnLongClickListener(onLongClickMenu());
            else setOnLongClickListener(quickAddingOnLongClick());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, so the long press is consumed.
     */
    protected OnLongClickListener quickAddingOnLongClick() {
        return view1 -> {
            popUpBox();
            Log.i("THV", "long click");
            return true;
        };
    }

    // create pop up box
    void popUpBox() {
        // YES opens AddLoggerActivity with the current id and request code 1. The dialog belongs
        // to the activity, so it needs no overlay window.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add to \"My loggers\"");
        builder.setMessage("Are you sure you want to add this logger to My loggers list?");
        // Dismisses only after starting the edit screen with request code 1. NO just closes the
        // dialog.
        builder.setPositiveButton("YES", (dialog, which) -> {
            Intent editIntent = new Intent(activity.getApplicationContext(), AddLoggerActivity.class);
            editIntent.putExtra("loggerId", loggerId);
            activity.startActivityForResult(editIntent, 1);
            dialog.dismiss();
        });

        builder.setNegativeButton("NO", (dialog, which) ->
                dialog.dismiss());


        AlertDialog alert = builder.create();
        alert.show();
    }

    protected OnLongClickListener onLongClickMenu() {

        return new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Anchored to the inflated child view.
                PopupMenu popup = new PopupMenu(getContext(), view);

                try {
                    // Checks again on each press, so the menu is empty if the record has been
                    // deleted in the meantime; the popup is still shown.
                    if (MainActivity.deviceDao.idExists(loggerId)) {

                        popup.getMenuInflater().inflate(R.menu.color_menu, popup.getMenu());

                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_delete:
                                    try {
                                        // Deletes the stored record and detaches the tile; the
                                        // parent must be a GridLayout. On failure the error is
                                        // logged and the tile stays.
                                        Device thisDevice = MainActivity.deviceDao.queryForId(loggerId);
                                        MainActivity.deviceDao.delete(thisDevice);
                                        ((GridLayout) self.getParent()).removeView(self);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.menu_edit:
                                    // Request code 1 lets the host activity recognise the edit
                                    // result.
                                    Intent editIntent = new Intent(activity.getBaseContext(), AddLoggerActivity.class);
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
                        }
                    });
                    popup.show();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Returns false, so this long press is not reported as consumed.
                return false;
            }
        };
    }

    public void id(String loggerId) {
        // Tags the tile with its logger id, so it can be located with findViewWithTag.
        setTag(loggerId);
        this.loggerId = loggerId;
        idNumberField.setText("#" + loggerId);
        try {
            // Switches to the management menu once the id is registered. An unknown id leaves the
            // listener chosen in initView in place.
            if (MainActivity.deviceDao.idExists(this.loggerId))
                setOnLongClickListener(onLongClickMenu());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void sensorVal(Integer sensorValue) {
        // Readings of 1900 and above count as powered. For example, 1900 shows the on icon and
        // "230.0 V", while 1899 shows the off icon and "0.0 V" and starts the alarm clip if it is
        // idle. A null argument throws on unboxing.
        if (sensorValue >= 1900) {
            view.setBackgroundResource(R.drawable.gradient_sexy_blue);
            plugImage.setImageResource(R.drawable.ic_charger_plugin_on);
            textField.setText("230.0 V");
        } else {
            view.setBackgroundResource(R.drawable.gradient_love_kiss);
            plugImage.setImageResource(R.drawable.ic_charger_plugin_off);
            textField.setText("0.0 V");
            if (!GridView.maxExceptionPlayer.isPlaying())
                GridView.maxExceptionPlayer.start();
        }
    }

    public void time(String sHexValue) {
        timeField.setText(sHexValue);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }
}
