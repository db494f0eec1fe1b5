/*
 * Checks that Frame.main prints each record of a binary file. Two records are written to a fixed
 * path and standard output is captured while the dump runs. The captured text must then contain
 * the fields of both records.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import tallera.frames.Frame;

public class FrameDumpTest {

    @Test
    public void dumpPrintsEachRecordOfTheFile() throws Exception {
        // two records of the water meter table: NDB (the count of bytes after it), IDD (little-endian),
        // FRT and the counters
        byte[] first = {26, 0x78, 0x56, 0x34, 0x12, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] second = first.clone();
        // The second record differs only in the lowest IDD byte, so its IDD is one higher:
        // 305419897.
        second[1] = 0x79;
        File file = new File("c:\\out_1329238148702.dat");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(first);
        bytes.write(second);
        Files.write(file.toPath(), bytes.toByteArray());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // In the finally block the output is restored and the file deleted, even if the dump
            // throws.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            Frame.main(new String[0]);
        } finally {
            System.setOut(out);
            file.delete();
        }
        String text = printed.toString("UTF-8");
        // The bytes 78 56 34 12, read little-endian, give 0x12345678, which is 305419896.
        assertTrue(text, text.contains("NDB:\t26\nIDD:\t305419896\nFRT:\t1\nSTAN_LICZ_MECH:\t2\n"));
        assertTrue(text, text.contains("IDD:\t305419897\n"));
        // Two "RSSI:" markers split the text into three parts, one marker for each record.
        assertTrue(text, text.split("RSSI:").length == 3);
    }
}
