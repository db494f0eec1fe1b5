/*
 * Runs the dashboard: a two-tab pager whose My loggers grid is filled from the stored devices,
 * plus the hub link and upload services, which it starts only when they are not already running.
 * Text from the link arrives as BluetoothMessageEvent on the main thread and is buffered until a
 * line break. Each full line goes to the handler registered for its first six characters. Logger
 * packets are decoded into DataPacket and drawn on the tiles, and a stored logger's reading is
 * also saved. After AddLoggerActivity returns, My loggers is rebuilt and the edited logger's All
 * loggers tile is updated.
 */
package pl.tallavex.bluradiomobile;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;

import com.j256.ormlite.dao.Dao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import pl.tallavex.bluradiomobile.grid.bluTempHumidView2;
import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import pl.tallavex.bluradiomobile.helpers.DecodeEncode;
import pl.tallavex.bluradiomobile.helpers.HubSendDataService;
import renbeTro.Device;
import renbeTro.Measurements;
import renbeTro.Settings;
import tallera.frames.DataPacket;

/**
 * The dashboard: two tabs of logger tiles, "All loggers" for every logger the hub hears and
 * "My loggers" for the stored ones. It starts the hub link and the upload, takes the text the hub
 * sends, line by line, and hands each reply, by its command prefix, to the screen that asked.
 */
public class MainActivity extends MyActivity {

    /**
     * Square tiles (new_main_grid_2) rather than list rows.
     */
    public static boolean newView = true;
    /**
     * Neither grid is assigned in this class; the fragment callback tells the My loggers tab apart
     * by comparing its mainGrid with gridMyLoggers, so that field must already point to the tab's
     * grid when its view is created.
     */
    public static GridLayout gridAllLoggers;
    public static GridLayout gridMyLoggers;
    /**
     * Static so AddLoggerActivity can use it; it is null until onCreate has run.
     */
    public static Dao<Device, String> deviceDao;

    /**
     * Hub replies by their six-character prefix.
     */
    private final Map<String, Consumer<String>> routes = new HashMap<>();
    /**
     * Received text whose line has not ended yet.
     */
    private final StringBuilder received = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar();
        sideMenu();
        // The dao is fetched before the pager exists because showMyLoggers, which the fragment
        // callback runs, reads it; a failure is rethrown unchecked and ends onCreate.
        try {
            deviceDao = dbHelper.getDeviceDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The stored hub id is shown at start; a later bT0104 reply replaces both the stored value
        // and the label.
        Settings storedHubId = dbHelper.getSettingRunTimeDao().queryForId("hubId");
        if (storedHubId != null) hubID.setText(storedHubId.getValue());
        // Two separate players from the same sound, one for each limit.
        GridView.maxExceptionPlayer = MediaPlayer.create(this, R.raw.alarm);
        GridView.minExceptionPlayer = MediaPlayer.create(this, R.raw.alarm);

        // My loggers is filled as soon as its grid exists
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // Every fragment view passes through here; only the one whose mainGrid is the very
                // object in gridMyLoggers triggers a fill.
                if (v.findViewById(R.id.mainGrid) == gridMyLoggers) showMyLoggers();
            }
        }, false);
        ViewPager pager = findViewById(R.id.container);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pager positions 0 and 1 become section numbers 1 and 2.
                return PlaceholderFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "All loggers" : "My loggers";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // Routes are filled and the activity is registered before the link service is started, so
        // no reply posted by the link finds this activity unsubscribed or without a handler.
        addRoutes();
        EventBus.getDefault().register(this);
        startIfNotRunning(BluetoothServicesS.class);
        startIfNotRunning(HubSendDataService.class);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it EventBus would keep delivering to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void startIfNotRunning(Class<?> service) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list; a match by class name skips startService,
        // so a running service is not started a second time.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) return;
        }
        startService(new Intent(this, service));
    }

    private void addRoutes() {
        // Handlers for the bT01xx replies store everything after the six-character prefix:
        // "bT0104ABC" stores "ABC" as hubId.
        routes.put("jU0A00", this::showPacket);
        routes.put("bT0103", reply -> storeSetting("hubFH", reply.substring(6)));
        routes.put("bT0104", reply -> {
            storeSetting("hubId", reply.substring(6));
            hubID.setText(reply.substring(6));
        });
        routes.put("bT0105", reply -> storeSetting("hubKey", reply.substring(6)));
        // The other screens' static callbacks get the whole line, prefix included.
        routes.put(CreateApnActivity.bT1200, CreateApnActivity::setApnRequirementsCallBackSuccess);
        routes.put(CreateApnActivity.bT1201, CreateApnActivity::setApnNameCallBackSuccess);
        routes.put(CreateApnActivity.bT1202, CreateApnActivity::readApnNameCallBackSuccess);
        routes.put(CreateApnActivity.bT1203, CreateApnActivity::setApnUserIdCallBackSuccess);
        routes.put(CreateApnActivity.bT1204, CreateApnActivity::readApnUserIdCallBackSuccess);
        routes.put(CreateApnActivity.bT1205, CreateApnActivity::setApnPasswordCallBackSuccess);
        routes.put(CreateApnActivity.bT1206, CreateApnActivity::readApnPasswordCallBackSuccess);
        routes.put(CreateApnActivity.bT01FE, CreateApnActivity::saveHubSettingsCallBackSuccess);
        routes.put(CreateApnActivity.bT1207, CreateApnActivity::setNumberForAlertsCallBackSuccess);
        routes.put(CreateApnActivity.bT1208, CreateApnActivity::readNumberForAlertsCallBack);
        routes.put(CreateApnActivity.bT1209, CreateApnActivity::readSimCardTelNumberCallBackSuccess);
        routes.put(CreateWiFiSettingsActivity.bT1300, CreateWiFiSettingsActivity::readWiFiSSIDCallBackSuccess);
        routes.put(CreateWiFiSettingsActivity.bT1301, CreateWiFiSettingsActivity::writeWiFiSSIDCallBackSuccess);
        routes.put(CreateWiFiSettingsActivity.bT1302, CreateWiFiSettingsActivity::readWiFiPassCallBackSuccess);
        routes.put(CreateWiFiSettingsActivity.bT1303, CreateWiFiSettingsActivity::writeWiFiPassCallBackSuccess);
        routes.put(ServerSettingsActivity.bT1220, ServerSettingsActivity::getServerSettingsCallback);
        routes.put(ServerSettingsActivity.bT1221, ServerSettingsActivity::setServerSettingsCallback);
        routes.put(ProxyActivity.bTX0, ProxyActivity::getProxySettingsCallback);
        routes.put(ProxyActivity.bTX1, ProxyActivity::setProxySettingsCallBackSuccess);
        routes.put(DnsActivity.bTX002, DnsActivity::getDnsSettingsCallback);
        routes.put(DnsActivity.bTX003, DnsActivity::setDnsSettingsCallBackSuccess);
        routes.put(RelayActivity.bT1320, RelayActivity::getRelayModuleSettingCallBackSuccess);
        routes.put(RelayActivity.bT1321, RelayActivity::setRelayModuleSettingCallBackSuccess);
        routes.put(DefineAlarmsInHubActivity.bT1400, DefineAlarmsInHubActivity::addAlarmCallBack);
    }

    /**
     * The hub ends each reply with a line break; one read may hold part of a reply or several.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothMessageEvent event) {
        // Example: "bT0104AB" then "C\njU…" gives no line on the first event; on the second,
        // "bT0104ABC" is routed and "jU…" waits for its line break.
        received.append(event.message);
        int end;
        while ((end = received.indexOf("\n")) >= 0) {
            // trim also drops a carriage return before the line break.
            String reply = received.substring(0, end).trim();
            // The line is removed before its handler runs, so a handler that throws does not make
            // the same line come back.
            received.delete(0, end + 1);
            // Lines shorter than six characters and unknown prefixes are dropped without a log.
            Consumer<String> route = reply.length() < 6 ? null : routes.get(reply.substring(0, 6));
            if (route == null) continue;
            // A handler's unchecked exception is logged here, and the loop goes on with the next
            // buffered line.
            try {
                route.accept(reply);
            } catch (RuntimeException e) {
                // a reply to a screen that is not open, or one the screen cannot read
                Log.e(TAG, "Hub reply not taken: " + reply, e);
            }
        }
    }

    private void storeSetting(String name, String value) {
        // Settings is keyed by name, so a repeated reply overwrites the earlier value.
        dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings(name, value));
    }

    /**
     * A hub packet: "jU0A00", two hex digits with the frame's byte count, then the frame in hex.
     */
    public static DataPacket getDataPacket(byte[] packet) {
        // Index 8 skips the six-character prefix and the two count digits, which are not checked;
        // everything after them is decoded as hex.
        return new DataPacket(DecodeEncode.hexToByteArray(new String(packet).trim().substring(8)));
    }

    public static Dao<Measurements, String> getMeasurementsDao() throws SQLException {
        return dbHelper.getMeasurementsDao();
    }

    /**
     * Refreshes the packet's logger tile in All loggers through the GridView method of its kind
     * and, for a stored logger, its tile in My loggers; a stored logger's reading is also kept
     * as a Measurements row for the chart.
     */
    private void showPacket(String reply) {
        DataPacket packet = getDataPacket(reply.getBytes());
        try {
            // Null for a logger not stored in My loggers; the temperature and humidity and handle
            // tiles take that device.
            Device device = deviceDao.queryForId(packet.getLoggerNo());
            // Kinds that are not listed get no tile here, yet a stored one still reaches the My
            // loggers step below.
            switch (packet.getType()) {
                case DataPacket.TEMP_HUMIDITY:
                    GridView.standardLoggerSquareView(packet, gridAllLoggers, device, this);
                    break;
                case DataPacket.FOUR_PROBES:
                    GridView.fourProbesLoggerSquareView3(packet, gridAllLoggers, this);
                    break;
                case DataPacket.SIX_PROBES:
                    GridView.sixProbesLoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.HANDLE:
                    GridView.handleLoggerSquareView(packet, gridAllLoggers, device, this);
                    break;
                case DataPacket.MOUSE_TRAP:
                    GridView.mouseLoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.DK:
                    GridView.dkLoggerView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.WAVE:
                    GridView.waveLoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.WAVE2:
                    GridView.wave2LoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.HYSTERESIS:
                    GridView.hysteresisLoggerView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.PLUGIN:
                    GridView.pluginLoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.PLUGIN2:
                    GridView.plugin2LoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.PLUGIN3:
                    GridView.plugin3LoggerSquareView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.THREE_PHASE:
                    GridView.threePhaseSensorView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.CONTACT:
                    GridView.contactSensorView(packet, gridAllLoggers, this);
                    break;
                case DataPacket.LIGHT:
                    GridView.lightLoggerSquareView(packet, gridAllLoggers, this);
                    break;
            }
            // A packet without data bytes has a null time, so it passes this check, refreshes the
            // My loggers tile and skips the save below.
            if (device == null || (packet.getMeasurementTimeEnd() != null && packet.getTemperatures().length == 0)) {
                return;
            }
            // In My loggers every kind is drawn with the temperature and humidity tile.
            GridView.standardLoggerSquareView(packet, gridMyLoggers, device, this);
            if (packet.getMeasurementTimeEnd() != null) {
                // Temperatures are tenths, so 235 is saved as 23.5; humidity is saved only for
                // loggers marked as measuring it, and light only when the packet has one.
                getMeasurementsDao().create(new Measurements(device, packet.getMeasurementTimeEnd().getTime(),
                        null, null, packet.getRssi(), null, packet.getTemperatures()[0] / 10.0,
                        device.isHumidity() ? packet.getHumidities()[0] : null,
                        packet.getLights().length > 0 ? packet.getLights()[0] : null));
            }
        } catch (SQLException e) {
            // Tiles drawn before a failed query or save stay as they are.
            Log.e(TAG, "Packet of " + packet.getLoggerNo() + " not stored", e);
        }
    }

    /**
     * A tile for every stored logger, with its limits and name.
     */
    private void showMyLoggers() {
        try {
            // Cleared first because this runs again after each add or edit; without it the tiles
            // would be doubled.
            gridMyLoggers.removeAllViews();
            for (Device device : deviceDao.queryForAll()) {
                GridView.standardLoggerSquareViewDefault(gridMyLoggers, device, this);
                // The lookup expects standardLoggerSquareViewDefault to tag the new tile with the
                // device id.
                bluTempHumidView2 tile = gridMyLoggers.findViewWithTag(device.getDevice_id());
                tile.setActivity(this);
                tile.setDescription(device.getName());
            }
        } catch (SQLException e) {
            Log.e(TAG, "My loggers not read", e);
        }
    }

    /**
     * Back from AddLoggerActivity: My loggers is built again, and the logger's tile in All loggers
     * takes the stored limits and name and offers the stored logger's menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled edit leaves both grids
        // unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK) return;
        showMyLoggers();
        try {
            String loggerId = data.getStringExtra("loggerId");
            Device device = deviceDao.queryForId(loggerId);
            // The All loggers grid may not exist yet, and the tile may be missing or of another
            // class; the instanceof check skips both cases.
            View tile = gridAllLoggers == null ? null : gridAllLoggers.findViewWithTag(loggerId);
            if (device != null && tile instanceof bluTempHumidView2) {
                ((bluTempHumidView2) tile).updateAllowedTemps(device.getMinTemp(), device.getMaxTemp());
                ((bluTempHumidView2) tile).setDescription(device.getName());
                ((bluTempHumidView2) tile).setOnLongClickMenu();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Logger not read", e);
        }
    }
}
