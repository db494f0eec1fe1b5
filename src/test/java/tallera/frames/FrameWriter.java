package tallera.frames;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: writes a hub packet ("jU0A00" line) of one logger, laid out as DataPacket reads it.
 */
public class FrameWriter {
    private final int type;
    private final long loggerNo;
    private final Map<String, Long> values = new HashMap<>();
    private boolean empty;

    public FrameWriter(int type, long loggerNo) {
        this.type = type;
        this.loggerNo = loggerNo;
    }

    public FrameWriter set(String element, long value) {
        values.put(element, value);
        return this;
    }

    /**
     * A packet with the header only: no reading.
     */
    public FrameWriter empty() {
        empty = true;
        return this;
    }

    public String packet(int rssi) {
        Frame.Pair[] table = DataPacket.tableOf(type);
        int bits = 0;
        for (Frame.Pair p : table) bits += p.bitsNo;
        int dataBytes = empty ? 0 : (bits + 7) / 8;
        byte[] b = new byte[13 + dataBytes + 2];
        put(b, 0, 16, type);
        put(b, 32, 8, dataBytes + 10);
        put(b, 40, 32, loggerNo);
        int pos = 13 * 8;
        for (Frame.Pair p : table) {
            Long v = values.get(p.elementName);
            if (v != null && !empty) put(b, pos, p.bitsNo, v);
            pos += p.bitsNo;
        }
        b[13 + dataBytes] = (byte) rssi;
        b[14 + dataBytes] = 0x30;
        StringBuilder sb = new StringBuilder(String.format("jU0A00%02X", b.length));
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static void put(byte[] b, int bitPos, int bits, long v) {
        for (int i = 0; i < bits; i++) {
            if (((v >> i) & 1) != 0) b[(bitPos + i) / 8] |= 1 << ((bitPos + i) % 8);
        }
    }
}
