/*
 * Checks what reaches the console: the stored frames, a hub status, and a log file the console
 * asks for. Each test first stores the console address, hub number, key, hubFH and two frames,
 * then starts the main screen and waits.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import renbeTro.Frame;
import standin.ConsoleStandIn;
import start.Host;

public class UploadTest extends AppTestBase {

    private ConsoleStandIn console;

    @After
    public void stopConsole() {
        // storedFramesAndKeys creates the console, and each test calls it first.
        console.stop();
    }

    private void storedFramesAndKeys(String key) throws Exception {
        console = new ConsoleStandIn(HUB_ID, HUB_KEY);
        setting("consoleUrl", console.url());
        setting("hubId", HUB_ID);
        setting("hubKey", key);
        setting("hubFH", "000400C8");
        db.getFrameRunTimeDao().create(new Frame("0100AA"));
        db.getFrameRunTimeDao().create(new Frame("0200BB"));
    }

    @Test
    public void framesStatusAndTheRequestedLogReachTheConsole() throws Exception {
        // The stored key is the lower-case form of the one the console holds, and the upload must
        // still go through.
        storedFramesAndKeys(HUB_KEY.toLowerCase());
        console.queueLogUpload("LOG-7");
        db.makeLog("UploadTest", "hello console");
        startMain();

        assertTrue(Host.until(() -> !console.commandStatuses.isEmpty(), 40000));
        assertEquals(Arrays.asList("0100AA", "0200BB"), console.frames);
        // Frames arrive in stored order and afterwards no longer count in getFrameDao.
        assertEquals(0, db.getFrameDao().countOf());
        JSONObject status = console.statuses.get(0);
        assertEquals(HUB_ID, status.getString("hubId"));
        assertEquals(4.0, status.getDouble("firmwareVer"), 0.001);
        assertEquals(2.0, status.getDouble("hardwareVer"), 0.001);
        assertEquals("[LOG-7 DONE]", console.commandStatuses.toString());
        String log = gunzip(console.logFiles.get(0));
        // The log line has the form [n:n];UploadTest;hello console, with the writer and the text
        // separated by semicolons.
        assertTrue(log, log.matches("(?s).*\\[\\d+:\\d+\\];UploadTest;hello console\n.*"));
    }

    @Test
    public void framesStayWhenTheConsoleRefusesTheKey() throws Exception {
        storedFramesAndKeys("FFFF");
        startMain();
        Host.pass(11000);
        assertEquals(0, console.frames.size());
        // With the key refused, nothing reaches the console and both frames stay stored.
        assertEquals(2, db.getFrameDao().countOf());
    }

    private static String gunzip(byte[] gzip) throws Exception {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1; with a non-empty buffer, read never returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
