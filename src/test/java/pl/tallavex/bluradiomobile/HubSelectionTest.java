package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import standin.HubStandIn;
import start.Host;

// The app keeps the hub connection in a static field that picking sets, and statics outlive a
// test here: the restart case runs first, before any pick.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubSelectionTest extends AppTestBase {

    @Test
    public void hubIsFoundPickedPairedConnectedAndTalkedTo() throws Exception {
        hub(false);
        BluetoothAdapter adapter = appAdapter();
        startMain();
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_devices, 0);
        SelectDeviceActivity devices = follow(main);

        click(devices, R.id.btnONOFF);
        // Each press flips the adapter, so two presses leave it enabled again.
        assertFalse(adapter.isEnabled());
        click(devices, R.id.btnONOFF);
        assertTrue(adapter.isEnabled());

        click(devices, R.id.btnDiscover);
        ListView list = devices.findViewById(R.id.lvNewDevices);
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000));
        assertEquals(HubStandIn.NAME + " | " + HubStandIn.MAC, Host.texts(list.getAdapter().getView(0, null, list)));
        // Picking stores the address in the hubMac setting and finishes the screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(HubStandIn.MAC, setting("hubMac"));
        assertTrue(devices.isFinishing());
        // Bonding completes after the pick, so it is polled for.
        assertTrue(Host.until(() -> adapter.getBondedDevices().size() == 1, 1000));

        // the hub link connects to the picked hub at its next round
        assertTrue(Host.until(() -> hub.received.contains("bT0104"), 20000));
        // A fresh device screen is opened, because the first one finished after the pick.
        SelectDeviceActivity again = open(SelectDeviceActivity.class, new android.content.Intent());
        type(again, R.id.editText, "bT0105");
        click(again, R.id.btnSend);
        // The toast shows the sent command followed by the hub's key.
        assertTrue(Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("bT0105" + HUB_KEY), 2000));

        click(again, R.id.btnEnableDisable_Discoverable);
        // The discoverable button asks the system for discoverability through an activity instead
        // of switching it on itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(again).getNextStartedActivity().getAction());
        click(again, R.id.btnStartConnection);
        assertEquals(BluetoothServicesS.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void afterARestartSendAnswersWithTheHubPickedEarlier() throws Exception {
        hub(true);
        startMain();
        assertTrue(Host.until(() -> "00".equals(setting("btStatus")), 15000));
        SelectDeviceActivity devices = open(SelectDeviceActivity.class, new android.content.Intent());
        type(devices, R.id.editText, "bT0104");
        click(devices, R.id.btnSend);
        // Here the toast shows the hub's id after the command, reached through the pick stored in
        // settings.
        assertTrue(Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("bT0104" + HUB_ID), 2000));
    }
}
