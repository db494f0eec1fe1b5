package tallera.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.tallavex.bluradiomobile.helpers.DecodeEncode;

public class DataPacketTest {

    private static DataPacket decode(String packet) {
        return new DataPacket(DecodeEncode.hexToByteArray(packet.substring(8)));
    }

    @Test
    public void headerGivesKindNumberAndSignalAndTemperaturesKeepTheirSign() {
        DataPacket p = decode(new FrameWriter(DataPacket.DK, 0xFEDCBA98L).set("TIME", 1797494400L)
                .set("TEMPERATURE1", -5).set("TEMPERATURE2", 2047).set("TEMPERATURE3", -2048)
                .set("TRANSMITER2", 1).packet(151));
        assertEquals(DataPacket.DK, p.getType());
        assertEquals("FEDCBA98", p.getLoggerNo());
        assertEquals(151, p.getRssi());
        assertEquals(1797494400000L, p.getMeasurementTimeEnd().getTime());
        assertArrayEquals(new int[]{-5, 2047, -2048}, p.getTemperatures());
        assertEquals(false, p.isTransmitter1Active());
        assertEquals(true, p.isTransmitter2Active());
    }

    @Test
    public void packetWithoutDataHasNoReadingAndTablesWithoutTimeAreStampedOnArrival() {
        DataPacket empty = decode(new FrameWriter(DataPacket.TEMP_HUMIDITY, 1).empty().packet(90));
        assertNull(empty.getMeasurementTimeEnd());
        assertEquals(90, empty.getRssi());
        assertEquals(0, empty.getTemperatures().length);

        long before = System.currentTimeMillis();
        DataPacket handle = decode(new FrameWriter(DataPacket.HANDLE, 2).set("PARTITION", 4)
                .set("TEMPERATURE1", 215).set("LIGHT", 0).packet(90));
        assertTrue(handle.getMeasurementTimeEnd().getTime() >= before);
        assertEquals(4, (int) handle.getPartition());
        assertArrayEquals(new int[]{0}, handle.getLights());
        assertArrayEquals(new int[]{0}, handle.getHumidities());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownKindIsRefused() {
        // kind 99 with one data byte
        decode("jU0A0010" + "6300" + "0000" + "0B" + "01000000" + "00000000" + "00" + "96" + "30");
    }
}
