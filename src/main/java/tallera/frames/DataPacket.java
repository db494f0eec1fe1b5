package tallera.frames;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One logger packet as the hub forwards it, decoded with the frame tables of {@link Frame}.
 * <p>
 * The frame bytes, each field read least significant bit first as {@link Frame#getWord} reads it:
 * <ul>
 * <li>the header, {@link Frame#headerFrameLogger}: APPID (16 bits, the logger's kind, one of the
 * codes below), FILLER1 (16), LEN (8, the count of the bytes after LEN), IDD (32, the logger's
 * number) and INFB (32, flags);</li>
 * <li>LEN - 10 data bytes, laid out by the kind's table ({@link #tableOf});</li>
 * <li>RSSI and LQI, one byte each.</li>
 * </ul>
 * A packet without data bytes carries no reading, and its measurement time is null. A data table
 * whose TIME has no bits is stamped with the time it is decoded; a 32-bit TIME counts seconds
 * since 1970. TEMPERATUREn are signed tenths of a degree, SENSn and LIGHTn unsigned. The
 * temperature and humidity logger sends its humidity, in tenths of a percent, in its second
 * temperature; other kinds give a humidity of 0, which the chart takes for no reading.
 */
public class DataPacket {

    public static final int TEMP_HUMIDITY = 1, FOUR_PROBES = 2, SIX_PROBES = 3, HANDLE = 4,
            MOUSE_TRAP = 5, DK = 6, WAVE = 7, WAVE2 = 8, HYSTERESIS = 9, PLUGIN = 10, PLUGIN2 = 11,
            PLUGIN3 = 12, THREE_PHASE = 13, CONTACT = 14, LIGHT = 15;

    private static final int HEADER_BYTES = 13;

    private final int type;
    private final String loggerNo;
    private final int rssi;
    private Date measurementTimeEnd;
    private int[] temperatures = new int[0];
    private int[] humidities = new int[0];
    private int[] lights = new int[0];
    private int[] sensors = new int[0];
    private Integer partition;
    private boolean transmiter1Active;
    private boolean transmiter2Active;

    public DataPacket(byte[] bytes) {
        Frame header = new Frame(bytes, 0, HEADER_BYTES);
        type = header.getHeaderElement(Frame.headerFrameLogger, "APPID");
        loggerNo = String.format("%08X", header.getHeaderElement(Frame.headerFrameLogger, "IDD"));
        int dataBytes = header.getHeaderElement(Frame.headerFrameLogger, "LEN") - 10;
        rssi = bytes[HEADER_BYTES + dataBytes] & 0xff;
        if (dataBytes > 0) {
            readData(new Frame(bytes, HEADER_BYTES, dataBytes), dataBytes * 8, tableOf(type));
        }
    }

    /**
     * The data table of each kind of logger.
     */
    static Frame.Pair[] tableOf(int type) {
        switch (type) {
            case TEMP_HUMIDITY:
            case FOUR_PROBES:
            case SIX_PROBES:
            case WAVE:
            case HYSTERESIS:
                return Frame.frameTempLoggerData;
            case HANDLE:
                return Frame.handle2;
            case MOUSE_TRAP:
                return Frame.frameMouseLoggerData;
            case DK:
                return Frame.frameDkSystemData;
            case WAVE2:
                return Frame.frameWoda2;
            case PLUGIN:
                return Frame.frameWtyczka;
            case PLUGIN2:
                return Frame.frameWtyczka2;
            case PLUGIN3:
                return Frame.frameWtyczka3;
            case THREE_PHASE:
                return Frame.threePhaseSensor;
            case CONTACT:
                return Frame.contactSensor;
            case LIGHT:
                return Frame.lightLogger;
            default:
                throw new IllegalArgumentException("Unknown logger kind " + type);
        }
    }

    /**
     * Reads every element of the table that lies whole within the data bits.
     */
    private void readData(Frame data, int bits, Frame.Pair[] table) {
        List<Integer> temps = new ArrayList<>(), sens = new ArrayList<>(), light = new ArrayList<>();
        measurementTimeEnd = new Date();
        int end = 0;
        for (Frame.Pair p : table) {
            int start = end;
            end += p.bitsNo;
            if (p.bitsNo == 0 || end > bits) {
                continue;
            }
            int value = data.getWord(start, p.bitsNo);
            String name = p.elementName;
            if (name.equals("TIME")) {
                measurementTimeEnd = new Date((value & 0xffffffffL) * 1000L);
            } else if (name.startsWith("TEMPERATURE")) {
                // sign-extend from the element's width: 12 bits 0xFFF is -1
                temps.add(value << (32 - p.bitsNo) >> (32 - p.bitsNo));
            } else if (name.startsWith("SENS")) {
                sens.add(value);
            } else if (name.startsWith("LIGHT")) {
                light.add(value);
            } else if (name.equals("PARTITION")) {
                partition = value;
            } else if (name.equals("TRANSMITER1")) {
                transmiter1Active = value == 1;
            } else if (name.equals("TRANSMITER2")) {
                transmiter2Active = value == 1;
            }
        }
        temperatures = toArray(temps);
        sensors = toArray(sens);
        lights = toArray(light);
        humidities = new int[]{type == TEMP_HUMIDITY && temperatures.length > 1 ? temperatures[1] : 0};
    }

    private static int[] toArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * The logger's kind, one of the codes above.
     */
    public int getType() {
        return type;
    }

    /**
     * The logger's number as eight upper-case hex digits, e.g. "00A1B2C3".
     */
    public String getLoggerNo() {
        return loggerNo;
    }

    /**
     * The raw RSSI byte: half the signal's loss in dBm, so 150 is -75 dBm.
     */
    public int getRssi() {
        return rssi;
    }

    public Date getMeasurementTimeEnd() {
        return measurementTimeEnd;
    }

    public int[] getTemperatures() {
        return temperatures;
    }

    public int[] getHumidities() {
        return humidities;
    }

    public int[] getLights() {
        return lights;
    }

    public int[] getSensors() {
        return sensors;
    }

    public Integer getPartition() {
        return partition;
    }

    public boolean isTransmitter1Active() {
        return transmiter1Active;
    }

    public boolean isTransmitter2Active() {
        return transmiter2Active;
    }
}
