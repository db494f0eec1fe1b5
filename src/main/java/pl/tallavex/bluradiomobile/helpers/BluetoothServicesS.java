/*
 * Keeps a Bluetooth RFCOMM link to the hub whose address is stored in the "hubMac" setting,
 * checked every 5 seconds by a timer that onStartCommand starts. Each timer run reads that
 * setting, looks for the address among bonded devices, writes a "btStatus" setting and posts a
 * BluetoothStateEvent, and starts a ConnectThread while isConnected is false. A successful connect
 * hands the socket to a ConnectedThread, which sets isConnected, posts incoming text as
 * BluetoothMessageEvent and stores "jU0A00" packets as frames and widget events. When the reader's
 * read fails it clears isConnected, so the next timer run reconnects.
 */
package pl.tallavex.bluradiomobile.helpers;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import renbeTro.DatabaseHelper;
import renbeTro.Device;
import renbeTro.Frame;
import renbeTro.Settings;

import tallera.frames.DataPacket;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import pl.tallavex.bluradiomobile.BluetoothMessageEvent;
import pl.tallavex.bluradiomobile.BluetoothStateEvent;
import pl.tallavex.bluradiomobile.FloatingWidgetMessageEvent;
import pl.tallavex.bluradiomobile.MainActivity;

public class BluetoothServicesS extends Service {
    private static final String TAG = "BtServiceS";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in ConnectThread.
     */
    final public static String B_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Incremented once per timer run that finds the hub. The check after it sees the new value, so
     * the run that takes it from 9 to 10 sends the three queries.
     */
    public int counter = 0;
    /**
     * Static and null on devices without Bluetooth; onStartCommand then schedules nothing.
     */
    final static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Bonded device matched to hubMac in a previous run; comparing its address with hubMac each
     * run shows when another hub was selected.
     */
    BluetoothDevice blulogBtDevice;
    private Handler mHandler;
    ConnectThread connectThread;
    /**
     * Static so the static writeAndWait and isLinkOpen can reach it; ConnectThread sets it after a
     * successful connect, and the timer nulls it before each new attempt.
     */
    static ConnectedThread connectedThread;
    /**
     * Shared by the timer, connect and reader threads: true from the ConnectedThread constructor
     * until its read loop ends or the hub changes; it decides whether a run reconnects or polls.
     */
    boolean isConnected = false;
    DatabaseHelper dbHelper;
    long oldTime = 0;
    /**
     * Set with each new connect attempt so the first run that finds the link open sends the
     * queries whatever the counter is.
     */
    boolean askForIDandKey = false;

    /**
     * The no-argument constructor leaves dbHelper null; onStartCommand and each timer run then
     * build it from the base context.
     */
    public BluetoothServicesS(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        Log.i(TAG, "Constructor was called");
    }

    public BluetoothServicesS() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing while no reader thread exists. Each call sleeps 300 ms after writing, so the
     * three calls in a timer run hold that run about 900 ms.
     */
    public static void writeAndWait(String value) throws InterruptedException {
        if (connectedThread != null) {
            connectedThread.write(value.getBytes());
            Thread.sleep(300);
        }
    }

    /**
     * True while a connected thread is reading from the hub.
     */
    public static boolean isLinkOpen() {
        return connectedThread != null && connectedThread.isAlive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Built here when the service was created through the no-argument constructor.
        if (dbHelper == null) dbHelper = new DatabaseHelper(getBaseContext());
        // Without an adapter nothing is scheduled, but START_STICKY is still returned.
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "This device doesn't support BT - service will not start");
            dbHelper.makeLog(TAG, "This device doesn't support BT - service will not start");
        } else {
            Log.i(TAG, "Run start BtTimerTask");
            dbHelper.makeLog(TAG, "Service was started");
            // Every start command restarts the timer, since startBtTimerTask cancels any running
            // one.
            startBtTimerTask();

        }
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "Destroing service");
        // Cancelling stops later runs; a run already executing is not interrupted.
        if (timer != null) timer.cancel();
        // closing the sockets ends the connect and reader threads
        if (connectThread != null) connectThread.cancel();
        if (connectedThread != null) connectedThread.cancel();
        super.onDestroy();
    }

    public void startBtTimerTask() {
        //set a new Timer, in place of the one a previous start left running
        if (timer != null) timer.cancel();
        timer = new Timer();
        //initialize the TimerTask's job
        createBtTimerTask();
        //schedule the timer, after the first 0ms the TimerTask will run,
        //and each: 5000ms(5 sec)
        timer.schedule(timerTask, 0, 5000);
    }


    /**
     * Builds the task run by the timer. Each run checks in order: hub changed (tear down), no
     * hubMac ("04"), adapter off ("05"), no bonded devices ("03"), hub bonded and not connected
     * (start connecting, "01") or connected ("00" plus queries), bonded devices present but none
     * matching ("02").
     */
    private void createBtTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (dbHelper == null) dbHelper = new DatabaseHelper(getBaseContext());
                // Clearing the cache makes queryForId read the hubMac row as stored now, not an
                // object cached by an earlier run.
                dbHelper.getSettingRunTimeDao().clearObjectCache();//removes all objects from the cache.
                Settings hubMac = dbHelper.getSettingRunTimeDao().queryForId("hubMac");

                // -------------------- to check for the hub------------------------
                if (blulogBtDevice != null && hubMac != null && !blulogBtDevice.getAddress().equals(hubMac.getValue())) {
                    // The selected hub differs from the device in use, so the open link and any
                    // pending attempt are closed; the search below then connects to the new
                    // address.
                    if (connectedThread != null) {
                        connectedThread.cancel();//close connection
                        connectThread = null;
                    }
                    if (connectThread != null) {
                        connectThread.cancel();
                        connectThread = null;
                    }
                    isConnected = false;
                }
                // ---------------------------------------------------------------------------------


                if (hubMac == null) {
                    Log.e(TAG, "Blulog hub was not selected there's not hubMac in DB");
                    dbHelper.makeLog(TAG, "Blulog hub was not selected there's not hubMac in DB");
                    dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "04"));
                    return;
                }

                // Checked before getBondedDevices, so a run with Bluetooth off posts "05" and goes
                // no further.
                if (!mBluetoothAdapter.isEnabled()) {
                    if (EventBus.getDefault().hasSubscriberForEvent(BluetoothStateEvent.class))
                        EventBus.getDefault().post(new BluetoothStateEvent("05"));
                    dbHelper.makeLog(TAG, "This  BT  is disabled ");
                    Log.w(TAG, "This  BT  is disabled ");
                    dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "05"));
                    return;
                }

                // -------------------------------------------------------------------------------------------------------------
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); // pobierz liste sparowanych urządeń
                boolean connectedHubDeviceFound = false;
                // The loop keeps the last matching device; with no match blulogBtDevice keeps its
                // earlier value.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getAddress().equals(hubMac.getValue())) {
                            connectedHubDeviceFound = true;
                            blulogBtDevice = device;
                        }
                    }
                } else {
                    // With no bonded devices connectedHubDeviceFound stays false and the final
                    // else-if is skipped, so only "03" is written.
                    Log.w(TAG, "This device wasn't paid with any other device. I will wait a period time ...");
                    dbHelper.makeLog(TAG, "This device wasn't paid with any other device. I will wait a period time ...");
                    dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "03"));
                }

                if (connectedHubDeviceFound) {
                    Log.i(TAG, "in timer ++++  " + counter++);
                    if (!isConnected) {
                        Log.e(TAG, "Connection is closed I will try to open");
                        dbHelper.makeLog(TAG, "Connection is closed I will try to open");

                        if (EventBus.getDefault().hasSubscriberForEvent(BluetoothStateEvent.class)) {
                            EventBus.getDefault().post(new BluetoothStateEvent("01"));

                        }
                        // an attempt still connecting from an earlier run is given up
                        if (connectThread != null) connectThread.cancel();
                        // Nulling the reader reference makes writeAndWait and isLinkOpen see no
                        // link until the new ConnectThread succeeds.
                        connectThread = null;
                        connectedThread = null;
                        connectThread = new ConnectThread(blulogBtDevice);
                        connectThread.start();
                        askForIDandKey = true;
                        dbHelper.getSettingRunTimeDao().clearObjectCache();//removes all objects from the cache.
                        dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "01"));
                    } else {


                        if (EventBus.getDefault().hasSubscriberForEvent(BluetoothStateEvent.class))
                            EventBus.getDefault().post(new BluetoothStateEvent("00"));

                        Log.d(TAG, "Connection is open");
                        dbHelper.makeLog(TAG, "Connection is open");
                        dbHelper.getSettingRunTimeDao().clearObjectCache();//removes all objects from the cache.
                        dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "00"));
                        // For example, with counter at 20 or right after a reconnect the queries
                        // go out. The flag is cleared only when all three writes finish; an
                        // exception leaves it set for the next run.
                        if ((counter % 10 == 0 || askForIDandKey) && connectedThread != null) {
                            try {
                                writeAndWait("bT0103\n");
                                writeAndWait("bT0104\n");
                                writeAndWait("bT0105\n");
                                askForIDandKey = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else if (pairedDevices.size() > 0) {
                    Log.e(TAG, "Bt device was not paired");
                    dbHelper.makeLog(TAG, "Bt device was not paired");
                    dbHelper.getSettingRunTimeDao().createOrUpdate(new Settings("btStatus", "02"));
                }
            }

        };
    }

    /**
     * Opens the socket on its own thread, so the blocking connect never delays the timer.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to mmSocket
            // because mmSocket is final.
            BluetoothSocket tmp = null;
            mmDevice = device;

            try {
                // Get a BluetoothSocket to connect with the given BluetoothDevice.
                tmp = device.createRfcommSocketToServiceRecord(UUID.fromString(B_UUID));
            } catch (IOException e) {
                Log.e(TAG, "Socket's create() method failed", e);
            }
            mmSocket = tmp;
        }

        /**
         * A failed connect closes the socket and ends quietly; isConnected stays false, so the
         * next timer run starts a new attempt.
         */
        public void run() {
            try {
                // Connect to the remote device through the socket. This call blocks
                // until it succeeds or throws an exception.
                mmSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and return.
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Could not close the client socket", closeException);
                }
                return;
            }
            Log.i(TAG, "Mobile device succesfully conected to bt hub");

            // A second reader is not started if one has already marked the service as connected;
            // this socket is then closed.
            if (!isConnected) {
                connectedThread = new ConnectedThread(mmSocket);
                connectedThread.start();
            } else cancel();
        }

        // Closes the client socket and causes the thread to finish.
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close the client socket", e);
            }
        }
    }

    /**
     * Owns an open socket: run reads it until an IOException, write sends through it, and cancel
     * closes it to end the read.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private byte[] mmBuffer; // mmBuffer store for the stream

        public ConnectedThread(BluetoothSocket socket) {
            // Set here, on the ConnectThread, before the reader starts, so a timer run in between
            // already treats the link as open.
            isConnected = true;
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;


            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "Error occurred when creating input stream", e);
            }
            try {
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "Error occurred when creating output stream", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // One read fills at most 1024 bytes and each read is handled as one message, so text
            // split across reads or two messages in one read are passed on as read.
            mmBuffer = new byte[1024];
            int numBytes; // bytes returned from read()
            Log.w(TAG, "ConnectedThread Started");
            dbHelper.makeLog(TAG, "ConnectedThread Started");

            // Keep listening to the InputStream until an exception occurs.
            while (true) {
                try {
                    // Read from the InputStream.
                    numBytes = mmInStream.read(mmBuffer);
                    // -1: the hub has closed the stream, which ends the link as a failed read does
                    if (numBytes == -1) throw new IOException("Input stream ended");
                    // Bytes are decoded with the platform default charset, encoded back with it
                    // and decoded as UTF-8; where the default is UTF-8 the text is unchanged.
                    String inputData = new String(mmBuffer, 0, numBytes);
                    byte bytes[] = inputData.getBytes();
                    String utf8EncodedString = new String(bytes, "UTF-8");
                    if (EventBus.getDefault().hasSubscriberForEvent(BluetoothMessageEvent.class)) {

                        Log.d(TAG, "InputStream: "+utf8EncodedString.trim());
                        EventBus.getDefault().post(new BluetoothMessageEvent(utf8EncodedString));
                    }

                // setDataToWidget event
                    setDataToWidget(utf8EncodedString);

                } catch (IOException e) {
                    // Any IOException ends the loop, including the one caused by cancel() closing
                    // the socket and the end of the stream. The next timer run then reconnects.
                    isConnected = false;
                    Log.d(TAG, "Input stream was disconnected", e);
                    dbHelper.makeLog(TAG, "Input stream was disconnected");
                    break;
                }
            }
            // The socket itself is closed only by cancel; here just the two streams are closed.
            try {
                mmInStream.close();
                mmOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sends data to the remote device.
        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) {
                Log.e(TAG, "Error occurred when sending data", e);
            }
        }

        // Shuts down the connection.
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close the connect socket", e);
            }
        }
    }

    /**
     * Only packets starting with "jU0A00" are handled. The text from index 8 on, trimmed, is
     * stored as a Frame. The widget event is posted only when the packet has a measurement end
     * time and the widget has a subscriber. Parse errors, a packet too short for its length
     * included, are logged and skipped.
     */
    private void setDataToWidget(String packet) {

        // The frame text starts after the first 8 characters, the 6-character prefix and two more.
        if (packet.startsWith("jU0A00")) {
            try {
                addFrameToDB(packet.substring(8).trim());
                // The full packet, prefix included, goes to MainActivity.getDataPacket.
                DataPacket theNewDataPacket = MainActivity.getDataPacket(packet.getBytes());
                Device device = dbHelper.getDeviceDao().queryForId(theNewDataPacket.getLoggerNo());
                if (theNewDataPacket.getMeasurementTimeEnd() != null) {
                    if (EventBus.getDefault().hasSubscriberForEvent(FloatingWidgetMessageEvent.class))  {
                        // The first temperature is divided by 10, so a raw 235 shows as "23.5°C".
                        String tmpVal = theNewDataPacket.getTemperatures()[0] / 10.0f + "°C";//get temp
                        Integer alarm = 0;
                        if (device != null) {
                            // Raw values are compared with strict inequalities, so a reading equal
                            // to a limit raises no alarm; with min 0, a raw -12 sets alarm to 1.
                            if (device.getMinTemp() != null && (theNewDataPacket.getTemperatures()[0] < device.getMinTemp().shortValue())) alarm = 1;
                            if (device.getMaxTemp() != null && (device.getMaxTemp().shortValue() < theNewDataPacket.getTemperatures()[0])) alarm = 1;
                        }
                        EventBus.getDefault().post(new FloatingWidgetMessageEvent(theNewDataPacket.getLoggerNo(), tmpVal, alarm));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the frame only when no row has exactly the same text; query errors are printed and
     * the frame is then not stored.
     */
    private void addFrameToDB(String dataPacket) {
        RuntimeExceptionDao<Frame, Integer> frameRunTimeDao = dbHelper.getFrameRunTimeDao();
        Frame frame = new Frame(dataPacket);
        try {
            QueryBuilder<Frame, Integer> qb = frameRunTimeDao.queryBuilder();
            qb.where().eq("frame", dataPacket);
            Frame existingFrame = frameRunTimeDao.queryForFirst(qb.prepare());
            frameRunTimeDao.clearObjectCache();
            if (existingFrame == null) frameRunTimeDao.create(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private interface MessageConstants {
        public static final int MESSAGE_READ = 0;
        public static final int MESSAGE_WRITE = 1;
        public static final int MESSAGE_TOAST = 2;
    }
}
