package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import start.Host;

/**
 * Each hub settings screen against the hub stand-in: it reads the hub on open, writes on save and
 * reads back what it wrote.
 */
public class HubSettingsScreensTest extends AppTestBase {

    /**
     * Half a second lets the link connect before a screen sends its first read.
     */
    private void linked() throws Exception {
        hub(true);
        startMain();
        Host.pass(500);
    }

    private <T extends Activity> T screen(Class<T> type, int field, String shows) {
        T screen = open(type, new Intent());
        // The field's current text is the failure message, so a failed wait shows what the screen
        // actually holds.
        assertTrue(text(screen, field), Host.until(() -> text(screen, field).equals(shows), 3000));
        return screen;
    }

    private static boolean toast(String text) {
        // Polls for up to three seconds, because a toast appears only after the hub replies.
        return Host.until(() -> ShadowToast.showedToast(text), 3000);
    }

    @Test
    public void apnAndGsmNumbers() throws Exception {
        linked();
        CreateApnActivity apn = screen(CreateApnActivity.class, R.id.apnName, "internet");
        assertTrue(Host.until(() -> text(apn, R.id.simNumber).equals("+48600700800"), 2000));
        assertEquals("+48500600700", text(apn, R.id.smsNumber));
        assertEquals("user", text(apn, R.id.apnUserId));
        type(apn, R.id.apnName, "iot.apn");
        type(apn, R.id.apnPassword, "secret");
        type(apn, R.id.smsNumber, "+48111222333");
        click(apn, R.id.apnSaveButton);
        assertTrue(toast("apn write success"));
        assertEquals("+48111222333", hub.value("bT1208"));
        // The save also sends this command to the hub.
        assertTrue(hub.received.contains("bT01FE"));
        // A new screen reads the hub again and must show the saved name and password.
        CreateApnActivity again = screen(CreateApnActivity.class, R.id.apnName, "iot.apn");
        assertEquals("secret", text(again, R.id.apnPassword));
    }

    @Test
    public void apnAndWifiWaitForTheirOwnRepliesEachTime() throws Exception {
        linked();
        CreateApnActivity apn = screen(CreateApnActivity.class, R.id.apnName, "internet");
        screen(CreateWiFiSettingsActivity.class, R.id.wifiSSID, "hub-wifi");
        hub.stop();
        click(apn, R.id.apnSaveButton);
        // Three replies do not finish the save; it is still waiting when they have been posted.
        fromHub("bT120100", "bT120300", "bT01FE00");
        assertFalse(ShadowToast.showedToast("apn write success"));
        // Only this fourth reply ends the apn save, even though a Wi-Fi screen is open at the same
        // time.
        fromHub("bT120500");
        assertTrue(ShadowToast.showedToast("apn write success"));

        // the hub is silent now: a second save and second reads fail
        click(apn, R.id.apnSaveButton);
        open(CreateApnActivity.class, new Intent());
        open(CreateWiFiSettingsActivity.class, new Intent());
        // 5.5 seconds without replies lets each wait run out, so the second save and both new
        // reads show their failure toasts.
        Host.pass(5500);
        assertTrue(ShadowToast.showedToast("Apn write failed"));
        assertTrue(ShadowToast.showedToast("Apn read failed"));
        assertTrue(ShadowToast.showedToast("WiFi settings read failed"));
    }

    @Test
    public void wifiRefusesAnEmptyName() throws Exception {
        linked();
        CreateWiFiSettingsActivity wifi = screen(CreateWiFiSettingsActivity.class, R.id.wifiSSID, "hub-wifi");
        assertEquals("wifi-pass", text(wifi, R.id.wifiPass));
        type(wifi, R.id.wifiSSID, "");
        click(wifi, R.id.wifiSaveButton);
        assertTrue(toast("can't write ssid"));
        // Even a second later the refused save has not produced the apn success toast.
        Host.pass(1000);
        assertFalse(ShadowToast.showedToast("apn write success"));
        type(wifi, R.id.wifiSSID, "office");
        type(wifi, R.id.wifiPass, "office-pass");
        click(wifi, R.id.wifiSaveButton);
        assertTrue(Host.until(() -> "office".equals(hub.value("bT1300")), 2000));
        screen(CreateWiFiSettingsActivity.class, R.id.wifiPass, "office-pass");
    }

    @Test
    public void serverWriteEndsTheWaitAndReadsBack() throws Exception {
        linked();
        ServerSettingsActivity server = screen(ServerSettingsActivity.class, R.id.primaryIP, "api.hub.example");
        assertEquals("80", text(server, R.id.primaryPort));
        type(server, R.id.primaryIP, "console.hub.example");
        type(server, R.id.secondIP, "backup.hub.example");
        type(server, R.id.primaryPort, "8080");
        type(server, R.id.secondPort, "443");
        click(server, R.id.saveButton);
        assertTrue(toast("Server settings write success"));
        // The inputs stay visible after a successful write.
        assertTrue(visible(server, R.id.inputsLayout));
        Host.pass(4500);
        // No failure toast appears 4.5 seconds later, so the success reply ended the wait for
        // good.
        assertFalse(ShadowToast.showedToast("Setting write failed"));
        ServerSettingsActivity again = screen(ServerSettingsActivity.class, R.id.primaryIP, "console.hub.example");
        assertEquals("8080 | backup.hub.example | 443", text(again, R.id.primaryPort) + " | "
                + text(again, R.id.secondIP) + " | " + text(again, R.id.secondPort));

        // A reply posted by hand to the open screen makes it show its write failure, and the
        // inputs stay visible.
        fromHub("bT122101");
        assertTrue(ShadowToast.showedToast("Can't write Server Settings"));
        assertTrue(visible(again, R.id.inputsLayout));
    }

    @Test
    public void proxyReadsBackWhatItWrote() throws Exception {
        linked();
        ProxyActivity proxy = screen(ProxyActivity.class, R.id.proxyAddress, "");
        // Lets the read settle before the fields are typed into.
        Host.pass(300);
        type(proxy, R.id.proxyAddress, "proxy.hub.example:3128");
        type(proxy, R.id.proxyUser, "hub");
        type(proxy, R.id.proxyPass, "pw");
        click(proxy, R.id.saveButton);
        assertTrue(toast("Proxy settings write success"));
        assertTrue(visible(proxy, R.id.inputsLayout));
        ProxyActivity again = screen(ProxyActivity.class, R.id.proxyAddress, "proxy.hub.example:3128");
        assertEquals("hub | pw", text(again, R.id.proxyUser) + " | " + text(again, R.id.proxyPass));
    }

    @Test
    public void dnsHasItsOwnCommandsAndReadsBack() throws Exception {
        linked();
        DnsActivity dns = screen(DnsActivity.class, R.id.primaryDns, "ns1.hub.example");
        type(dns, R.id.primaryDns, "ns2.hub.example");
        type(dns, R.id.secondaryDns, "resolver-two.isp.example.org");
        click(dns, R.id.saveButton);
        assertTrue(toast("DNS settings write success"));
        assertTrue(visible(dns, R.id.inputsLayout));
        DnsActivity again = screen(DnsActivity.class, R.id.primaryDns, "ns2.hub.example");
        assertEquals("resolver-two.isp.example.org", text(again, R.id.secondaryDns));
        assertEquals("", hub.value("bTX000").replace("0", ""));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void relayReadsAndWrites() throws Exception {
        linked();
        // The device id is shown with a leading '#'.
        RelayActivity relay = screen(RelayActivity.class, R.id.device_id, "#A1B2C3D");
        assertEquals("5.0 | 1.0", text(relay, R.id.userExpectedValue) + " | " + text(relay, R.id.userAcceptableDeviation));
        Spinner logic = relay.findViewById(R.id.relayLogic);
        // Entry 1 is the logic that is read back below as "From Top".
        logic.setSelection(1);
        type(relay, R.id.userExpectedValue, "-2.5");
        click(relay, R.id.confirm);
        assertTrue(toast("Relay setting write success"));
        // logic 1 in bit 0 of byte 1, device type 3 above it: the layout the screen reads
        assertEquals("0700", hub.value("bT1320").substring(2, 6));
        RelayActivity again = screen(RelayActivity.class, R.id.userExpectedValue, "-2.5");
        assertEquals("From Top", ((Map.Entry<Integer, String>) ((Spinner) again.findViewById(R.id.relayLogic)).getSelectedItem()).getValue());
        assertEquals("TDL2 x44 | Relay", text(again, R.id.deviceType) + " | " + text(again, R.id.toolbar_title));

        type(again, R.id.device_id, "#A1B2C3");
        click(again, R.id.confirm);
        // The inputs showing again marks the write as finished.
        assertTrue(Host.until(() -> visible(again, R.id.inputsLayout), 2000));
        // The id A1B2C3 is written with its bytes reversed and zero-padded: A1 B2 C3 becomes
        // C3B2A100, at characters 14 to 22.
        assertEquals("C3B2A100", hub.value("bT1320").substring(14, 22));
        type(again, R.id.userExpectedValue, "");
        click(again, R.id.confirm);
        // An empty expected value ends in the failure toast within six seconds, and the inputs
        // stay shown.
        assertTrue(Host.until(() -> ShadowToast.showedToast("Relay setting write failed"), 6000));
        assertTrue(visible(again, R.id.inputsLayout));
    }

    @Test
    public void alarmsAreSentToTheHubAndABadOneIsRefused() throws Exception {
        linked();
        DefineAlarmsInHubActivity alarms = open(DefineAlarmsInHubActivity.class, new Intent());
        type(alarms, R.id.loggerId, "00A1B2C3");
        type(alarms, R.id.minValue, "-5");
        type(alarms, R.id.maxValue, "25");
        click(alarms, R.id.addAlarm);
        assertTrue(toast("added"));
        // One alarm is stored, out of ten.
        assertEquals("1/10", text(alarms, R.id.progressTextView));
        assertEquals("00A1B2C3;-5;25", hub.alarms.get(0));
        type(alarms, R.id.minValue, "");
        click(alarms, R.id.addAlarm);
        assertTrue(toast("add failed"));
        // A refused alarm leaves the count at one.
        assertEquals("1/10", text(alarms, R.id.progressTextView));
    }
}
