/*
 * Loops on its own thread, pausing 5 s between passes, until stopT clears run. When BluetoothNew's
 * static hub id and key are both set and the device is connected, a pass posts up to 50 unposted
 * frames, oldest first, to measurementbatch and deletes them on errCode 0; when no frames wait, it
 * posts a status with fixed version numbers to hubstatus instead. While either value is missing,
 * it writes request strings over the Bluetooth connection so the hub can supply them. The console
 * address is read again from the settings through HubSendDataService.loadConsoleUrl for every
 * request.
 */
package pl.tallavex.bluradiomobile.helpers;

import android.content.Context;
import android.util.Log;

import renbeTro.DatabaseHelper;
import renbeTro.Frame;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallavex.bluradiomobile.BluetoothNew;

public class HubSendDataThread extends Thread {
    /**
     * Counts constructed threads; only stopT's log line reads it.
     */
    static int instances =0;
    String TAG="UploadDog";
    /**
     * volatile so a stopT call from another thread is seen by the loop, which checks it only at
     * the top of each pass.
     */
    volatile boolean run=true;
    /**
     * One client per thread, reused by every pass; each response body is read or consumed so its
     * connection is released.
     */
    HttpClient httpclient;
    HttpPost httpPost;
    Context context= null;
    DatabaseHelper dbHelper = null;

    public HubSendDataThread(Context c, DatabaseHelper dbh) {
        super();
        this.context=c;
        this.dbHelper =dbh;
        instances++;
        httpclient = new DefaultHttpClient();
    }


    @Override
    public void run() {
        while(run){
            if(BluetoothNew.hubKey!=null && BluetoothNew.hubId!=null)
            {
            if(ConnectivityStatus.isConnected(context)){
                // The same frame query as the service: clear the cache, then up to 50 rows with
                // posted_blulog false, oldest first.
                RuntimeExceptionDao<Frame,Integer> frameRunTime =  dbHelper.getFrameRunTimeDao();
                try {
                    frameRunTime.clearObjectCache();
                    QueryBuilder<Frame,Integer> queryBuilder = frameRunTime.queryBuilder();
                    queryBuilder.where().eq("posted_blulog", false);
                    queryBuilder.orderBy("create_at", true);
                    // With 120 frames waiting, three passes send 50, 50 and 20, and a status goes
                    // out only on the fourth.
                    queryBuilder.limit(50L);
                    List<Frame> frameList = queryBuilder.query();


                    if(frameList.size()>0)
                    {

                        JSONObject postParameters = getJsonFrameToSend(frameList);
                        // The console address is read again from the settings for each request.
                        httpPost = new HttpPost(HubSendDataService.loadConsoleUrl(dbHelper.getSettingRunTimeDao()) + "measurementbatch");
                        StringEntity entity = new StringEntity(postParameters.toString());
                        httpPost.setEntity(entity);
                        httpPost.setHeader("Accept", "application/json");
                        httpPost.setHeader("Content-type", "application/json");
                        // An IOException here goes to the outer catch, leaving the frames for the
                        // next pass.
                        HttpResponse response = httpclient.execute(httpPost);
                        if(response.getStatusLine().getStatusCode()==200)
                        {
                            HttpEntity responseEntity = response.getEntity();
                            if(responseEntity!=null){
                                try {
                                    String result= convertInputStreamToString(responseEntity.getContent());
                                    Log.d(TAG, result);
                                    if(result!=null && !result.isEmpty()){
                                        JSONObject jObject = new JSONObject(result);
                                        if (jObject.getInt("errCode")==0){
                                            // Frames are deleted only on errCode 0; otherwise the
                                            // same oldest frames are retried on the next pass.
                                            frameRunTime.delete(frameList);
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else EntityUtils.consumeQuietly(response.getEntity());
                    }
                    else{
                        // Status is sent only on passes with no frames waiting, so a backlog holds
                        // it back. Its response is only released, not read.
                        JSONObject postParameters = getJsonStatusToSend();
                                httpPost = new HttpPost(HubSendDataService.loadConsoleUrl(dbHelper.getSettingRunTimeDao()) + "hubstatus");
                                StringEntity entity = new StringEntity(postParameters.toString());
                                httpPost.setEntity(entity);
                                httpPost.setHeader("Accept", "application/json");
                                httpPost.setHeader("Content-type", "application/json");
                                EntityUtils.consumeQuietly(httpclient.execute(httpPost).getEntity());
                            }  } catch (Exception e) {
                    // Any failure in a pass is printed, and the loop goes on after the usual
                    // sleep.
                    e.printStackTrace();
                }
            }
            }
            else
            {
                // hub id or key still unknown: ask the hub for them over Bluetooth
                if(BluetoothNew.mBluetoothConnection!=null)
                {
                    try {
                        // Each missing value gets its own string, with 500 ms between them; the
                        // pass repeats every 5 s until BluetoothNew holds both.
                        if(BluetoothNew.hubId==null)
                            BluetoothNew.mBluetoothConnection.write("bT0104\n".getBytes());
                        sleep(500);
                        if(BluetoothNew.hubKey==null)
                            BluetoothNew.mBluetoothConnection.write("bT0105\n".getBytes());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The 5 s pause comes on top of the time the pass itself took.
                sleep(5*1000);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps going while run is true.
                e.printStackTrace();
            }
        }


    }

    /**
     * Versions are the constants 4 and 2 rather than values from the hub, and no type or imei
     * field is sent.
     */
    private JSONObject getJsonStatusToSend() throws JSONException {
        JSONObject postParameters = new JSONObject();
        postParameters.put("hubId", BluetoothNew.hubId);
        postParameters.put("authKey", BluetoothNew.hubKey.toUpperCase());
        postParameters.put("firmwareVer", 4);
        postParameters.put("hardwareVer", 2);
        postParameters.put("dateTime", System.currentTimeMillis() / 1000);
        postParameters.put("ntpTime", "N");
        return postParameters;
    }

    public JSONObject getJsonFrameToSend(List<Frame> frameList ) throws JSONException {
        JSONArray frames = new JSONArray();
        JSONArray times =  new JSONArray();
        int i =0;


        // For example, create_at 1234567890123 gives "1234567890"; a value with fewer than ten
        // digits makes substring throw.
        for (Frame f : frameList){
            frames.put(i, f.getFrame());
            // first ten digits of the millisecond timestamp, i.e. seconds
            times.put(i, Long.toString(f.getCreate_at()).substring(0, 10));
            i++;
        }


        JSONObject postParameters = new JSONObject();
        // hubId is sent as stored, without upper-casing.
        postParameters.put("hubId", BluetoothNew.hubId);
        postParameters.put("authKey", BluetoothNew.hubKey.toUpperCase());
        postParameters.put("frames", frames);
        postParameters.put("times", times);
        return postParameters;
    }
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
     * Only clears the flag without interrupting the thread, so a pass in progress, and its sleep,
     * finish first.
     */
    public void stopT() {
        run=false;
        Log.e(TAG, "Watch dog (" + instances + " ) is stop");
    }

}
