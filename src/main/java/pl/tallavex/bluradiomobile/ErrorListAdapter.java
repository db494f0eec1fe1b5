/*
 * Lists temperature error periods, one row each with start and end time and a red too-high or blue
 * too-low label; tapping a row opens a details dialog. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. Its click handler looks the period up by position in the same
 * list given to the parent adapter. The dialog derives the duration from the two measurement
 * timestamps and the gap between the extreme temperature and the device limit.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ErrorListAdapter extends ArrayAdapter<tempErrorPeriod>{
    private ArrayList<tempErrorPeriod> errorPeriods;
    /**
     * Uses the default locale and time zone for day and month names and clock time.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
    private SimpleDateFormat durationFormat=new SimpleDateFormat("HH:mm:ss");
    private Context context;
    public ErrorListAdapter(Context context,ArrayList<tempErrorPeriod> errors){
        // Resource id 0 is passed because getView inflates errors_list_view_item itself.
        super(context, 0,errors);
        errorPeriods=errors;
        this.context=context;
    }
    /**
     * Caches the three text views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView dateFrom;
        TextView dateTo;
        TextView toHighToLow;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        tempErrorPeriod period=getItem(position);
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(getContext());
            convertView=inflater.inflate(R.layout.errors_list_view_item,parent,false);
            viewHolder.dateFrom=convertView.findViewById(R.id.dateFromError);
            viewHolder.dateTo=convertView.findViewById(R.id.dateToError);
            viewHolder.toHighToLow=convertView.findViewById(R.id.toHighToLowTextView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Timestamps are passed as numbers, which the formatter treats as milliseconds since the
        // epoch.
        viewHolder.dateFrom.setText(simpleDateFormat.format(period.getStartMeasurement().getTime()));
        viewHolder.dateTo.setText(simpleDateFormat.format(period.getEndMeasurement().getTime()));
        if(period.isToHigh()){
            viewHolder.toHighToLow.setText("Too high temperature");
            // ARGB colours: opaque red here, opaque blue for too low.
            viewHolder.toHighToLow.setTextColor(0xffff0000);
        }else{
            viewHolder.toHighToLow.setText("Too Low temperature");
            viewHolder.toHighToLow.setTextColor(0xff0000ff);
        }
        // The listener is set again on every bind, so a recycled row opens the period at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempErrorPeriod period=errorPeriods.get(position);
                showDetailsAlert(period);
            }
        });

        return convertView;
    }

    private void showDetailsAlert(tempErrorPeriod period){
        Drawable d=context.getResources().getDrawable(R.drawable.alert);
        String temp=null;
        float difference=0.0f;
        if(period.isToHigh())
        {
            temp="MAX TEMP: ";
            // Device limits are in tenths of a degree, so dividing by 10.0 converts them: a limit
            // of 255 is 25.5, and a peak of 27.0 gives a difference of 1.5.
            difference=(float)Math.abs(period.getMaxMinTemp()-period.getEndMeasurement().getDevice().getMaxTemp().shortValue()/10.0);
        }
        else
        {
            temp="MIN TEMP: ";
            difference=(float)Math.abs(period.getMaxMinTemp()-period.getEndMeasurement().getDevice().getMinTemp().shortValue()/10.0);
        }
        // Elapsed milliseconds, split below into hours, minutes and seconds.
        long timeInterval = period.getEndMeasurement().getTime()-period.getStartMeasurement().getTime();
        String duration;
        // For 3,725,000 ms this gives 1 h, 2 m and 5 s; hours do not wrap, so a 26 hour period
        // shows 26h.
        int hours=(int)(timeInterval/(1000*60*60));
        int minutes=(int)(timeInterval/(1000*60)%60);
        int seconds=(int)(timeInterval/1000)%60;
        duration=hours+"h, "+minutes+"m, "+seconds+"s";
        new AlertDialog.Builder(context)
                .setTitle("Details")
                .setIcon(d)
                .setMessage( "FROM: "+simpleDateFormat.format(period.getStartMeasurement().getTime())
                        +"\n\n"+"TO: "+simpleDateFormat.format(period.getEndMeasurement().getTime())
                        +"\n\n"+temp+period.getMaxMinTemp()+" \u2103 "
                        +"\n\n"+"DURATION: "+duration
                        +"\n\n"+"MAXIMUM DIFFERENCE FROM THE SET TEMPERATURE LIMIT: "+difference+" \u2103 ")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }
}
