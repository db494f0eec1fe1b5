package start;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.support.design.widget.NavigationView;
import pl.tallavex.bluradiomobile.MainActivity;
import pl.tallavex.bluradiomobile.R;
import renbeTro.DatabaseHelper;
import renbeTro.Settings;
import standin.ConsoleStandIn;
import standin.HubStandIn;

/**
 * Starts the app at its launcher activity under Robolectric, with the hub stand-in paired and in
 * range (picked as the hub once before: "hubMac" stored) and the console stand-in on 127.0.0.1,
 * which the app's "consoleUrl" setting points at. It prints what the tiles show and what the
 * console receives, and leaves target/dashboard.png and target/side-menu.png.
 * Run: mvn -q test -Dtest=AppStart [-Dframes=file of "jU0A00" lines]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static final String HUB_ID = "HUB0001A2B3";
    static final String HUB_KEY = "a0b1c2d3e4f5a6b7c8d9e0f1a2b3c4d5";

    @Test
    public void start() throws Exception {
        ConsoleStandIn console = new ConsoleStandIn(HUB_ID, HUB_KEY);
        console.queueLogUpload("LOG-1");
        HubStandIn hub = new HubStandIn(HUB_ID, HUB_KEY, BluetoothAdapter.getDefaultAdapter()).install(true);
        hub.forward(Files.readAllLines(Paths.get(System.getProperty("frames", "stubs/hub-frames.txt"))));
        Host.start();
        DatabaseHelper db = new DatabaseHelper(Host.app());
        db.getSettingRunTimeDao().createOrUpdate(new Settings("hubMac", HubStandIn.MAC));
        db.getSettingRunTimeDao().createOrUpdate(new Settings("consoleUrl", console.url()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.pass(500);
        System.out.println("== Dashboard: " + main.getTitle() + ", tabs All loggers / My loggers");
        NavigationView nav = main.findViewById(R.id.nav_view);
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            menu.append(i == 0 ? "" : ", ").append(item.getTitle());
        }
        System.out.println("== Side menu: " + menu);

        System.out.println("== Waiting for the hub link and the hub's frames ...");
        if (!Host.until(hub::framesSent, 30000)) System.out.println("!! the hub link did not come up");
        Host.pass(1500);
        System.out.println("== Hub: id " + db.getSettingRunTimeDao().queryForId("hubId").getValue()
                + ", link status " + db.getSettingRunTimeDao().queryForId("btStatus").getValue());
        System.out.println("== All loggers:");
        GridLayout all = MainActivity.gridAllLoggers;
        for (int i = 0; i < all.getChildCount(); i++) System.out.println("   " + Host.texts(all.getChildAt(i)));
        Host.screenshot(main, new File("target/dashboard.png"));
        DrawerLayout drawer = main.findViewById(R.id.rootView);
        drawer.openDrawer(GravityCompat.START, false);
        Host.pass(300);
        Host.screenshot(main, new File("target/side-menu.png"));
        drawer.closeDrawer(GravityCompat.START, false);

        System.out.println("== Waiting for the upload to the console ...");
        Host.until(() -> !console.commandStatuses.isEmpty(), 40000);
        System.out.println("== Console: " + console.frames.size() + " frames, " + console.statuses.size()
                + " status, " + console.logFiles.size() + " log file(s), command status " + console.commandStatuses);
        System.out.println("== Frames still waiting in the app: " + db.getFrameRunTimeDao().countOf());
        System.out.println("== Screens: target/dashboard.png, target/side-menu.png");
        hub.stop();
        Host.stopServices();
        console.stop();
    }
}
