/*
 * Checks that TestActivity starts the BluetoothServicesS hub link when set up and stops it when
 * destroyed. It must not start a second one while the activity manager reports that service
 * already running.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import start.Host;

public class TestActivityTest extends AppTestBase {

    @Test
    public void startsTheHubLinkUnlessRunningAndStopsItOnDestroy() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        // Robolectric hands out started and stopped service intents one at a time, in order.
        assertEquals(BluetoothServicesS.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(BluetoothServicesS.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Host.app(), BluetoothServicesS.class);
        // The activity manager now lists BluetoothServicesS as running, so the second activity
        // must queue no start.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(TestActivity.class, new Intent()).setup();
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }
}
