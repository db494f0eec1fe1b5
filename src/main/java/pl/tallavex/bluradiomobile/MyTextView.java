/*
 * TextView that applies a Montserrat face from the app assets, chosen by the android:textStyle
 * value given in XML. Views built in code with no attributes keep the default typeface.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView using the Montserrat font, SemiBold for bold text style and ExtraLight otherwise.
 */
public class MyTextView extends TextView {

   public MyTextView(Context context) {
      super(context);
   }
   public MyTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      font(attrs);
   }
   public MyTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      font(attrs);
   }
   public MyTextView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      font(attrs);
   }
   private void font(AttributeSet attrs){
      try {
         if (attrs!=null) {
            // Reads the raw integer of android:textStyle and falls back to Typeface.NORMAL when
            // the attribute is absent.
            int typeStyle=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
            // The combined style bold|italic is Typeface.BOLD_ITALIC, so it gets ExtraLight.
            if (typeStyle==Typeface.BOLD) {
               Typeface customFont=Typeface.createFromAsset(getContext().getAssets(),"fonts/montserrat/Montserrat-SemiBold.otf");
               setTypeface(customFont,typeStyle);
            }else {
               Typeface customFont=Typeface.createFromAsset(getContext().getAssets(),"fonts/montserrat/Montserrat-ExtraLight.otf");
               setTypeface(customFont,typeStyle);
            }
         }

      }catch (Exception e){
         // Any failure, such as a missing asset, is only logged, and the view keeps the typeface
         // it already had.
         Log.e(MyTextView.class.getSimpleName(),e.getMessage());
      }
   }
}
