/*
 * Checks what a tap and a long press do on a tile in the all-loggers grid. A tap copies the
 * logger's number. A long press opens an add dialog for a logger not in the database, and for a
 * stored logger a menu that edits it, charts it, or deletes it together with its measurements and
 * tile. Tiles are found by their tag.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import renbeTro.Device;
import renbeTro.Measurements;
import start.Host;
import tallera.frames.DataPacket;
import tallera.frames.FrameWriter;

public class TileActionsTest extends AppTestBase {

    /**
     * Sends one temperature and humidity packet with 215, i.e. 21.5°C. Returns the tile tagged
     * with the number as eight upper-case hex digits, so 0x00A1B2C3 gives "00A1B2C3", the form of
     * DataPacket.getLoggerNo.
     */
    private View tileOf(long loggerNo) {
        fromHub(new FrameWriter(DataPacket.TEMP_HUMIDITY, loggerNo).set("TIME", 1797494400L)
                .set("TEMPERATURE1", 215).packet(150));
        return MainActivity.gridAllLoggers.findViewWithTag(String.format("%08X", loggerNo));
    }

    @Test
    public void tapCopiesTheLoggersId() {
        startMain();
        tileOf(0x00A1B2C3L).performClick();
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the number without the "#" the tile shows before it.
        assertEquals("00A1B2C3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID is copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnAnUnknownLoggerOffersToAddIt() {
        startMain();
        tileOf(0x00A1B2C3L).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add to \"My loggers\"", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The add screen is looked for only after Host.pass(50), so its start need not fall within
        // the click itself.
        Host.pass(50);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddLoggerActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is started for a result and gets the number as loggerId, the extra
        // AddLoggerActivity reads.
        assertEquals("00A1B2C3", intent.getStringExtra("loggerId"));
    }

    @Test
    public void plugTilesOfferQuickAddOrDeleteTheStoredLogger() throws Exception {
        db.getDeviceDao().create(new Device("0000000B"));
        startMain();
        // Logger 0x0A is unknown and 0x0B is stored, so the same long press leads to the add
        // dialog for one and to the menu for the other.
        fromHub(new FrameWriter(DataPacket.PLUGIN, 0x0A).set("SENS1", 2300).packet(150),
                new FrameWriter(DataPacket.PLUGIN2, 0x0B).set("SENS1", 2300).packet(150));

        MainActivity.gridAllLoggers.findViewWithTag("0000000A").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(50);
        assertEquals("0000000A", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("loggerId"));

        MainActivity.gridAllLoggers.findViewWithTag("0000000B").performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Delete removes the stored device and its tile at once.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
        assertFalse(db.getDeviceDao().idExists("0000000B"));
        assertEquals(null, MainActivity.gridAllLoggers.findViewWithTag("0000000B"));
    }

    @Test
    public void storedLoggersMenuEditsChartsAndDeletes() throws Exception {
        db.getDeviceDao().create(new Device("00A1B2C3"));
        startMain();
        View tile = tileOf(0x00A1B2C3L);
        // The stored logger's packet was written as one measurement row.
        assertEquals(1, db.getMeasurementsDao().countOf());

        tile.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals("Edit", menu.getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_edit));
        // Edit starts a screen for a result with the number as loggerId; Figure starts
        // FigureActivity with a plain start.
        assertEquals("00A1B2C3", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("loggerId"));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_figure));
        assertEquals(FigureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.menu_delete));
        assertFalse(db.getDeviceDao().idExists("00A1B2C3"));
        // Delete also removes the logger's measurements, so the count drops from 1 to 0.
        assertEquals(0, db.getMeasurementsDao().countOf());
        assertEquals(null, MainActivity.gridAllLoggers.findViewWithTag("00A1B2C3"));
    }
}
