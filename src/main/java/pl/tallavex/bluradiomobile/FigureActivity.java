/*
 * Shows one logger's stored measurements as a temperature graph with optional humidity, dashed
 * limit lines and red points for readings outside the limits. onCreate loads every measurement for
 * the logger into results once. showFigure draws a given list and rebuilds the breach data that
 * showTempErrorsNumber and the details button read. The calendar menu redraws a single day through
 * onDateSet, and the back item redraws the full list. Each redraw removes the old series first,
 * then calls showFigure, then updates the text views.
 */
package pl.tallavex.bluradiomobile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import renbeTro.Device;
import renbeTro.Measurements;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FigureActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private GraphView graph;
    /**
     * Both series are rebuilt by each showFigure call; seriesHumidity is kept so the next redraw
     * can detach it from the second scale.
     */
    private LineGraphSeries<DataPoint> seriesTemp;
    private LineGraphSeries<DataPoint> seriesHumidity;
    /**
     * Taken from the launching intent's "loggerId" extra and matched against device_id in the
     * query.
     */
    String loggerId;
    private TextView minMaxLogger;
    private TextView minMaxMeasurement;
    private TextView tempErrorNumber;
    /**
     * Lowest and highest temperature of the list last passed to showMinMaxMeasurement; reset to
     * these starting values on each call.
     */
    double minMeasurementTemp = 1000;
    double maxMeasurementTemp = -1000;
    /**
     * Every measurement of the logger, loaded once in onCreate; the day view filters it and the
     * back item redraws it.
     */
    private List<Measurements> results;
    /**
     * Readings outside the limits found by the last showFigure run, replaced by a new list on each
     * run.
     */
    private List<Measurements> graphTempErrors;
    /**
     * Device of the first measurement; stays null when the logger has none, which turns off the
     * limit lines and the logger-limits text.
     */
    private Device device;
    /**
     * Set in onCreateOptionsMenu and made visible only while a single day is displayed.
     */
    private MenuItem backToAllItem;
    private Button showErrorsDetails;
    /**
     * Holds both too-high and too-low periods from the last showFigure run, told apart by the
     * boolean passed to tempErrorPeriod; it is created at the first breach, so it can be null.
     */
    private ArrayList<tempErrorPeriod> tempsToHighPeriods;
    /**
     * Extra key under which the period list is handed to ErrorDetailsActivity.
     */
    public final static String INTENT_TEMPS_TO_HIGH_LIST = "intentTempsToHighList";
    public final static String INTENT_TEMPS_TO_LOW_LIST = "intentTempsToLowist";


    /**
     * Loads the data, draws it and fills the three text views; showFigure must run before
     * showTempErrorsNumber, which reads the error list and periods that showFigure builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_figure);
        minMaxLogger = findViewById(R.id.minMaxLogger);
        minMaxMeasurement = findViewById(R.id.minMaxMeasurements);
        tempErrorNumber = findViewById(R.id.howManyTempErrors);
        showErrorsDetails = findViewById(R.id.errorsDetails);
        showErrorsDetails.setBackgroundColor(getResources().getColor(R.color.blulogBlue));
        graph = findViewById(R.id.tempGraph);
        Intent intent = getIntent();
        loggerId = intent.getStringExtra("loggerId");

        // getMeasurements also fills results and device, which the next three calls read.
        showFigure(getMeasurements(loggerId));
        showMinMaxMeasurement(results);
        showMinMaxLogger();
        showTempErrorsNumber();

        // The field is read at click time, so the details screen gets the periods of whatever view
        // is drawn now.
        showErrorsDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ErrorDetailsActivity.class);
                // This one list carries both too-high and too-low periods.
                intent.putParcelableArrayListExtra(INTENT_TEMPS_TO_HIGH_LIST, tempsToHighPeriods);
                startActivity(intent);
            }
        });

        setTitle("All measurements");
    }


    /**
     * Keeps a reference to the back item so the day view can show and hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.figure_activity_menu, menu);
        backToAllItem = menu.findItem(R.id.backToAllMeasurements);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The calendar item opens a date picker whose answer arrives in onDateSet; the back item
     * redraws the full list from memory.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();
       switch (id) {
           case R.id.calendar: {
               final Calendar c = Calendar.getInstance();
               // The picker opens on today, and the max date stops future days from being chosen.
               DatePickerDialog dialog = new DatePickerDialog(this,
                       this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                dialog.getDatePicker().setMaxDate(new Date().getTime());
               dialog.show();
               break;
           }
           case R.id.backToAllMeasurements: {
               // drop the series of the chosen day before drawing all measurements again
               graph.removeAllSeries();
               if (!seriesHumidity.isEmpty()) {
                   graph.getSecondScale().removeSeries(seriesHumidity);
               }
               // results still holds every measurement, so no new query is needed; setGraph inside
               // showFigure hides the time labels that the day view turned on.
               showFigure(results);
               showMinMaxMeasurement(results);
               showMinMaxLogger();
               showTempErrorsNumber();
               backToAllItem.setVisible(false);
               setTitle("All measurements");
               break;
           }
       }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Queries every Measurements row whose device_id equals the given id and stores the rows in
     * results; on SQLException the error is printed and the empty list made above is kept and
     * returned.
     */
    private List<Measurements> getMeasurements(String selectedLoggerId) {
        results = new ArrayList<>();
        RuntimeExceptionDao<Measurements,String> measurementsDao = MainActivity.getDbHelper().getMeasurementsRunTimeDao();

        try {
            results = measurementsDao.queryBuilder().where().eq("device_id", selectedLoggerId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //get device object - stored in each measurements; without measurements it stays null
        if (!results.isEmpty()) device = results.get(0).getDevice();
        return results;
    }


    /**
     * Keeps the readings of results that fall on the chosen calendar day, comparing year, month
     * and day in the default time zone. The list is created only inside the loop, so it returns
     * null when results is empty. For example, choosing 3 March keeps a reading at 23:59 on 3
     * March and drops one at 00:00 on 4 March.
     */
    private List<Measurements> getMeasurementsFromDay(Calendar chosenDate) {
        List<Measurements> dayMeasurements = null;
        Calendar resultsCalendar = Calendar.getInstance();
        for (Measurements measurement : results) {
            if (dayMeasurements == null) {
                dayMeasurements = new ArrayList<>();
            }
            // One calendar is reused and reset to each reading's millisecond time.
            resultsCalendar.setTimeInMillis(measurement.getTime());
            if (resultsCalendar.get(Calendar.YEAR) == chosenDate.get(Calendar.YEAR)
                    && resultsCalendar.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH)
                    && resultsCalendar.get(Calendar.DATE) == chosenDate.get(Calendar.DATE)) {
                dayMeasurements.add(measurement);
            }
        }
        return dayMeasurements;
    }




    /**
     * Builds and attaches the temperature, humidity, breach and limit series for the given list,
     * and rebuilds the breach periods and error list. Limits are stored in tenths, so a maxTemp of
     * 250 means 25.0℃. With that limit, readings 24, 26, 27 and 24 open a too-high period at 26
     * and raise its peak to 27. The final 24 closes the period as its end measurement. The result
     * is one period and two error points.
     */
    private void showFigure(List<Measurements> measurements) {
        double temp;
        // True while no too-high period is open. A period opens at the first reading above the
        // limit and is closed by the next reading that is not above it, which becomes its end
        // measurement, or else by the last reading.
        boolean tooHighEnded = true;
        // Same rule as tooHighEnded, for readings below the lower limit.
        boolean tooLowEnded = true;
        Measurements tempErrorPeriodStarterMeasurementToHigh = null;
        Measurements tempErrorPeriodStarterMeasurementToLow = null;
        // Peak trackers are reset at each period start; these starting values are replaced by the
        // first breach of the period.
        double theHighestTempErrorInPeriod = -1000;
        double theLowestTempErrorInPeriod = 1000;
        // Emptied so periods from the previous view do not carry over; it stays null if no breach
        // has been seen yet.
        if (tempsToHighPeriods != null) {
            tempsToHighPeriods.clear();
        }
        graphTempErrors = new ArrayList<>();

        List<Long> times = new ArrayList<>();
        // X values are epoch milliseconds and are formatted as hour and minute.
        final java.text.SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        seriesTemp = new LineGraphSeries<>();
        seriesHumidity = new LineGraphSeries<>();
        LineGraphSeries<DataPoint> maxTempSeries = new LineGraphSeries<>();
        LineGraphSeries<DataPoint> minTempSeries = new LineGraphSeries<>();
        PointsGraphSeries<DataPoint> errorsSeries = new PointsGraphSeries<>();


        for (Measurements meas : measurements) {
            // Readings without a temperature, or whose device has no max limit, skip all breach
            // checks.
            if (meas.getTemperature() != null && meas.getDevice().getMaxTemp() != null) {
                temp = meas.getTemperature();
                // The comparison is strict, so a reading equal to the limit is not a breach.
                if (temp > ((double) meas.getDevice().getMaxTemp().shortValue() / 10)) {
                    // Only the first reading of a run starts a period and resets its peak.
                    if (tooHighEnded) {
                        if (tempsToHighPeriods == null) {
                            tempsToHighPeriods = new ArrayList<>();
                        }
                        tempErrorPeriodStarterMeasurementToHigh = meas;
                        theHighestTempErrorInPeriod = -1000;
                    }
                    //get the highest temp error in period
                    if (meas.getTemperature() >= theHighestTempErrorInPeriod) {
                        theHighestTempErrorInPeriod = meas.getTemperature();
                    }

                    // Added once per breach, so this list's size is the count shown in
                    // showTempErrorsNumber.
                    graphTempErrors.add(meas);
                    // The cap is the list size, so no appended point is dropped.
                    errorsSeries.appendData(new DataPoint(meas.getTime(), meas.getTemperature()), true, measurements.size());
                    tooHighEnded = false;
                } else if (tempsToHighPeriods != null && !tooHighEnded) {
                    tempsToHighPeriods.add(new tempErrorPeriod(tempErrorPeriodStarterMeasurementToHigh, meas, theHighestTempErrorInPeriod, true));
                    tooHighEnded = true;
                }

                // Runs only inside the max-limit check above, so low tracking needs both limits; a
                // null min limit skips it.
                if (meas.getDevice().getMinTemp() != null && temp < ((double) meas.getDevice().getMinTemp().shortValue() / 10)) {
                    if (tooLowEnded) {
                        // Low periods go into the same list as high ones.
                        if (tempsToHighPeriods == null) {
                            tempsToHighPeriods = new ArrayList<>();
                        }
                        tempErrorPeriodStarterMeasurementToLow = meas;
                        theLowestTempErrorInPeriod = 1000;
                    }
                    //get the lowest temp error in period
                    if (meas.getTemperature() <= theLowestTempErrorInPeriod) {
                        theLowestTempErrorInPeriod = meas.getTemperature();
                    }

                    graphTempErrors.add(meas);
                    errorsSeries.appendData(new DataPoint(meas.getTime(), meas.getTemperature()), true, measurements.size());
                    tooLowEnded = false;
                } else if (tempsToHighPeriods != null && !tooLowEnded) {
                    // false marks the period as too low.
                    tempsToHighPeriods.add(new tempErrorPeriod(tempErrorPeriodStarterMeasurementToLow, meas, theLowestTempErrorInPeriod, false));
                    tooLowEnded = true;
                }
            }
            // Every reading, breach or not, goes into the time list and the temperature line.
            times.add(meas.getTime());
            seriesTemp.appendData(new DataPoint(meas.getTime(), meas.getTemperature()), true, measurements.size());
            // A humidity of null or 0 is left out; stored tenths are divided by 10, so 455 plots
            // as 45.5%.
            if (meas.getHumidity() != null && meas.getHumidity() != 0) {
                seriesHumidity.appendData(new DataPoint(meas.getTime(), ((double)meas.getHumidity() / 10)), true, measurements.size());
            }
        }
        // A breach still open at the last reading ends with it.
        if (!tooHighEnded) tempsToHighPeriods.add(new tempErrorPeriod(tempErrorPeriodStarterMeasurementToHigh, measurements.get(measurements.size() - 1), theHighestTempErrorInPeriod, true));
        if (!tooLowEnded) tempsToHighPeriods.add(new tempErrorPeriod(tempErrorPeriodStarterMeasurementToLow, measurements.get(measurements.size() - 1), theLowestTempErrorInPeriod, false));

        // Limit lines need both limits. Each line is two points, at the earliest and latest time,
        // forming a horizontal line across the plotted span.
        if (device != null && device.getMaxTemp() != null && device.getMinTemp() != null) {
            maxTempSeries.appendData(new DataPoint(Collections.min(times), ((double) device.getMaxTemp().shortValue() / 10)), true, 24);
            maxTempSeries.appendData(new DataPoint(Collections.max(times), ((double) device.getMaxTemp().shortValue() / 10)), true, 24);
            minTempSeries.appendData(new DataPoint(Collections.min(times), ((double) device.getMinTemp().shortValue() / 10)), true, 24);
            minTempSeries.appendData(new DataPoint(Collections.max(times), ((double) device.getMinTemp().shortValue() / 10)), true, 24);
        }

        //time labels on the X axis, temperature labels on the Y axis
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return timeFormat.format(new Date((long)value));
                } else {
                    // Y labels keep the library's number format and add the degree sign.
                    return super.formatLabel(value, isValueX) + "℃";
                }

            }
        });
        // The second scale is set up only when some reading had humidity, so a temperature-only
        // list gets no right-hand axis.
        if (!seriesHumidity.isEmpty()) {
            //humidity labels on the second scale
            graph.getSecondScale().setLabelFormatter(new DefaultLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return timeFormat.format(new Date((long) value));
                    } else {
                        return super.formatLabel(value, isValueX) + "%";
                    }
                }
            });

            graph.getSecondScale().addSeries(seriesHumidity);
            setHumiditySeries(seriesHumidity);
        }
        // The X range is fixed to the first and last reading so the whole list fits on screen.
        if (!times.isEmpty()) {
            //set scope
            graph.getViewport().setMinX(Collections.min(times));
            graph.getViewport().setMaxX(Collections.max(times));
        }

        graph.addSeries(seriesTemp);

        errorsSeries.setColor(Color.RED);
        errorsSeries.setSize(10);

        // Breaches are drawn as red dots at the breaching readings.
        graph.addSeries(errorsSeries);

        maxTempSeries.setColor(Color.RED);
        minTempSeries.setColor(Color.BLUE);
        // The limit series are drawn as paths so the dashed custom paint applies.
        maxTempSeries.setDrawAsPath(true);
        maxTempSeries.setCustomPaint(getMaxLinePaint());
        minTempSeries.setDrawAsPath(true);
        minTempSeries.setCustomPaint(getMinLinePaint());


        // Passes true when there is no humidity, which skips the second-scale setup.
        setGraph(graph, seriesHumidity.isEmpty());
        setTempSeries(seriesTemp);
        graph.addSeries(maxTempSeries);
        graph.addSeries(minTempSeries);
    }

    /**
     * Red dashed stroke, 5 wide, 8 on and 5 off, for the upper limit line.
     */
    private Paint getMaxLinePaint() {
        Paint maxTempSeriesStyle= new Paint();
        maxTempSeriesStyle.setStyle(Paint.Style.STROKE);
        maxTempSeriesStyle.setStrokeWidth(5);
        maxTempSeriesStyle.setPathEffect(new DashPathEffect(new float[]{8, 5}, 0));
        maxTempSeriesStyle.setColor(Color.RED);
        return maxTempSeriesStyle;
    }

    /**
     * Blue version of getMaxLinePaint for the lower limit line.
     */
    private Paint getMinLinePaint() {
        Paint minTempSeriesStyle= new Paint();
        minTempSeriesStyle.setStyle(Paint.Style.STROKE);
        minTempSeriesStyle.setStrokeWidth(5);
        minTempSeriesStyle.setPathEffect(new DashPathEffect(new float[]{8, 5}, 0));
        minTempSeriesStyle.setColor(Color.BLUE);
        return minTempSeriesStyle;
    }

    /**
     * Applies shared axis settings after each redraw. The flag is true when there is no humidity
     * series, so the 0 to 100 range and orange labels go on the second scale only when humidity is
     * shown. Horizontal labels are hidden here, so a caller that wants them must turn them on
     * afterwards, as onDateSet does.
     */
    private void setGraph(GraphView graph, boolean hadToSetHumiditySeries) {
        if (!hadToSetHumiditySeries) {
            graph.getSecondScale().setMinY(0);
            graph.getSecondScale().setMaxY(100);
            graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(getResources().getColor(R.color.blulogOrange));
        }
        // Allows zooming the viewport.
        graph.getViewport().setScalable(true);
        graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.blulogBlue)); //set text blue color
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph.getGridLabelRenderer().setLabelsSpace(20);
    }

    /**
     * Colors the temperature line and opens a detail dialog with the value and full date when a
     * point is tapped.
     */
    private void setTempSeries(LineGraphSeries<DataPoint> seriesTemp) {
        seriesTemp.setColor(getResources().getColor(R.color.blulogBlue));
        seriesTemp.setDrawDataPoints(true);
        seriesTemp.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                java.text.DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                Calendar resultsCalendar = Calendar.getInstance();
                // X holds epoch milliseconds, so casting it back to long restores the reading's
                // time.
                resultsCalendar.setTimeInMillis((long) dataPoint.getX());
                showDetailAlert(dataPoint.getY(), dateFormat.format(resultsCalendar.getTime()), false);
            }
        });
    }

    /**
     * Humidity version of setTempSeries: orange, and the dialog is told the value is humidity.
     */
    private void setHumiditySeries(LineGraphSeries<DataPoint> humiditySeries) {
        humiditySeries.setColor(getResources().getColor(R.color.blulogOrange));
        humiditySeries.setDrawDataPoints(true);
        humiditySeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                java.text.DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                Calendar resultsCalendar = Calendar.getInstance();
                resultsCalendar.setTimeInMillis((long) dataPoint.getX());
                showDetailAlert(dataPoint.getY(), dateFormat.format(resultsCalendar.getTime()), true);
            }
        });
    }


    /**
     * Prints the device limits converted from tenths, so minTemp 20 and maxTemp 80 show as 2.0℃
     * and 8.0℃; with no device the text view is left unchanged.
     */
    private void showMinMaxLogger() {
        if (device != null) {
            if (device.getMaxTemp() != null && device.getMinTemp() != null) {
                minMaxLogger.setText("minimum set temp: " +  ((double) device.getMinTemp().shortValue() / 10) + "℃\n"
                        + "maximum set temp: " +  ((double) device.getMaxTemp().shortValue() / 10) + "℃\n");
            } else {
                minMaxLogger.setText("the minimum and maximum temperatures are not set\n");
            }
        }
    }




    /**
     * Scans the list for its lowest and highest temperature and their times, then prints both. It
     * also sets the graph's top Y bound half a degree above the maximum, so 24.3 gives 24.8.
     * Because the tests use >= and <=, ties pick the later reading. A null or empty list leaves
     * the text and bounds unchanged.
     */
    private void showMinMaxMeasurement(List<Measurements> measurements) {
        if (measurements != null && !measurements.isEmpty()) {
            long minTempTime = 0;
            long maxTempTime = 0;
            minMeasurementTemp = 1000;
            maxMeasurementTemp = -1000;
            for (Measurements m : measurements) {
                if (m.getTemperature() >= maxMeasurementTemp) {
                    maxMeasurementTemp = m.getTemperature();
                    maxTempTime = m.getTime();
                }

                if (m.getTemperature() <= minMeasurementTemp) {
                    minMeasurementTemp = m.getTemperature();
                    minTempTime = m.getTime();
                }
            }
            java.text.DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            Calendar minCal = Calendar.getInstance();
            Calendar maxCal = Calendar.getInstance();
            minCal.setTimeInMillis(minTempTime);
            maxCal.setTimeInMillis(maxTempTime);
            minMaxMeasurement.setText("minimal measurement: \n" + minMeasurementTemp + "℃"
                    + ", \nDate: " + dateFormat.format(minCal.getTime()) + "\n" +
                    "maximum measurement: \n" + maxMeasurementTemp +  "℃, \nDate: " + dateFormat.format(maxCal.getTime()) + "\n");
            // Only the upper Y bound is set here.
            graph.getViewport().setYAxisBoundsManual(true);
            graph.getViewport().setMaxY(maxMeasurementTemp + 0.5);
        }
    }


    /**
     * Shows how many breach points the last showFigure found, and shows the details button only
     * when at least one period was recorded.
     */
    private void showTempErrorsNumber() {
        if (graphTempErrors != null) {
            tempErrorNumber.setText("too high / too low measurements: " + graphTempErrors.size());
            if (tempsToHighPeriods != null) {
                if (tempsToHighPeriods.size() > 0) {
                    showErrorsDetails.setVisibility(View.VISIBLE);
                } else {
                    showErrorsDetails.setVisibility(View.INVISIBLE);
                }
            } else {
                showErrorsDetails.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a dismissable dialog with value, unit and date; the icon is the temperature one
     * unless the point is humidity.
     */
    private void showDetailAlert(double point, String date, boolean isHumidity) {

        Drawable alertIcon = getResources().getDrawable(R.drawable.temp);
        String unit ;
        String temperatureOrHumidity;
        if (isHumidity) {
            unit = "%";
            temperatureOrHumidity ="humidity:";
            alertIcon = getResources().getDrawable(R.drawable.humidity);
        } else {
            unit = "℃";
            temperatureOrHumidity ="temperature:";
        }
        new AlertDialog.Builder(this)
                .setTitle("Details of the measurement" )
                .setIcon(alertIcon)
                .setMessage(temperatureOrHumidity + " " + point + unit + "\n"+ "date: " + date)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Picker callback: redraws the graph with only the chosen day's readings and switches the
     * title and menu to day mode. A day with no readings shows a dialog and leaves the current
     * view as it is.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar chosenDay = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar.MONTH, so it is passed through unchanged; the
        // time fields keep the current time, which the day filter ignores.
        chosenDay.set(year, monthOfYear, dayOfMonth);
        List<Measurements> dayMeasurements = getMeasurementsFromDay(chosenDay);
        if (!dayMeasurements.isEmpty()) {
            graph.removeAllSeries();
            // The previous humidity series is detached from the second scale before showFigure
            // replaces it.
            if (!seriesHumidity.isEmpty()) {
                graph.getSecondScale().removeSeries(seriesHumidity);
            }
            showFigure(dayMeasurements);
            // Must follow showFigure, whose setGraph hides the horizontal labels; the day view
            // shows times.
            graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
            graph.getGridLabelRenderer().setNumHorizontalLabels(3);
            java.text.DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
            setTitle(dateFormat.format(chosenDay.getTime()));
            // Min and max come from the day only, while the logger-limits text stays as it was.
            showMinMaxMeasurement(dayMeasurements);
            showTempErrorsNumber();
            backToAllItem.setVisible(true);

        } else {
            showNoMeasurementsAlertDialog();
        }

    }

    /**
     * Tells the user the chosen day has no readings.
     */
    private void showNoMeasurementsAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("No measurements" )
                .setIcon(R.drawable.notfound)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

}
