/*
 * Renders a trap sensor as a grid tile showing id, time, signal strength, and a status text over a
 * background gradient. Tapping copies the stored id to the clipboard. A long-press delete menu is
 * attached only by id(), and only when MainActivity.deviceDao already holds that id. hasMouse
 * turns a status code into the label and background, and for the two alert codes it starts
 * GridView's shared alarm player.
 */
package pl.tallavex.bluradiomobile.grid;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renbeTro.DatabaseHelper;
import renbeTro.Device;

import java.sql.SQLException;

import pl.tallavex.bluradiomobile.GridView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;
import pl.tallavex.bluradiomobile.SquareView;

public class bluMouseView2 extends SquareView {

    private TextView idNumberField = null;
    private TextView timeField = null;
    private TextView textField = null;
    private ImageView moseImage = null;
    private TextView rssiField = null;
    private String loggerId = "";

    protected DatabaseHelper dbHelper;
    View view;
    private bluMouseView2 self;

    /**
     * Cached context used to build the popup menu.
     */
    Context _context;

    public bluMouseView2(Context context) {
        super(context);
        initView();
    }

    public bluMouseView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluMouseView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * No long-press listener is set here; id() attaches one once it finds the logger registered.
     */
    private void initView() {
        _context = getContext();
        self = this;
        // Initial inflation.
        view = inflate(getContext(), R.layout.view_squer_mouse, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        rssiField = view.findViewById(R.id.rssi_field);
        moseImage = view.findViewById(R.id.moseImage);
        textField = view.findViewById(R.id.text_field);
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
    }

    private OnLongClickListener onLongClickListener() {
        return v -> {
            // The items are always inflated, since this listener is attached only for a known id.
            // Only delete is handled; any other item is ignored but still reported as handled.
            PopupMenu popup = new PopupMenu(_context, view);
            popup.getMenuInflater().inflate(R.menu.color_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Deletes the record and detaches the tile from its GridLayout. A failing
                        // query or delete is logged, and the tile remains.
                        try {
                            Device thisDevice = MainActivity.deviceDao.queryForId(loggerId);
                            MainActivity.deviceDao.delete(thisDevice);
                            ((GridLayout) self.getParent()).removeView(self);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return true;
            });
            popup.show();
            // Returns false, so the long press is not reported as consumed.
            return false;
        };
    }

    public void id(String sHexValue) {
        idNumberField.setText(sHexValue);
        // Keeps the text after its first character as the key, e.g. "#A1" stores "A1". The
        // argument needs at least one character.
        loggerId = sHexValue.substring(1, sHexValue.length());
        try {
            // A lookup error is logged and leaves the tile without a long-press menu.
            if (MainActivity.deviceDao.idExists(this.loggerId))
                setOnLongClickListener(onLongClickListener());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void time(String sHexValue) {
        timeField.setText(sHexValue);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }

    /**
     * Codes 2 and 3 share the alert gradient and start the alarm clip if it is idle; they differ
     * only in label. Every other code shows the calm gradient with the empty label; default is
     * written first, but Java tries it only after the listed cases fail to match.
     */
    public void hasMouse(int i) {
        switch (i) {
            default:
                view.setBackgroundResource(R.drawable.gradient_sexy_blue);
                textField.setText("Pusta klatka");
                break;
            case 2:
                view.setBackgroundResource(R.drawable.gradient_love_kiss);
                if (!GridView.maxExceptionPlayer.isPlaying())
                    GridView.maxExceptionPlayer.start();
                textField.setText("Martwa");
                break;
            case 3:
                view.setBackgroundResource(R.drawable.gradient_love_kiss);
                if (!GridView.maxExceptionPlayer.isPlaying())
                    GridView.maxExceptionPlayer.start();
                textField.setText("Złapana");
                break;
        }
    }

    /**
     * Before API 11 the legacy clipboard is used, otherwise a plain-text ClipData. A toast
     * confirms in both cases.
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
}
