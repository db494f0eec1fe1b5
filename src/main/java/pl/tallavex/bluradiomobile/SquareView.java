/*
 * A RelativeLayout that measures itself square: it picks one side length and passes the same exact
 * measure spec for both width and height. Inside a GridLayout that side is divided by the column
 * count, so each cell takes an equal share of the width.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

public class SquareView extends RelativeLayout {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An exact positive width wins; otherwise an exact positive height, or any height not
        // larger than the width, is used. With width at most 300 and height at most 500, the else
        // branch gives 300.
        if (  widthMode == MeasureSpec.EXACTLY && widthSize > 0   ) {
            size = widthSize;
        } else if (  heightMode == MeasureSpec.EXACTLY && heightSize > 0 ||   widthSize >= heightSize  ) {
            size = heightSize;
        } else {
            size = widthSize;
        }
        int finalMeasureSpec;
        if (getParent() instanceof GridLayout) {
            // With an exact width of 900 in a 3-column grid, the view measures 300 by 300.
            finalMeasureSpec = MeasureSpec.makeMeasureSpec(size / ((GridLayout)getParent()).getColumnCount(), MeasureSpec.EXACTLY);
        } else {
            finalMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        super.onMeasure(finalMeasureSpec, finalMeasureSpec);
    }
}
