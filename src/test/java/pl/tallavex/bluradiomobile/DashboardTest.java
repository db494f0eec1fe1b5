/*
 * Checks the dashboard as the launcher opens it: which two background services it starts and in
 * what order, its tabs, and the tiles for stored loggers. It also checks that starting the
 * services again leaves the number of timer threads unchanged, and that each side-menu item opens
 * its screen.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;

import org.junit.Test;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import pl.tallavex.bluradiomobile.helpers.HubSendDataService;
import renbeTro.Device;
import start.Host;

public class DashboardTest extends AppTestBase {

    @Test
    public void launcherShowsTabsStoredLoggersAndStartsBothServices() throws Exception {
        Device fridge = new Device("00A1B2C3");
        fridge.setName("Fridge");
        db.getDeviceDao().create(fridge);

        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The services are checked in start order, because each getNextStartedService call takes
        // the next one.
        assertEquals(BluetoothServicesS.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(HubSendDataService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        Host.pass(100);

        assertEquals("bluRadio mobile", text(main, R.id.toolbar_title));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("All loggers", tabs.getTabAt(0).getText().toString());
        assertEquals("My loggers", tabs.getTabAt(1).getText().toString());
        assertEquals(0, MainActivity.gridAllLoggers.getChildCount());
        // A stored logger without readings shows only under my loggers, and the all-loggers grid
        // stays empty.
        assertEquals(1, MainActivity.gridMyLoggers.getChildCount());
        String tile = Host.texts(MainActivity.gridMyLoggers.getChildAt(0));
        assertTrue(tile, tile.contains("#00A1B2C3") && tile.contains("Fridge"));
    }

    @Test
    public void servicesStartedAgainKeepOneTimerEach() {
        startMain();
        // started again, as after a sticky restart
        long timers = timerThreads();
        Host.app().startService(new Intent(Host.app(), BluetoothServicesS.class));
        Host.app().startService(new Intent(Host.app(), HubSendDataService.class));
        Host.pass(100);
        // Polls for up to 2000 ms until the count is back to its earlier value, so a restart that
        // leaves an extra timer running fails the test.
        assertTrue(Host.until(() -> timerThreads() == timers, 2000));
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" followed by a number, so this counts the live
        // timer threads in the whole process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void sideMenuOpensEachScreen() {
        startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_devices, R.id.nav_manage, R.id.nav_relay, R.id.nav_alarms, R.id.nav_dashboard};
        Class<?>[] screens = {SelectDeviceActivity.class, SettingsActivity.class, RelayActivity.class,
                DefineAlarmsInHubActivity.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // follow takes each started intent off the queue, so every item is checked against the
            // screen it opened. The dashboard item opens the dashboard again.
            assertEquals(screens[i], follow(main).getClass());
        }
    }
}
