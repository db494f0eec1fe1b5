package pl.tallavex.bluradiomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import renbeTro.DatabaseHelper;
import renbeTro.Settings;
import standin.HubStandIn;
import start.Host;

/**
 * Test helpers: the app started as its launcher starts it, the hub stand-in, hub text posted as
 * the hub link posts it, and the screens closed again after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String HUB_ID = "HUB00TEST";
    static final String HUB_KEY = "00112233445566778899AABBCCDDEEFF";

    protected MainActivity main;
    protected HubStandIn hub;
    protected DatabaseHelper db;
    /**
     * Every controller that open has built, so close can tear each one down after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void host() {
        Host.start();
        db = new DatabaseHelper(Host.app());
    }

    @After
    public void close() {
        // Stopped first, so the hub stops answering before the services and screens go away.
        if (hub != null) hub.stop();
        Host.stopServices();
        for (ActivityController<?> controller : controllers) {
            // A screen that already finished may throw when driven through pause, stop and
            // destroy. The error is ignored for that controller, so the remaining ones still
            // close.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    protected MainActivity startMain() {
        main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Lets the dashboard's posted work and the services it started run before the test looks
        // at the screen.
        Host.pass(100);
        return main;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so it is showing when it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Opens what the activity started last.
     */
    protected <T extends Activity> T follow(Activity from) {
        // Only peeked here, to learn the class; the intent is taken off afterwards, so the next
        // call sees the next started activity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            shadowOf(from).getNextStartedActivity();
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The hub stand-in in range; when paired, also picked as the app's hub.
     */
    protected HubStandIn hub(boolean paired) throws Exception {
        hub = new HubStandIn(HUB_ID, HUB_KEY, appAdapter()).install(paired);
        if (paired) setting("hubMac", HubStandIn.MAC);
        return hub;
    }

    /**
     * The adapter the app's hub link holds (set when its class is first used).
     */
    static BluetoothAdapter appAdapter() throws Exception {
        Field field = BluetoothServicesS.class.getDeclaredField("mBluetoothAdapter");
        field.setAccessible(true);
        BluetoothNew.mBluetoothAdapter = (BluetoothAdapter) field.get(null);
        return BluetoothNew.mBluetoothAdapter;
    }

    /**
     * Text from the hub, posted as the hub link posts what it reads.
     */
    protected void fromHub(String... lines) {
        // Each line gets "\r\n" appended, the line ending the hub link posts with.
        for (String line : lines) EventBus.getDefault().post(new BluetoothMessageEvent(line + "\r\n"));
    }

    protected void setting(String name, String value) {
        // Inserts the row, or replaces the row that has the same name.
        db.getSettingRunTimeDao().createOrUpdate(new Settings(name, value));
    }

    protected String setting(String name) {
        // Null when the setting was never written.
        Settings s = db.getSettingRunTimeDao().queryForId(name);
        return s == null ? null : s.getValue();
    }

    protected static String text(Activity activity, int id) {
        return Host.texts(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
