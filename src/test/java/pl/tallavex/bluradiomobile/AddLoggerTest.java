/*
 * Exercises the add-logger screen in two ways: reached from a hub reading, and opened to edit a
 * logger already stored. The first test posts a reading and confirms the long-click dialog on its
 * tile. It then opens the screen with the intent the dashboard started for a result, saves, and
 * hands the result back so the dashboard redraws its tiles. The second test stores a logger
 * directly, then checks that a limit that is not a number is refused and that an empty limit is
 * saved.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renbeTro.Device;
import start.Host;
import tallera.frames.DataPacket;
import tallera.frames.FrameWriter;

public class AddLoggerTest extends AppTestBase {

    @Test
    public void loggerAddedFromItsTileIsStoredAndShownInMyLoggers() throws Exception {
        startMain();
        // A reading from logger 00A1B2C3 makes the dashboard add a tile for it to the all-loggers
        // grid, which the long click below relies on.
        fromHub(new FrameWriter(DataPacket.TEMP_HUMIDITY, 0x00A1B2C3L).set("TIME", 1797494400L)
                .set("TEMPERATURE1", 215).packet(150));
        MainActivity.gridAllLoggers.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dashboard time to start the add screen once the dialog's positive button is
        // pressed.
        Host.pass(50);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Opening with the very intent the dashboard started keeps its extras, so the screen shows
        // the logger's id with a leading '#'.
        AddLoggerActivity add = open(AddLoggerActivity.class, request);
        assertEquals("#00A1B2C3", text(add, R.id.addLoggerId));

        type(add, R.id.loggerName, "Fridge");
        type(add, R.id.minTemp, "-5");
        type(add, R.id.maxTemp, "25.5");
        ((CheckBox) add.findViewById(R.id.humidity)).setChecked(true);
        click(add, R.id.saveLogger);

        assertTrue(add.isFinishing());
        Device stored = db.getDeviceDao().queryForId("00A1B2C3");
        assertEquals("Fridge", stored.getName());
        // Limits are kept in tenths of a degree: "-5" is stored as -50 and "25.5" as 255.
        assertEquals(-50, (short) stored.getMinTemp());
        assertEquals(255, (short) stored.getMaxTemp());
        assertTrue(stored.isHumidity());
        // The dashboard's tiles show the new name and limits only after the result is handed back
        // to it.
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        String tile = Host.texts(MainActivity.gridMyLoggers.getChildAt(0));
        assertTrue(tile, tile.contains("#00A1B2C3 | Fridge") && tile.contains("-5.0°C | 25.5°C"));
        String allTile = Host.texts(MainActivity.gridAllLoggers.getChildAt(0));
        assertTrue(allTile, allTile.contains("Fridge") && allTile.contains("25.5°C"));
    }

    @Test
    public void editShowsTheStoredValuesAndAnEmptyLimitIsNoLimit() throws Exception {
        startMain();
        Device fridge = new Device("00A1B2C3");
        fridge.setName("Fridge");
        fridge.setMinTemp((short) -50);
        fridge.setMaxTemp((short) 80);
        db.getDeviceDao().create(fridge);
        AddLoggerActivity edit = open(AddLoggerActivity.class, new Intent().putExtra("loggerId", "00A1B2C3"));
        assertEquals("Fridge", text(edit, R.id.loggerName));
        // Stored tenths come back as degrees with one decimal: -50 shows as "-5.0" and 80 as
        // "8.0".
        assertEquals("-5.0", text(edit, R.id.minTemp));
        assertEquals("8.0", text(edit, R.id.maxTemp));

        type(edit, R.id.maxTemp, "eight");
        click(edit, R.id.saveLogger);
        // A limit that does not parse leaves the screen open and shows a toast instead of saving.
        assertEquals("A temperature limit is not a number", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.maxTemp, "");
        click(edit, R.id.saveLogger);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // An empty field clears only that limit to null; the minimum keeps its stored -50.
        assertNull(db.getDeviceDao().queryForId("00A1B2C3").getMaxTemp());
        assertEquals(-50, (short) db.getDeviceDao().queryForId("00A1B2C3").getMinTemp());
    }
}
