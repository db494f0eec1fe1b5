/*
 * Runs a repeating timer that, on each pass, reloads the hub id, hub key and console address from
 * the Settings table. When both id and key are known and a network is active, it posts up to 50
 * unposted frames to the console and deletes them once the server answers errCode 0. On the first
 * pass, and on every pass whose count is a multiple of 12, it also refreshes the IMEI and version
 * code and posts the hub status. A status reply with hasCommand "Y" leads to fetching a command,
 * gzipping the Log table into a file, uploading it and reporting DONE or FALSE for that command.
 * Every request goes through one shared HttpClient and one shared httpPost field, which each
 * sender assigns just before posting.
 */
package pl.tallavex.bluradiomobile.helpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import renbeTro.DatabaseHelper;
import renbeTro.Frame;
import renbeTro.Settings;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that periodically uploads stored frames and the hub status to the console REST API
 * and answers the server's log upload commands.
 */
public class HubSendDataService extends Service {

    /**
     * Replaced by each startTimer call, and cancelled and set to null by stopTimerTask.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Advanced once per timer pass; the status branch tests it, so after the first pass it holds
     * 1.
     */
    public int counter=0;
    /**
     * Counts only objects made through the two-argument constructor.
     */
    static int instances =0;
    String TAG="HubSendDataService";
    String REST_TAG="bluRestApi";
    boolean run=true;
    /**
     * Shared by every request this service sends, so each response body is read or consumed before
     * the next request.
     */
    HttpClient httpclient = new DefaultHttpClient();
    /**
     * Each sender assigns this just before posting; postToConsole sends whatever was assigned
     * last.
     */
    HttpPost httpPost;
    long oldTime = 0L;
    /**
     * Static values filled from Settings on each pass; a missing setting leaves the previous value
     * in place, and IMEI stays null until an IMEI row exists.
     */
    static String hubKey;
    static String hubId;
    static String IMEI=null;
    Context context= null;
    DatabaseHelper dbHelper = null;
    /**
     * Derived from the hubFH setting by loadFH; they stay 0.0 until that setting has been read.
     */
    static Float hubFirmwareVer = 0.0f, hubHardwareVer = 0.0f;
    /**
     * Fetched from dbHelper on every timer pass; getJsonStatusToSend also queries it, so a status
     * body can only be built after a pass has set it.
     */
    RuntimeExceptionDao<Settings, String> settings;
    /**
     * The console's REST address; the "consoleUrl" setting replaces it.
     */
    static final String CONSOLE_URL = "https://api.hub.example/rest/1.0/resources/";
    /**
     * Overwritten on each pass by loadConsoleUrl; every request address is this prefix plus a
     * resource name such as measurementbatch.
     */
    static String consoleUrl = CONSOLE_URL;

    /**
     * Used when the platform creates the service; context and dbHelper stay null until
     * onStartCommand.
     */
    public HubSendDataService() {
        super();
    }
    /**
     * Supplies the database helper directly, so onStartCommand does not create one.
     */
    public HubSendDataService(Context c, DatabaseHelper dbh) {
        super();
        this.context=c;
        this.dbHelper =dbh;
        instances++;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A helper is created only when none came through the constructor.
        if(dbHelper==null){
            dbHelper = new DatabaseHelper(getBaseContext());
        }
        // Each start request restarts the timer, because startTimer cancels any timer already
        // running.
        startTimer();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Sends a broadcast with the action ".RestartSensor" before the timer is cancelled.
        Intent broadcastIntent = new Intent(".RestartSensor");
        sendBroadcast(broadcastIntent);
        // Cancelling stops later passes; a pass that is already running is not interrupted.
        stopTimerTask();

    }

    /**
     * createSendDataTask must run before schedule because it creates the TimerTask that schedule
     * receives.
     * The first run comes after 10 s, and each later run starts 10 s after the previous one ends
     * (fixed delay).
     */
    public void startTimer() {
        // a timer left by an earlier start is stopped first, so only one uploads
        stopTimerTask();
        timer = new Timer();
        createSendDataTask();
        // Timer runs all passes on its single background thread, so a slow pass delays the next
        // one rather than overlapping it.
        timer.schedule(timerTask, 10*1000, 10*1000);
    }

    /**
     * Only builds the task and assigns it to timerTask; startTimer does the scheduling.
     */
    public void createSendDataTask(){
        timerTask = new TimerTask() {
            public void run() {
                // This is the only place the pass count advances; the logged value is the count
                // before the increment.
                Log.i(TAG, "in timer ++++  " + (counter++));
                // Settings are reloaded on every pass, so a changed hubId, hubKey or consoleUrl
                // takes effect within one interval.
                settings = dbHelper.getSettingRunTimeDao();
                loadHubId(settings);
                loadHubKey(settings);
                consoleUrl = loadConsoleUrl(settings);
                ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // Without both id and key nothing is sent on this pass, but the counter has still
                // advanced.
                if(hubKey!=null && hubId!=null)
                {
                    Log.v(TAG, "I have keys");
                // activeNetwork is null when there is no default network, which also skips
                // sending.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) { //have network connection
                    Log.d(TAG, "I have connection with internet");
                    try {
                        // Frames go first; an exception from sendFrames skips the status step for
                        // this pass, because both share the outer try.
                        sendFrames();
                        // status is sent on the first run and then every 12th run
                        if (counter == 1 || counter%12==0){
                            // IMEI and version code are refreshed only on status passes.
                            loadIMEI(settings);
                            loadFH(settings);
                            // Blocks the timer thread for 5 s before the status post, which
                            // lengthens this pass and the gap before the next.
                            Thread.sleep(5000);

                        try{
                            // Status errors are caught on their own and only printed.
                            sendStatus();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }
            }
        };
    }
    private void loadHubKey(RuntimeExceptionDao<Settings, String> settings) {
        // Clearing the DAO object cache makes queryForId read the stored row instead of a cached
        // object; each loader below does the same.
        settings.clearObjectCache();
        Settings hubkeySet=settings.queryForId("hubKey");
        // A missing row keeps the previous static hubKey.
        if(hubkeySet==null){
            return;
        }
        hubKey=hubkeySet.getValue();
    }
    /**
     * The "consoleUrl" setting, or the console's own address without it.
     */
    static String loadConsoleUrl(RuntimeExceptionDao<Settings, String> settings) {
        settings.clearObjectCache();
        Settings consoleUrlSet = settings.queryForId("consoleUrl");
        return consoleUrlSet == null ? CONSOLE_URL : consoleUrlSet.getValue();
    }
    private void loadHubId(RuntimeExceptionDao<Settings, String> settings) {
        settings.clearObjectCache();
        Settings hubIdSet=settings.queryForId("hubId");
        // A missing row keeps the previous static hubId.
        if(hubIdSet==null){
            return;
        }
        hubId=hubIdSet.getValue();
    }
    private void loadFH(RuntimeExceptionDao<Settings, String> settings) {
        settings.clearObjectCache();
        Settings f=settings.queryForId("hubFH");
        if(f==null){
            return;
        }
        // first four hex digits are the firmware version, next four the hardware version
        Integer firmware = Integer.decode("0x"+f.getValue().substring(0,4));
        Integer hardware = Integer.decode("0x" + f.getValue().substring(4, 8));
        Log.w(TAG, "HF " + f.getValue() + " " + firmware + " " + hardware);
        // Values under 10 are scaled by 100 so the division below returns them as whole versions.
        // For example, "000400C8" gives firmware 4 → 400 → 4.0 and hardware 0xC8 = 200 → 2.0,
        // while a leading "0123" gives 0x123 = 291 → 2.91.
        if(firmware<10)
        {
            firmware = firmware*100;
        }
        if(hardware<10)
        {
            hardware = hardware*100;
        }
        hubFirmwareVer = Float.valueOf(firmware)/100f;
        hubHardwareVer = Float.valueOf(hardware)/100f;
    }
    /**
     * Only a present IMEI row updates the static; otherwise the earlier value, or null, stays.
     */
    private void loadIMEI(RuntimeExceptionDao<Settings, String> settings) {
        settings.clearObjectCache();
        Settings imeiSet =settings.queryForId("IMEI");
        if(imeiSet==null){
            return;
        }
        IMEI=imeiSet.getValue();
    }

    /**
     * Posts the status body to hubstatus and, when the reply asks for it, fetches and answers the
     * server's command within the same pass.
     */
    private void sendStatus() throws JSONException, IOException {
        JSONObject postParameters = getJsonStatusToSend();
        httpPost = new HttpPost(consoleUrl + "hubstatus");
        final String jsonString = postToConsole(postParameters);
        JSONObject jObject = new JSONObject(jsonString);
        // errCode only decides the log line; the hasCommand check runs whatever errCode is.
        if (jObject.getInt("errCode")==0){
            Log.d(REST_TAG, "I have send data :-D");
        }
        String hasCommand =null;
        if (jObject.has("hasCommand")) {
            hasCommand = jObject.getString("hasCommand");
            Log.w(REST_TAG, "server command: "+hasCommand);
            // Any other hasCommand value, or none at all, ends the status step.
            if(hasCommand.equals("Y")){
                sendReadCommand();
            }
        }

    }
    /**
     * Asks hubcommand for the pending command, sending the hub id and the key in upper case.
     */
    private void sendReadCommand() throws JSONException, IOException {
        JSONObject postParameters = new JSONObject();
        postParameters.put("hubId", hubId);
        postParameters.put("authKey", hubKey.toUpperCase());
        httpPost = new HttpPost(consoleUrl + "hubcommand");
        final String jsonString = postToConsole(postParameters);
        JSONObject jObject = new JSONObject(jsonString);
        // commandId, code and hasNext are only logged; the upload below reads commandId from the
        // reply again.
        String commandId = null;
        if (jObject.has("commandId")) {
            commandId = jObject.getString("commandId");
            Log.w(REST_TAG, "server command Id: "+commandId);
        }
        String code =null;
        if (jObject.has("code")) {
            code = jObject.getString("code");
            Log.w(REST_TAG, "server command code: "+code);
        }
        String hasNext =null;
        if (jObject.has("hasNext")) {
            hasNext = jObject.getString("hasNext");
            Log.w(REST_TAG, "server command hasNext: "+hasNext);
        }
        // getString throws JSONException when the reply has no commandId, so no upload happens
        // then.
        sendStatusFile(jObject.getString("commandId"));
    }

    /**
     * Dumps every Log row into a gzip file, uploads it as the multipart part "file" with the
     * command id as a header, then reports DONE or FALSE from the upload reply's errCode.
     */
    public void sendStatusFile(String commandId) {
        httpPost = new HttpPost(consoleUrl + "hublogfileupload");
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        List<renbeTro.Log> logs= dbHelper.getLogRunTimeDao().queryForAll();
        StringBuilder sb=new StringBuilder();
        for(renbeTro.Log l: logs){
            // Each row becomes "[time:id];type;value", e.g. time 1700, id 3, type W and value x
            // give "[1700:3];W;x".
            sb.append(String.format("[%d:%d];%s;%s\n",l.getTime() ,l.getId(), l.getType(), l.getValue()));
        }
        // the log file is uploaded gzip-compressed
        try {
            // Mode 0 is MODE_PRIVATE, so an earlier logs.txt is replaced; the file sits in
            // getFilesDir(), where the File below finds it by the same name.
            FileOutputStream fileos= openFileOutput("logs.txt", 0);
            GZIPOutputStream os= new GZIPOutputStream(fileos);
            os.write(sb.toString().getBytes());
            os.flush();
            // Closing the gzip stream writes its trailer, so the file is complete before it is
            // attached.
            os.close();
            fileos.close();
        } catch (Exception e) {
            // a file that could not be written whole is not uploaded
            e.printStackTrace();
            return;
        }
        File file=new File(getBaseContext().getFilesDir(), "logs.txt");
        FileBody fileBody=new FileBody(file);
        builder.addPart("file",fileBody);
        HttpEntity entity = builder.build();

        httpPost.setEntity(entity);
        // The command id travels as a request header, not in the body.
        httpPost.setHeader("commandId", commandId);
        Log.w(REST_TAG, "server command sending log file: ");
        Log.w(REST_TAG, httpPost.toString());
        HttpResponse response = null;
        try {
            // A failed request leaves response null, which ends the method without a status
            // report.
            response = httpclient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a 200 reply with a non-empty body that parses as JSON with an errCode leads to a
        // DONE or FALSE report; a JSON error is only printed.
        if(response!=null && response.getStatusLine().getStatusCode()==200)
        {
            HttpEntity responseEntity = response.getEntity();
            if(responseEntity!=null){
                try {
                    String result= convertInputStreamToString(responseEntity.getContent());
                    Log.d(REST_TAG, result);
                    if(result!=null && !result.isEmpty()){
                        try {
                            JSONObject jObject = new JSONObject(result);
                            if (jObject.getInt("errCode") == 0) {
                                // sendStatusOfCommand reassigns the shared httpPost field for its
                                // own request.
                                sendStatusOfCommand(commandId, "DONE");
                                Log.w(REST_TAG, "server command sending log DONE ");
                            }
                            else
                            {
                                sendStatusOfCommand(commandId, "FALSE");
                                Log.w(REST_TAG, "server command sending log FALSE ");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(response!=null) EntityUtils.consumeQuietly(response.getEntity());

    }

    /**
     * Posts the command id and its status word to hubcommandstatus; errCode only affects logging.
     */
    private void sendStatusOfCommand(String commandId, String code) throws JSONException, IOException {
        JSONObject postParameters = new JSONObject();
        postParameters.put("hubId", hubId);
        postParameters.put("authKey", hubKey.toUpperCase());
        postParameters.put("commandId", commandId);
        postParameters.put("status", code);
        httpPost = new HttpPost(consoleUrl + "hubcommandstatus");
        final String jsonString = postToConsole(postParameters);
        JSONObject jObject = new JSONObject(jsonString);
        if (jObject.getInt("errCode")==0){
            Log.d(REST_TAG, "I have send status of command :-D");
        }

    }

    /**
     * Sends at most 50 unposted frames, oldest create_at first, and deletes exactly those rows
     * once the server answers errCode 0; otherwise they stay and are retried on the next pass.
     */
    private void sendFrames() throws SQLException, JSONException, IOException {
        RuntimeExceptionDao<Frame, Integer> frameRunTime =dbHelper.getFrameRunTimeDao();
        frameRunTime.clearObjectCache();
        QueryBuilder<Frame, Integer> queryBuilder = frameRunTime.queryBuilder();
        queryBuilder.where().eq("posted_blulog", false);
        queryBuilder.orderBy("create_at", true);
        // With 120 frames waiting, consecutive passes send 50, 50 and 20, at most one batch per
        // pass.
        queryBuilder.limit(50L);
        List<Frame> frameList = queryBuilder.query();
        if(frameList.size()>0)
        {
            JSONObject postParameters =getJsonFrameToSend(frameList);
            httpPost = new HttpPost(consoleUrl + "measurementbatch");
            final  String jsonString = postToConsole(postParameters);
            JSONObject jObject = new JSONObject(jsonString);
            if (jObject.getInt("errCode")==0){
                // Sent rows are deleted rather than flagged, so they cannot be picked again.
                frameRunTime.delete(frameList);
                Log.d(TAG, "I have send data :-D count: "+frameList.size());
            }
        }
    }

    /**
     * Sends the shared httpPost field, so callers must assign it right before calling. Returns the
     * body of a 200 response, or null for any other status, a missing or empty body, or a read
     * failure. A request that fails throws its IOException.
     */
    private String postToConsole(JSONObject postParameters) throws IOException, JSONException {

        StringEntity entity = new StringEntity(postParameters.toString());
        httpPost.setEntity(entity);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");

        HttpResponse response =null;
        try {
            response = httpclient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and rethrown, so the caller's catch sees it as well.
            throw e;
        }
        // response is set here, since execute either returned or threw.
        if(response.getStatusLine().getStatusCode()==200)
        {
            HttpEntity responseEntity = response.getEntity();
            if(responseEntity!=null){
                try {
                    String result= convertInputStreamToString(responseEntity.getContent());
                    Log.d(TAG, result);
                    if(result!=null && !result.isEmpty()){
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // another status still holds the client's connection until its body is read
        else EntityUtils.consumeQuietly(response.getEntity());
        return null;
    }

    /**
     * Builds the status body; type joins "BRM", the app's versionName and the btStatus setting,
     * e.g. versionName 1.2 and btStatus OK give "BRM1.2_OK", or "BRM1.2_" when the setting is
     * missing.
     */
    private JSONObject getJsonStatusToSend() throws JSONException {
        JSONObject postParameters = new JSONObject();
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Relies on the settings DAO that the current timer pass assigned.
            this.settings.clearObjectCache();
            Settings btStatus=this.settings.queryForId("btStatus");
            String status=btStatus!=null? btStatus.getValue():"";
            postParameters.put("type", "BRM" + pInfo.versionName + "_" + status);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        postParameters.put("hubId", hubId);
        // hubKey is non-null here because the timer pass checks it before any status is sent.
        postParameters.put("authKey", hubKey.toUpperCase());
        postParameters.put("firmwareVer", hubFirmwareVer);
        postParameters.put("hardwareVer", hubHardwareVer);
        // Seconds since the epoch, from the device clock.
        postParameters.put("dateTime", System.currentTimeMillis() / 1000);
        postParameters.put("ntpTime", "N");
        if (IMEI != null)
            postParameters.put("imei", IMEI);
        // A copy without authKey is what gets logged, so the key itself stays out of the log.
        JSONObject logged = new JSONObject(postParameters.toString());
        logged.remove("authKey");
        Log.i("PREPARED JSON", logged.toString());
        return postParameters;
    }

    interface AfterPostInterface {
        public void  onPostFinished(String result);
    }


    /**
     * frames and times are parallel arrays: index i of each belongs to the i-th frame in query
     * order.
     */
    public JSONObject getJsonFrameToSend(List<Frame> frameList ) throws JSONException {
        JSONArray frames = new JSONArray();
        JSONArray times =  new JSONArray();
        int i =0;


        // For example, create_at 1000000000000 ms becomes 1000000000 s and then "3B9ACA00".
        for (Frame f : frameList){
            frames.put(i, f.getFrame());
            // creation time in seconds, as upper-case hex
            times.put(i, Long.toHexString(f.getCreate_at()/1000L).toUpperCase());
            i++;
        }


        JSONObject postParameters = new JSONObject();
        // hubId is upper-cased here, unlike in the status and command bodies.
        postParameters.put("hubId", hubId.toUpperCase());
        postParameters.put("authKey", hubKey.toUpperCase());
        postParameters.put("frames", frames);
        postParameters.put("times", times);
        JSONObject logged = new JSONObject(postParameters.toString());
        logged.remove("authKey");
        Log.i("PREPARED JSON", logged.toString());
        return postParameters;
    }
    /**
     * Joins the lines without their line breaks, so a multi-line body arrives as one string; the
     * stream is closed afterwards.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }




    /**
     * A second call does nothing because timer is already null; timerTask stays and is replaced on
     * the next start.
     */
    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
