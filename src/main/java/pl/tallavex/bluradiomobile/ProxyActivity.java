/*
 * Reads and writes a hub's proxy address, user and password over Bluetooth. onCreate sends the
 * bTX0 request and starts a five-second timeout. The reply reaches getProxySettingsCallback, which
 * decodes the hex payload into an 83-byte frame and fills the three inputs when its CRC matches.
 * Save packs the inputs into the same frame and sends it after bTX1, and
 * setProxySettingsCallBackSuccess reports the reply. Both directions share the static getDataDone
 * flag and countDownTimer: a callback sets the flag, and the check that consumes it cancels
 * whichever timer is current.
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

public class ProxyActivity extends AppCompatActivity {

   /**
    * Hex payload of the last bTX0 reply without its six-character prefix, and null until one
    * arrives.
    */
   private static String proxyHexStringData;

   public static String bTX0 = "bTX000";

   static Context context;
   public static String bTX1 ="bTX001";

   private static final String TAG ="ProxyActivity";
   private static  boolean getDataDone;
   private static CountDownTimer countDownTimer;
   private Button saveButton;

   /**
    * Flag byte kept between reading and writing. Bits 0 to 2 mark whether the address, user and
    * password are present. createSettings rewrites only those bits, so any other bits read from
    * the hub are sent back unchanged.
    */
   private static byte settings;

   private static EditText proxyAddress, proxyUser, proxyPassword;
   private static RelativeLayout inputsLayout, progressLayout;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_proxy);
      context = getApplicationContext();

      proxyAddress = findViewById(R.id.proxyAddress);
      proxyUser = findViewById(R.id.proxyUser);
      proxyPassword = findViewById(R.id.proxyPass);
      inputsLayout = findViewById(R.id.inputsLayout);
      progressLayout = findViewById(R.id.progressLayout);
      saveButton = findViewById(R.id.saveButton);



      try {
         getInputs();
      } catch (Exception e){
         e.printStackTrace();
         setInputsVisible();
      }

      saveButton.setOnClickListener((v)-> {

         // The write timeout is created before the frame is sent, so a reply can cancel it. If no
         // reply has set the flag after five seconds, the inputs reappear with an error message.
         countDownTimer = new CountDownTimer(5000, 2000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
               if (!ProxyActivity.getDataDone()) {
                  SettingsActivity.showMessage(context, "Write Proxy Settings failed");
                  setInputsVisible();
               }
            }
         }.start();
         setProgressVisible();
         setProxySettings();

      });
   }

   private void getInputs() {
      countDownTimer = new CountDownTimer(5000, 1000) {
         public void onTick(long millisUntilFinished) {
            SettingsActivity.showMessage(context,"Reading data");
         }
         public void onFinish() {
            if (!getDataDone()) {
               SettingsActivity.showMessage(context, "Proxy read failed");
               SettingsActivity.isEndCountDown = true;
               setInputsVisible();
            }
         }
      }.start();
      getProxySettings();
   }

   /**
    * Consumes the flag. When it is set, this cancels the current timer, shows a message, clears
    * the flag and returns true, so a second call returns false until the next reply.
    */
   static boolean getDataDone() {
      if (getDataDone) {
         countDownTimer.cancel();
         SettingsActivity.showMessage(context,"Data read");
         getDataDone = false;
         return true;
      } else {return false;}
   }
   private static boolean setDataDone() {
      if (getDataDone) {
         countDownTimer.cancel();
         getDataDone = false;
         return true;
      } else {return false;}
   }

   private void getProxySettings() {
      try {
         BluetoothServicesS.writeAndWait(bTX0);
      } catch (InterruptedException e) {
         e.printStackTrace();
         setProgressVisible();
      }

   }

   private static void setProgressVisible() {
      inputsLayout.setVisibility(View.GONE);
      progressLayout.setVisibility(View.VISIBLE);
   }
   static void setInputsVisible() {
      progressLayout.setVisibility(View.GONE);
      inputsLayout.setVisibility(View.VISIBLE);
   }

   public static void getProxySettingsCallback(String s) {
      // s must hold at least six characters. A reply with another prefix keeps the previous
      // payload but still sets the flag, so setInput decodes whatever was stored before.
      if (s.substring(0,6).equals(bTX0))
      {
         proxyHexStringData = s.substring(6);
         }
      getDataDone = true;
      if(ProxyActivity.getDataDone()) setInput();
   }
   public static void setProxySettingsCallBackSuccess(String s) {
      // Success is exactly bTX1 followed by "00". Any reply sets the flag so setDataDone()
      // cancels the write timeout and the inputs come back.
      if (s.equals(bTX1 + "00")) {
         SettingsActivity.showMessage(context,"Proxy settings write success");
      } else {
         SettingsActivity.showMessage(context,"Can't write proxy settings");
      }
      getDataDone = true;
      if (ProxyActivity.setDataDone()) {
         setInputsVisible();
      }
   }

   private static void setInput(){
      if (proxyHexStringData!=null)
         decodeProxy(proxyHexStringData);
   }

   private static void decodeProxy(String data){
      byte[] fromHubRawData = DecodeEncode.hexToByteArray(data);
      // The frame travels byte-reversed, so reversing it restores the order that compressProxy
      // builds: flags at 0, address at 1 to 40, user at 41 to 60, password at 61 to 80 and CRC at
      // 81 and 82.
      fromHubRawData = changeByteOrder(fromHubRawData);

      //CRC data part
      short crcData = (short) DecodeEncode.getCRC(fromHubRawData,81);
      // The received CRC is high byte first, so bytes 0x12 and 0x34 give 0x1234. A mismatch leaves
      // settings and the inputs unchanged.
      short receivedCrc = (short) ((fromHubRawData[81] & 0xff) << 8 | fromHubRawData[82] & 0xff);
      Log.d(TAG,Integer.toHexString(crcData));
      Log.d(TAG,Integer.toHexString(receivedCrc));

      if(crcData == receivedCrc ) {
              settings =fromHubRawData[0];
         setInputText(fromHubRawData);

      }
   }

   public static byte[] compressProxy(){
      byte[] compressed = new byte[83];

      String address = proxyAddress.getText().toString();
      String user = proxyUser.getText().toString();
      String password =proxyPassword.getText().toString();

      createSettings();

      // Settings: byte: hub setting (bit 0: proxy addr present, bit 1: user present, bit 2: password present)
      compressed[0]= settings;

      // proxy addr: 40b - ( 1 - 40 )
      compressed = setDataOfProxy(40, 1, compressed, DecodeEncode.stringToByteArray(address));

      // user: 20b - (41 - 60)
      compressed = setDataOfProxy(20, 41, compressed, DecodeEncode.stringToByteArray(user));

      // password: 20b - ( 61 - 80 )
      compressed = setDataOfProxy(20, 61, compressed, DecodeEncode.stringToByteArray(password));

      // 81+82: crc from above data
      int crc = DecodeEncode.getCRC(compressed,81);
      // Stored high byte first to match decodeProxy, so a CRC of 0x1234 puts 0x12 at 81 and 0x34
      // at 82.
      compressed[81] = (byte) (((crc)>>8) & 0xff);
      compressed[82] = (byte) ((crc) & 0xff);


      return compressed;
   }

   private static void setInputText(byte[] b){

      proxyAddress.setText(DecodeEncode.byteDataToString(b ,1,40));
      proxyUser.setText(DecodeEncode.byteDataToString(b ,41,20));
      proxyPassword.setText(DecodeEncode.byteDataToString(b ,61,20));
   }

   private static byte[] changeByteOrder(byte[] compressed){
      // Reverses the array, so {a, b, c} becomes {c, b, a}. Length and index are held as bytes,
      // which limits it to arrays of at most 127 bytes, and the 83-byte frame fits.
      byte[] c = new byte[(byte)compressed.length];
      byte pos = (byte)(compressed.length -1);
      for (byte x: compressed ) {
         c[pos] = x;
         pos--;
      }
      return c;
   }

   private static void createSettings(){
      byte[] masks ={1,2,4};
      byte[] deleteMasks ={(byte) 0b11111110,(byte) 0b11111101,(byte) 0b11111011};
      // Example: with settings at 0, the address and password filled and the user empty, the
      // result is 0b101, which is 5.
      if (!proxyAddress.getText().toString().equals(""))
         //add mask
         settings |=  masks[0];
      else
         //delete mask
         settings &=deleteMasks[0];
      if (!proxyUser.getText().toString().equals(""))
         //add mask
         settings |=  masks[1];
      else
         //delete mask
         settings &=deleteMasks[1];
      if (!proxyPassword.getText().toString().equals(""))
         //add mask
         settings |=  masks[2];
      else
         //delete mask
         settings &=deleteMasks[2];
   }

   private static byte[] setDataOfProxy(int len, int position, byte[] compressed, byte[] data){
      // Copies exactly len bytes from position onward, so data needs at least len bytes, and
      // anything longer is cut at the field size.
      for (int i = 0; i < len; i++) {
         compressed[position] = data[i];
         position++;
      }
      return compressed;
   }

   private void setProxySettings(){
      byte[] fromHubRawData = compressProxy();
      fromHubRawData = changeByteOrder(fromHubRawData);
      // The outgoing line is bTX1, then the hex of the reversed frame, then CRLF.
      String s = bTX1 + DecodeEncode.byteArrayToHex(fromHubRawData) + "\r\n";
      try {
         BluetoothServicesS.writeAndWait(s);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }
}
