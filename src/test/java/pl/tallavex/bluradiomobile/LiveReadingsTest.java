/*
 * Feeds hub text into the running main screen and checks what the logger grids show, what is
 * stored, and when the alarm look and sound start. Packets come from a file of frames or from
 * FrameWriter, and fromHub or a posted BluetoothMessageEvent delivers them. Each test starts the
 * main screen first, so that its grids exist before the replies arrive.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import renbeTro.Device;
import renbeTro.Measurements;
import start.Host;
import tallera.frames.DataPacket;
import tallera.frames.FrameWriter;

public class LiveReadingsTest extends AppTestBase {

    /**
     * Text of the tile at index in the all-loggers grid, as Host.texts gives it. Tiles follow the
     * order in which their loggers first reported, as loggers 5 and 6 show in the last test.
     */
    private static String tile(int index) {
        return Host.texts(MainActivity.gridAllLoggers.getChildAt(index));
    }

    @Test
    public void everyKindOfLoggerGetsItsTile() throws Exception {
        startMain();
        List<String> frames = Files.readAllLines(Paths.get("stubs/hub-frames.txt"));
        fromHub(frames.toArray(new String[0]));

        // Fifteen tiles, as many as DataPacket has kinds of logger; tiles 6, 7 and 10 are only
        // counted.
        assertEquals(15, MainActivity.gridAllLoggers.getChildCount());
        assertTrue(tile(0), tile(0).startsWith("#00A1B2C3 | 23.1°C"));
        assertTrue(tile(1), tile(1).contains("1.0°C | 2.0°C | 3.0°C | 4.0°C"));
        assertTrue(tile(2), tile(2).contains("-5.0°C | 0.0°C | 5.5°C | 10.0°C | 15.0°C | 20.0°C"));
        assertTrue(tile(3), tile(3).contains("19.8°C | Otwarte w lewo | Jasno"));
        assertTrue(tile(4), tile(4).contains("Złapana"));
        assertTrue(tile(5), tile(5).contains("4.0°C | -18.0°C | Transmitter 1: ON | Transmitter 2: OFF"));
        assertTrue(tile(8), tile(8).contains("4.5°C | 4.0°C | 1.0°C"));
        assertTrue(tile(9), tile(9).contains("230.0 V"));
        assertTrue(tile(11), tile(11).contains("~229.8V | ~5.3A | 25.0°C"));
        assertTrue(tile(12), tile(12).contains("230.1V | 229.9V | 0.0V | 21.0°C"));
        assertTrue(tile(13), tile(13).contains("OFF | ON"));
        assertTrue(tile(14), tile(14).contains("21.5°C | Jasno"));
    }

    @Test
    public void storedLoggerIsMeasuredAndItsBreachColoursTheTileAndSounds() throws Exception {
        // The stored limits are in tenths of a degree, so 0 to 250 is 0.0 to 25.0°C and the 262
        // sent below, 26.2°C, lies above the maximum.
        Device fridge = new Device("00A1B2C3");
        fridge.setMaxTemp((short) 250);
        fridge.setMinTemp((short) 0);
        fridge.setHumidity(true);
        db.getDeviceDao().create(fridge);
        startMain();

        // TIME counts seconds since 1970, so the stored time is 1797494400 × 1000 ms. For this
        // kind TEMPERATURE2 is the humidity in tenths of a percent: 470 shows as 47.0% and is
        // stored raw.
        fromHub(new FrameWriter(DataPacket.TEMP_HUMIDITY, 0x00A1B2C3L).set("TIME", 1797494400L)
                .set("TEMPERATURE1", 262).set("TEMPERATURE2", 470).packet(150));

        String tile = Host.texts(MainActivity.gridMyLoggers.getChildAt(0));
        assertTrue(tile, tile.contains("26.2°C | 47.0%"));
        View face = ((ViewGroup) MainActivity.gridMyLoggers.getChildAt(0)).getChildAt(0);
        // The breach gives the tile face the gradient_love_kiss background and starts
        // GridView.maxExceptionPlayer.
        assertEquals(R.drawable.gradient_love_kiss, shadowOf(face.getBackground()).getCreatedFromResId());
        assertTrue(GridView.maxExceptionPlayer.isPlaying());
        List<Measurements> rows = db.getMeasurementsDao().queryForAll();
        assertEquals(1, rows.size());
        assertEquals(26.2, rows.get(0).getTemperature(), 0.001);
        assertEquals(470, (int) rows.get(0).getHumidity());
        assertEquals(1797494400000L, (long) rows.get(0).getTime());
    }

    @Test
    public void aLeakAtTheSecondWaterProbeAloneRaisesTheAlarm() {
        startMain();
        // Only the second probe differs, reading 1000 against the first's 2000, and that alone
        // must colour the tile and sound the alarm.
        fromHub(new FrameWriter(DataPacket.WAVE2, 8).set("SENS1", 2000).set("SENS2", 1000).packet(150));
        View face = ((ViewGroup) MainActivity.gridAllLoggers.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.gradient_love_kiss, shadowOf(face.getBackground()).getCreatedFromResId());
        assertTrue(GridView.maxExceptionPlayer.isPlaying());
    }

    @Test
    public void repliesAreTakenLineByLineHoweverTheyArrive() {
        startMain();
        String packet = new FrameWriter(DataPacket.MOUSE_TRAP, 5).set("TEMPERATURE1", 2).packet(150);
        String empty = new FrameWriter(DataPacket.MOUSE_TRAP, 6).empty().packet(100);
        // The first 20 characters are not a whole line, so no tile may appear yet. The hub's text
        // is taken in whatever pieces it arrives.
        EventBus().post(new BluetoothMessageEvent(packet.substring(0, 20)));
        assertEquals(0, MainActivity.gridAllLoggers.getChildCount());
        // The rest completes the first line, and lines end in CRLF. The last line is a hub reply
        // carrying HUB_ID, which must end up as the hubId setting.
        EventBus().post(new BluetoothMessageEvent(packet.substring(20) + "\r\n" + empty + "\r\nbT0104" + HUB_ID + "\r\n"));

        assertEquals(2, MainActivity.gridAllLoggers.getChildCount());
        assertTrue(tile(0), tile(0).contains("Martwa"));
        // The empty packet has no data bytes and so no reading, which leaves only the number and
        // the signal; RSSI 100, halved and negated, is -50 dBm.
        assertEquals("#00000006 | -50.0dBm", tile(1));
        assertEquals(HUB_ID, setting("hubId"));
    }

    private static org.greenrobot.eventbus.EventBus EventBus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
