/*
 * Checks the chart screen for a stored logger: its set limits, its extremes, the count of readings
 * out of range, the breach list with its detail dialog, and picking a day. chartOfAStoredLogger
 * stores six readings ten minutes apart, with a maximum of 25.0 °C and the minimum given. It
 * starts the dashboard before it opens the chart.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import renbeTro.Device;
import renbeTro.Measurements;
import start.Host;

public class ChartTest extends AppTestBase {

    private FigureActivity chartOfAStoredLogger(short lowest) throws Exception {
        Device fridge = new Device("00A1B2C3");
        // Limits are in tenths of a degree, so 250 is 25.0 °C.
        fridge.setMinTemp(lowest);
        fridge.setMaxTemp((short) 250);
        db.getDeviceDao().create(fridge);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 16, 8, 0, 0);
        double[] readings = {20.0, 26.0, 27.0, 22.0, -1.0, 21.0};
        for (double reading : readings) {
            // The time is advanced before each save, so the readings lie ten minutes apart and
            // begin ten minutes after the set time.
            day.add(Calendar.MINUTE, 10);
            db.getMeasurementsDao().create(new Measurements(fridge, day.getTimeInMillis(), null, null, 150, null, reading, null, null));
        }
        startMain();
        return open(FigureActivity.class, new Intent().putExtra("loggerId", "00A1B2C3"));
    }

    private static String dialogText() {
        // Gives the dialog time to show before its whole window is read as text.
        Host.pass(50);
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void chartShowsLimitsExtremesAndBreachesWhoseListOpensTheDetails() throws Exception {
        FigureActivity chart = chartOfAStoredLogger((short) 0);
        assertEquals("minimum set temp: 0.0℃ maximum set temp: 25.0℃", text(chart, R.id.minMaxLogger).trim());
        String extremes = text(chart, R.id.minMaxMeasurements);
        assertTrue(extremes, extremes.startsWith("minimal measurement:  -1.0℃") && extremes.contains("maximum measurement:  27.0℃"));
        // With limits of 0.0 and 25.0 °C, the readings 26.0 and 27.0 are too high and -1.0 is too
        // low, which makes three.
        assertEquals("too high / too low measurements: 3", text(chart, R.id.howManyTempErrors));
        assertTrue(visible(chart, R.id.errorsDetails));

        click(chart, R.id.errorsDetails);
        ErrorDetailsActivity breaches = follow(chart);
        ListView list = breaches.findViewById(R.id.ErrorslistView);
        shadowOf(list).populateItems();
        // The two high readings in a row form one breach and -1.0 forms another, so the list has
        // two entries.
        assertEquals(2, list.getCount());
        assertTrue(Host.texts(list.getChildAt(0)).startsWith("Too high temperature"));
        assertTrue(Host.texts(list.getChildAt(1)).startsWith("Too Low temperature"));
        list.getChildAt(0).performClick();
        String details = dialogText();
        // The high breach peaks at 27.0 °C and lasts 20 minutes, the span from the 26.0 reading to
        // the 22.0 reading that is back in range.
        assertTrue(details, details.contains("MAX TEMP: 27.0") && details.contains("DURATION: 0h, 20m, 0s")
                && details.contains("LIMIT: 2.0"));
    }

    @Test
    public void withOnlyAHighestLimitTheChartCountsItsBreaches() throws Exception {
        // -999 tenths is -99.9 °C, below every reading, so only the two high readings count.
        FigureActivity chart = chartOfAStoredLogger((short) -999);
        assertEquals("too high / too low measurements: 2", text(chart, R.id.howManyTempErrors));
    }

    @Test
    public void aStoredLoggerWithoutReadingsOpensAnEmptyChart() throws Exception {
        db.getDeviceDao().create(new Device("00A1B2C3"));
        startMain();
        FigureActivity chart = open(FigureActivity.class, new Intent().putExtra("loggerId", "00A1B2C3"));
        assertEquals("too high / too low measurements: 0", text(chart, R.id.howManyTempErrors));
        // With no readings the extremes text stays empty instead of showing a value.
        assertEquals("", text(chart, R.id.minMaxMeasurements));
    }

    @Test
    public void aChosenDayShowsItsReadingsOrSaysThereAreNone() throws Exception {
        FigureActivity chart = chartOfAStoredLogger((short) 0);
        // A day with no readings answers with a dialog and leaves the chart as it is.
        chart.onDateSet(null, 2026, Calendar.DECEMBER, 15);
        assertEquals("No measurements | OK", dialogText());

        chart.onDateSet(null, 2026, Calendar.DECEMBER, 16);
        // The day that holds the readings becomes the title, until the menu item brings back the
        // full view.
        assertEquals("Wed, 16 Dec 2026", chart.getTitle().toString());
        shadowOf(chart).clickMenuItem(R.id.backToAllMeasurements);
        assertEquals("All measurements", chart.getTitle().toString());
    }
}
