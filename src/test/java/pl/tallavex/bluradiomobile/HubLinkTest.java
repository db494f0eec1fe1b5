package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import renbeTro.Frame;
import standin.HubStandIn;
import start.Host;
import tallera.frames.DataPacket;
import tallera.frames.FrameWriter;

public class HubLinkTest extends AppTestBase {

    @Test
    public void linkToThePickedHubStoresItsIdKeyVersionsAndFrames() throws Exception {
        hub(true);
        String first = new FrameWriter(DataPacket.TEMP_HUMIDITY, 1).set("TIME", 1797494400L).set("TEMPERATURE1", 200).packet(150);
        String second = new FrameWriter(DataPacket.CONTACT, 2).set("SENS1", 1).packet(150);
        hub.forward(Arrays.asList(first, second, first));
        startMain();

        assertTrue(Host.until(() -> "00".equals(setting("btStatus")) && setting("hubKey") != null, 15000));
        assertEquals("000400C8", setting("hubFH"));
        assertEquals(HUB_ID, setting("hubId"));
        assertEquals(HUB_KEY, setting("hubKey"));
        assertTrue(hub.received.containsAll(Arrays.asList("bT0103", "bT0104", "bT0105")));
        assertTrue(Host.until(hub::framesSent, 3000));
        Host.pass(300);
        List<Frame> frames = db.getFrameDao().queryForAll();
        assertEquals(2, frames.size());
        assertEquals(first.substring(8), frames.get(0).getFrame());
        assertEquals(second.substring(8), frames.get(1).getFrame());
    }

    @Test
    public void withoutAPickedHubOrWithBluetoothOffTheStatusSaysSo() throws Exception {
        hub(false);
        startMain();
        assertTrue(Host.until(() -> "04".equals(setting("btStatus")), 3000));
        setting("hubMac", HubStandIn.MAC);
        appAdapter().disable();
        assertTrue(Host.until(() -> "05".equals(setting("btStatus")), 7000));
    }
}
