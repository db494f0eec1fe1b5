/*
 * Reads and writes two DNS address strings on a Bluetooth device and shows them in two input
 * fields. A read sends the bTX002 request, and the reply arrives later in getDnsSettingsCallback.
 * That callback hex-decodes the payload, checks its CRC and fills the fields. Saving packs a flag
 * byte, both addresses and a CRC into 83 bytes, then sends them with the bTX003 prefix. Each
 * operation starts a 5 second CountDownTimer that reports failure unless a reply handler has set
 * the shared done flag first. Views, timer and flag are static, so the static reply handlers can
 * reach the activity state.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import pl.tallavex.bluradiomobile.helpers.BluetoothServicesS;
import pl.tallavex.bluradiomobile.helpers.DecodeEncode;

public class DnsActivity extends AppCompatActivity{
    private final static String TAG =DnsActivity.class.getSimpleName();
    private Button  saveButton;

    /**
     * Completion flag shared by the read and write paths: reply handlers set it, and getDataDone()
     * or setDataDone() consume and clear it.
     */
    private static boolean getDataDone;
    private static RelativeLayout inputsLayout,progressLayout;

    private static EditText primaryDns,secondaryDns;

    /**
     * Holds a single timer; starting a read or write replaces it, and the done checks cancel
     * whichever one is current.
     */
    private static CountDownTimer countDownTimer;
    static Context context;

    private static String dnsHexStringData;

    /**
     * bTX002 requests the stored DNS data; bTX003 prefixes a write and is echoed at the start of
     * its reply.
     */
    public static String bTX002="bTX002",bTX003="bTX003";

    /**
     * Flag byte from the last read that passed its CRC check. Bit 0 marks a primary address and
     * bit 1 a secondary one, and it goes back as byte 0 on save.
     */
    private static byte settings;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dns);

        context=getApplicationContext();

        primaryDns=findViewById(R.id.primaryDns);
        secondaryDns =findViewById(R.id.secondaryDns);

        inputsLayout=findViewById(R.id.inputsLayout);
        progressLayout=findViewById(R.id.progressLayout);

        saveButton=findViewById(R.id.saveButton);

        try{
            getInputs();
        }
        catch(Exception e){
            e.printStackTrace();
            // If the read cannot even start, the inputs are shown at once so the user can still
            // type.
            setInputsVisible();
        }

        saveButton.setOnClickListener(view -> {
            // Runs for 5 seconds with a tick roughly every 2 seconds; onFinish only reports
            // failure if the write reply never set the flag.
            countDownTimer=new CountDownTimer(5000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    SettingsActivity.showMessage(context,"Writing data");
                }

                @Override
                public void onFinish() {
                    if (!setDataDone()) {
                        SettingsActivity.showMessage(context,"Write DNS settings failed");
                        setInputsVisible();
                    }
                }
            }.start();
            // Progress is shown before sending; setDnsSettingsCallBackSuccess or the timeout
            // switches back to the inputs.
            setProgressVisible();
            setDnsSettings();
        });
    }

    private void getInputs()
    {
        countDownTimer=new CountDownTimer(5000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SettingsActivity.showMessage(context, "Reading data");
            }

            @Override
            public void onFinish() {
                if (!getDataDone()) {
                    SettingsActivity.showMessage(context, "Dns read failed");
                    // Only the read timeout sets this flag on SettingsActivity.
                    SettingsActivity.isEndCountDown = true;
                    setInputsVisible();
                }
            }
        }.start();

        getDnsSettings();
    }

    private void getDnsSettings()
    {
        try
        {
            BluetoothServicesS.writeAndWait(bTX002);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            setProgressVisible();
        }
    }

    private static void setProgressVisible()
    {
        inputsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

     static void setInputsVisible()
     {
         progressLayout.setVisibility(View.GONE);
         inputsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Consumes the flag: when set, it stops the timeout, reports the read, clears the flag for the
     * next operation and returns true.
     */
    private static boolean getDataDone(){
        if(getDataDone){
            countDownTimer.cancel();
            SettingsActivity.showMessage(context,"Data read");
            getDataDone=false;
            return true;
        }
        return false;
    }

    /**
     * Sets the flag even when the echo is not bTX002, so any reply stops the timeout; a mismatched
     * reply re-decodes whatever hex was stored before, if any.
     */
    public static void getDnsSettingsCallback(String string)
    {
        // A reply shorter than six characters makes substring throw before the flag is set.
        if(string.substring(0,6).equals(bTX002))
        {
            dnsHexStringData=string.substring(6);
        }
        getDataDone=true;
        if(getDataDone())
        {
            setInputs();
        }
    }

    private static void setInputs()
    {
        if(dnsHexStringData!= null)
        {
            decodeDns(dnsHexStringData);
        }
    }

    private static void decodeDns(String string)
    {
        // Decoded bytes pass through the same changeByteOrder step as the write path, so the
        // indexes below match the compressDns layout.
        byte[] temp= DecodeEncode.changeByteOrder(DecodeEncode.hexToByteArray(string));

        // CRC over the first 81 bytes, stored big-endian in bytes 81 and 82
        short sizeOfTemp=0x0052;
        // Both CRCs are narrowed to short before comparing, so only their low 16 bits count.
        short crc=(short)DecodeEncode.getCRC(temp,sizeOfTemp-1);
        short dnsCrc=(short)((temp[sizeOfTemp-1]&0xff)<<8|temp[sizeOfTemp]&0xff);
        Log.d(TAG,Integer.toHexString(crc));
        Log.d(TAG,Integer.toHexString(dnsCrc));

        // On a mismatch nothing changes: the fields keep their text and settings keeps its
        // previous value.
        if(crc==dnsCrc)
        {
            settings =temp[0];
            setInputText(temp);
        }
    }

    private static void setInputText(byte[] temp)
    {
        // Bytes 1 to 40 hold the primary address and bytes 41 to 80 the secondary one.
        primaryDns.setText(DecodeEncode.byteDataToString(temp,1,40));
        secondaryDns.setText(DecodeEncode.byteDataToString(temp,41,40));
    }

    private void setDnsSettings()
    {
        // Frame: bTX003, then the hex of the reversed 83-byte block, then CRLF.
        byte[] dns=DecodeEncode.changeByteOrder(compressDns());
        String string=bTX003+ DecodeEncode.byteArrayToHex(dns)+"\r\n";
        try
        {
            BluetoothServicesS.writeAndWait(string);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static byte[] compressDns()
    {
        // Layout: byte 0 flags, bytes 1 to 40 primary, bytes 41 to 80 secondary, bytes 81 and 82
        // the CRC of bytes 0 to 80.
        byte[] temp =new byte[83];
        String primary= primaryDns.getText().toString();
        String secondary= secondaryDns.getText().toString();

        createSettings();

        temp[0] =settings;
        // Exactly 40 bytes are copied, so stringToByteArray must return at least 40 bytes for each
        // field or the copy throws.
        temp =setDataOfDns(40,1, temp, DecodeEncode.stringToByteArray(primary));
        temp=setDataOfDns(40,41, temp, DecodeEncode.stringToByteArray(secondary));

        int crc=DecodeEncode.getCRC(temp,81);
        // High byte first: a CRC of 0x1A2B stores 0x1A at index 81 and 0x2B at index 82.
        temp[81]=(byte)(crc>>8&0xff);
        temp[82]=(byte)(crc&0xff);

        return temp;
    }

    private static void createSettings()
    {
        // The OR masks set bit 0 or 1, and the AND masks 0xFE and 0xFD clear that same bit,
        // leaving the other bits read from the device intact. For example, 0x07 with an empty
        // secondary field becomes 0x05.
        byte[] or={1,2};
        byte[] and={(byte)0xfe,(byte)0xfd};
        if(!primaryDns.getText().toString().equals(""))
            settings |=or[0];
        else
            settings &= and[0];
        if(!secondaryDns.getText().toString().equals(""))
            settings |=or[1];
        else
            settings &=and[1];
    }

    /**
     * Copies sizeFrom bytes into dataTo starting at index where, in place, and returns that same
     * array.
     */
    private static byte[] setDataOfDns(int sizeFrom, int where, byte[] dataTo, byte[] dataFrom)
    {
        for(int i=0;i<sizeFrom;i++)
        {
            dataTo[where++]=dataFrom[i];
        }
        return dataTo;
    }

    public static void setDnsSettingsCallBackSuccess(String string)
    {
        // Only the exact reply "bTX00300" counts as success. Any reply ends the wait.
        if(string.equals(bTX003+"00"))
            SettingsActivity.showMessage(context,"DNS settings write success");
        else
            SettingsActivity.showMessage(context,"Can't write DNS settings");
        // Setting and then consuming the flag stops the write timeout and brings the inputs back.
        getDataDone = true;
        if(setDataDone())
        {
            setInputsVisible();
        }
    }

    /**
     * Works like getDataDone but shows no message; the write timeout uses it to tell whether the
     * reply came.
     */
    static boolean setDataDone(){
        if(getDataDone){
            countDownTimer.cancel();
            getDataDone=false;
            return true;
        }
        return false;
    }
}
