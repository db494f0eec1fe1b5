/*
 * Shows one logger's reading as a tile with an ID, a time, a signal strength and six temperature
 * values, each filled in by its own setter. The constructors all inflate the same layout and keep
 * references to its text fields, which the setters write into later. setTemp converts an int array
 * of tenths of a degree into the six temperature labels. A click copies the ID minus its first
 * character to the clipboard.
 */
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

public class bluTempsSixProbesView2 extends SquareView {

    private TextView idNumberField;
    private TextView timeField;
    private TextView rssiField;
    private TextView temp1,temp2,temp3,temp4,temp5,temp6;

    /**
     * Set by id() and read by the click listener; it stays empty until id() is called, so an
     * earlier click copies an empty string.
     */
    private String loggerId = "";

    public bluTempsSixProbesView2(Context context) {
        super(context);
        initView();
    }

    public bluTempsSixProbesView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public bluTempsSixProbesView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // Inflated with no parent so it can be given its own layout params below and then added to
        // this tile.
        View view = inflate(getContext(), R.layout.view_squer_temp_6_1, null);
        idNumberField = view.findViewById(R.id.id_number);
        timeField = view.findViewById(R.id.time_field);
        temp1 = view.findViewById(R.id.temp1);
        temp2 = view.findViewById(R.id.temp2);
        temp3 = view.findViewById(R.id.temp3);
        temp4 = view.findViewById(R.id.temp4);
        temp5 = view.findViewById(R.id.temp5);
        temp6 = view.findViewById(R.id.temp6);
        rssiField = view.findViewById(R.id.rssi_field);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        this.addView(view);
        this.setLayoutParams(params);

		// The listener reads loggerId at click time, so it copies whatever id() stored last.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClipboard(v.getContext(), loggerId);
			}
		});
    }

    public void id(String id) {
        idNumberField.setText(id);
        // Drops the first character, so "A1234" copies as "1234"; an empty id makes substring
        // throw StringIndexOutOfBoundsException.
        loggerId = id.substring(1, id.length());
    }

    public void time(String time) {
        timeField.setText(time);
    }

    public void rssi(String rssi) {
        rssiField.setText(rssi);
    }
	@SuppressWarnings("deprecation")
	private void setClipboard(Context context, String text) {
		// API levels below 11 only have the older text ClipboardManager; later levels put a
		// plain-text ClipData labelled "Copied Text" as the primary clip.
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

		// The toast is shown after either branch.
		Toast.makeText(context, "ID is copied", Toast.LENGTH_SHORT).show();
	}

    public void temp1(String temp) {
        temp1.setText(temp);
    }

    public void temp2(String temp){
        temp2.setText(temp);
    }
    public void temp3(String temp) {temp3.setText(temp);}
    public void temp4(String temp) {temp4.setText(temp);}
    public void temp5(String temp) {temp5.setText(temp);}
    public void temp6(String temp) {temp6.setText(temp);}

    /**
     * Reads exactly indexes 0 to 5, so a shorter array throws ArrayIndexOutOfBoundsException and
     * extra entries are ignored. Each int is widened to double before dividing, so 235 shows as
     * "23.5°C" and -5 as "-0.5°C"; integer division would lose the tenths.
     */
    public void setTemp(int [] tmp) {
        double dtmp;
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    dtmp = tmp[i];
                    temp1(dtmp / 10 + "\u00B0C");
                    break;
                case 1:
                    dtmp = tmp[i];
                    temp2(dtmp / 10 + "\u00B0C");
                    break;
                case 2:
                    dtmp = tmp[i];
                    temp3(dtmp / 10 + "\u00B0C");

                    break;
                case 3:
                    dtmp = tmp[i];
                    temp4(dtmp / 10 + "\u00B0C");
                    break;
                case 4:
                    dtmp = tmp[i];
                    temp5(dtmp / 10 + "\u00B0C");
                    break;
                case 5:
                    dtmp = tmp[i];
                    temp6(dtmp / 10 + "\u00B0C");
                    break;
            }
        }
    }
}
