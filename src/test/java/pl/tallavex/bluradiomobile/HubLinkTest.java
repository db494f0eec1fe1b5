package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import renbeTro.Device;
import renbeTro.Frame;
import standin.HubStandIn;
import start.Host;
import tallera.frames.DataPacket;
import tallera.frames.FrameWriter;

public class HubLinkTest extends AppTestBase {

    /**
     * Takes the readings the hub link offers a floating widget.
     */
    public static class Widget {
        /**
         * A synchronized list, because events are added by whichever thread posts them while the
         * test thread reads the list.
         */
        final List<FloatingWidgetMessageEvent> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(FloatingWidgetMessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void linkToThePickedHubStoresItsIdKeyVersionsAndFrames() throws Exception {
        Device logger = new Device("00000001");
        logger.setMinTemp((short) 100);
        logger.setMaxTemp((short) 250);
        db.getDeviceDao().create(logger);
        Widget widget = new Widget();
        EventBus.getDefault().register(widget);
        hub(true);
        String first = new FrameWriter(DataPacket.TEMP_HUMIDITY, 1).set("TIME", 1797494400L).set("TEMPERATURE1", 200).packet(150);
        String second = new FrameWriter(DataPacket.CONTACT, 2).set("SENS1", 1).packet(150);
        // The first frame is forwarded twice, yet only two rows are expected to be stored.
        hub.forward(Arrays.asList(first, second, first));
        startMain();

        // Waits up to 15 s for status "00" and a stored key, after which the other stored hub
        // values are checked.
        assertTrue(Host.until(() -> "00".equals(setting("btStatus")) && setting("hubKey") != null, 15000));
        assertEquals("000400C8", setting("hubFH"));
        assertEquals(HUB_ID, setting("hubId"));
        assertEquals(HUB_KEY, setting("hubKey"));
        assertTrue(hub.received.containsAll(Arrays.asList("bT0103", "bT0104", "bT0105")));
        assertTrue(Host.until(hub::framesSent, 3000));
        Host.pass(300);
        List<Frame> frames = db.getFrameDao().queryForAll();
        assertEquals(2, frames.size());
        // A stored frame leaves out the first eight characters of the text the hub sent.
        assertEquals(first.substring(8), frames.get(0).getFrame());
        assertEquals(second.substring(8), frames.get(1).getFrame());
        // 20.0 °C lies within 10.0 and 25.0 °C
        assertEquals(Integer.valueOf(0), widget.events.get(0).alert);
        EventBus.getDefault().unregister(widget);

        hub.stop();
        assertTrue(Host.until(() -> "01".equals(setting("btStatus")), 8000));
    }

    @Test
    public void withoutAPickedHubOrWithBluetoothOffTheStatusSaysSo() throws Exception {
        hub(false);
        startMain();
        // "04" is the status the link stores while no hub is picked; "05" follows once a hub is
        // picked and the adapter is off.
        assertTrue(Host.until(() -> "04".equals(setting("btStatus")), 3000));
        setting("hubMac", HubStandIn.MAC);
        appAdapter().disable();
        assertTrue(Host.until(() -> "05".equals(setting("btStatus")), 7000));
    }
}
