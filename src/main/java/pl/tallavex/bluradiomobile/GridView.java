/*
 * Maps each incoming DataPacket from a radio logger onto a tile in a GridLayout. Each method looks
 * for a tile whose tag equals the logger number, or the logger number plus a probe suffix, or a
 * device id. If none is found, it builds, configures and adds one, then writes the packet's
 * readings, an HH:mm:ss time and a formatted signal strength into it. All methods are static and
 * share the date formatter and the two MediaPlayer fields, which temperature tiles receive when
 * they are created. Readings are written only when the packet has a measurement end time;
 * otherwise most methods refresh only the RSSI.
 */
package pl.tallavex.bluradiomobile;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.GridLayout;

import tallera.frames.DataPacket;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.tallavex.bluradiomobile.grid.bluHandleView2;
import pl.tallavex.bluradiomobile.grid.bluLightTempView;
import pl.tallavex.bluradiomobile.grid.bluMouseView2;
import pl.tallavex.bluradiomobile.grid.bluPlugInView;
import pl.tallavex.bluradiomobile.grid.bluPlugInView2;
import pl.tallavex.bluradiomobile.grid.bluTempHumidView2;
import pl.tallavex.bluradiomobile.grid.bluTempsFourProbesView3;
import pl.tallavex.bluradiomobile.grid.bluTempsSixProbesView2;
import pl.tallavex.bluradiomobile.grid.bluWave2View2;
import pl.tallavex.bluradiomobile.grid.bluWaveView2;
import pl.tallavex.bluradiomobile.grid.contactSensorView;
import pl.tallavex.bluradiomobile.grid.threePhaseSensorView;
import pl.tallavex.bluradiomobile.old.bluDKView;
import pl.tallavex.bluradiomobile.old.bluTempFourProbesView;
import pl.tallavex.bluradiomobile.old.bluTempHumidView;
import pl.tallavex.bluradiomobile.old.bluTempHysteresisView;
import pl.tallavex.bluradiomobile.old.bluWaveView;

public class GridView {
	public static final String TAG = "BluRadio GridView";
	/**
	 * Handed to temperature and handle tiles through soundMax or soundMin only when a tile is
	 * built, so these must be assigned before the first packet arrives; assigning a new player
	 * later does not reach tiles that already hold the old reference.
	 */
	public static MediaPlayer maxExceptionPlayer;
	public static MediaPlayer minExceptionPlayer;
	
	/**
	 * One formatter shared by every method; SimpleDateFormat is not synchronized, so these methods
	 * are expected to run on one thread at a time, such as the UI thread that owns the grid.
	 */
	final static SimpleDateFormat df= new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Halves and negates the packet's RSSI, renders it with Double.toString and appends "dBm",
	 * inserting a space when the number text is longer than five characters. A raw value of 90
	 * gives "-45.0dBm", while 200 gives "-100.0", six characters, and so "-100.0 dBm". Whether the
	 * halving truncates depends on the numeric type getRssi returns.
	 */
	public static String formatRSSI(DataPacket localDataPacket) {
		String str = Double.toString(localDataPacket.getRssi() / 2 * -1).trim();
    	if (str.length() > 5) {
    		str += " ";
    	}
    	str = str + "dBm";
    	return str;
	}
	
	/**
	 * Keeps one bluTempHumidView per logger number, creating it on the first packet and updating
	 * it on later ones; both packet and grid may be null, in which case nothing happens.
	 */
	public static void standardLoggerView(DataPacket localDataPacket, GridLayout grid, renbeTro.Device localDevice, Context localContext) {
        bluTempHumidView localbluTempHumidView;
        if ((localDataPacket != null) && (grid != null)) {
          // findViewWithTag compares tags with equals, so the tag set below must match
          // getLoggerNo() in type as well as value. A tile of another class with the same tag
          // throws ClassCastException on this assignment.
          if ((localbluTempHumidView = grid.findViewWithTag(localDataPacket.getLoggerNo())) != null) {
            // An existing tile gets only temperature and time here; humidity is written only in
            // the creation branch, so later humidity changes are not shown by this method.
            if (localDataPacket.getMeasurementTimeEnd() != null) {
              localbluTempHumidView.temp(localDataPacket.getTemperatures()[0]);
              localbluTempHumidView.time(df.format(
                  localDataPacket.getMeasurementTimeEnd()));
            }
            // RSSI is refreshed on every packet, even one without a measurement end time.
            localbluTempHumidView.rssi(formatRSSI(localDataPacket));
          } else {
            localbluTempHumidView = 
              new bluTempHumidView(localContext);
            localbluTempHumidView.soundMax(maxExceptionPlayer);
            localbluTempHumidView.soundMin(minExceptionPlayer); 
            // Alarm thresholds come from the device and are set only at creation; if the device is
            // null the tile keeps whatever defaults its class has.
            if (localDevice != null) {
            	Log.i(TAG, "maxTemp" + localDevice.getMaxTemp());
            	Log.i(TAG, "minTemp "+ localDevice.getMinTemp());
          	  localbluTempHumidView.setMaxAllowedTemp(localDevice.getMaxTemp());
          	  localbluTempHumidView.setMinAllowedTemp(localDevice.getMinTemp());
            }
            // Without this tag the next packet's lookup would miss and a second tile for the same
            // logger would be added to the grid.
            localbluTempHumidView.setTag(localDataPacket.getLoggerNo());
            localbluTempHumidView.id("#" + localDataPacket.getLoggerNo());
            if (localDataPacket.getMeasurementTimeEnd() != null) {
            	// The humidities array is read only when the device reports humidity, so packets
            	// from loggers without it need no humidity entry.
            	if (localDevice != null && localDevice.isHumidity()){
            		localbluTempHumidView.humidity(localDataPacket.getHumidities()[0]);
            	}
              localbluTempHumidView.temp(localDataPacket.getTemperatures()[0]);
              localbluTempHumidView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
            }
            localbluTempHumidView.rssi(formatRSSI(localDataPacket));
            grid.addView(localbluTempHumidView);
          }
        }
      }
	
	/**
	 * Pre-creates an empty tile for a device before any packet from it arrives, tagged and
	 * labelled with the device id; it writes no readings, time or RSSI. The device must not be
	 * null whenever the grid is non-null, because its id and thresholds are read without a check.
	 */
	public static void standardLoggerSquareViewDefault(GridLayout grid, renbeTro.Device localDevice, Activity localContext) {
        bluTempHumidView2 localbluTempHumidView;
        Log.i(TAG, Boolean.toString(grid != null));
        // The grid test comes first, so a null grid skips the lookup and the device is not
        // touched; a tile already tagged with this device id leaves the grid unchanged.
        if ((grid != null)&&(((localbluTempHumidView = grid.findViewWithTag(localDevice.getDevice_id())) == null))) {       	 
                localbluTempHumidView = new bluTempHumidView2(localContext.getApplicationContext());
                localbluTempHumidView.soundMax(maxExceptionPlayer);
                localbluTempHumidView.soundMin(minExceptionPlayer);
          	  localbluTempHumidView.setMaxAllowedTemp(localDevice.getMaxTemp());
          	  localbluTempHumidView.setMinAllowedTemp(localDevice.getMinTemp());
                localbluTempHumidView.setTag(localDevice.getDevice_id());
                
                localbluTempHumidView.id(localDevice.getDevice_id());
                                
                grid.addView(localbluTempHumidView);
              }
            } 

	/**
	 * Finds or creates the logger's bluTempHumidView2 and then, in both cases, writes the packet's
	 * readings, so a newly created tile shows values immediately. Packet and grid may be null, and
	 * the device may be null, in which case thresholds, name and humidity are skipped.
	 */
	public static void standardLoggerSquareView(DataPacket localDataPacket, GridLayout grid, renbeTro.Device localDevice, Activity localContext) {
	        bluTempHumidView2 localbluTempHumidView;
	        if ((localDataPacket != null) && (grid != null)) {
	          // The empty branch is intentional: a found tile is simply kept and flows into the
	          // shared update below.
	          if ((localbluTempHumidView = grid.findViewWithTag(localDataPacket.getLoggerNo())) != null) {  
	          } else {
	            localbluTempHumidView = 
	              new bluTempHumidView2(localContext.getApplicationContext());
	            localbluTempHumidView.soundMax(maxExceptionPlayer);
	            localbluTempHumidView.soundMin(minExceptionPlayer);
	            localbluTempHumidView.setActivity(localContext);
	            localbluTempHumidView.id(localDataPacket.getLoggerNo());
	            if (localDevice != null) {
	          	  localbluTempHumidView.setMaxAllowedTemp(localDevice.getMaxTemp());
	          	  localbluTempHumidView.setMinAllowedTemp(localDevice.getMinTemp());
	          	localbluTempHumidView.setDescription(localDevice.getName());
	          	  
	            }            
	            // The tile is added before its values are set; the update after this block fills
	            // it either way.
	            grid.addView(localbluTempHumidView);
	          }
	          if (localDataPacket.getMeasurementTimeEnd() != null) {
	            	if (localDevice != null && localDevice.isHumidity()){
	            		// Only the first humidity and first temperature entries are used, so the
	            		// packet needs at least one of each.
	            		localbluTempHumidView.humidity(localDataPacket.getHumidities()[0]);
	            	}
	            	localbluTempHumidView.temp(localDataPacket.getTemperatures()[0]);
	            	localbluTempHumidView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
	            }
	          localbluTempHumidView.rssi(formatRSSI(localDataPacket));
	        }
	      } 
	
	/**
	 * Builds four tiles for one multi-probe logger, one per probe, all sharing the device's
	 * thresholds, sounds and name.
	 */
	public static void eliosGridLoggerSquareView(DataPacket localDataPacket, GridLayout grid, renbeTro.Device localDevice, Activity localContext) {
        bluTempHumidView2 localbluTempHumidView;
        if ((localDataPacket != null) && (grid != null)) {
          // Only the first four letters are reached, because the loop below stops at q = 3; q
          // selects both the tag letter and the temperature index.
          String[] sensorNames={"A","B","C","D","E","F"}; 
          
          // one tile per probe, tagged "<loggerNo>-<probe letter>"
          for(int q=0; q<4;q++){
          // For logger 12 the loop looks up, and if needed creates, tiles tagged "12-A", "12-B",
          // "12-C" and "12-D".
          if ((localbluTempHumidView = grid.findViewWithTag(localDataPacket.getLoggerNo()+"-"+sensorNames[q])) != null) {  
          } else {
            localbluTempHumidView = 
              new bluTempHumidView2(localContext.getApplicationContext());
            localbluTempHumidView.soundMax(maxExceptionPlayer);
            localbluTempHumidView.soundMin(minExceptionPlayer);
            localbluTempHumidView.setActivity(localContext);
            localbluTempHumidView.id(localDataPacket.getLoggerNo()+"-"+sensorNames[q]);
            localbluTempHumidView.setTag(localDataPacket.getLoggerNo()+"-"+sensorNames[q]);
            if (localDevice != null) {
          	  localbluTempHumidView.setMaxAllowedTemp(localDevice.getMaxTemp());
          	  localbluTempHumidView.setMinAllowedTemp(localDevice.getMinTemp());
          	localbluTempHumidView.setDescription(localDevice.getName());
          	  
            }            
            grid.addView(localbluTempHumidView);
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	// Probe q shows temperatures[q], so the packet must carry at least four temperatures
        	// or this line throws ArrayIndexOutOfBoundsException.
        	localbluTempHumidView.temp(localDataPacket.getTemperatures()[q]);         	            	
            	localbluTempHumidView.time(df.format(
                        (localDataPacket.getMeasurementTimeEnd())));
            }
          // Every probe tile shows the same RSSI, since all four come from one radio packet.
          localbluTempHumidView.rssi(formatRSSI(localDataPacket));}
        }
      } 
	  
    /**
     * Unlike most methods here, neither packet nor grid is checked for null, and no branch writes
     * the RSSI.
     */
    public static void handleLoggerView(DataPacket localDataPacket, GridLayout grid, renbeTro.Device localDevice, Context localContext) {
	  bluHandleView2 localbluHandleView;
      if ((localbluHandleView = grid.findViewWithTag(localDataPacket.getLoggerNo())) != null) {
    	    if (localDataPacket.getMeasurementTimeEnd() != null) {
	            	localbluHandleView.temp(localDataPacket.getTemperatures()[0]);
	            	localbluHandleView.time(df.format(
	                        localDataPacket.getMeasurementTimeEnd()));
	            	// The handle state shown on the tile is taken from the packet's partition
	            	// value.
	            	localbluHandleView.handle(localDataPacket.getPartition());
	            	           
	            }

      	 
      } else {
        localbluHandleView = 
        new bluHandleView2(localContext);
        localbluHandleView.soundMax(maxExceptionPlayer);
        localbluHandleView.soundMin(minExceptionPlayer);
        if (localDevice != null) {
        	Log.i(TAG, "maxTemp" + localDevice.getMaxTemp());
        	Log.i(TAG, "minTemp "+ localDevice.getMinTemp());
      	  localbluHandleView.setMaxAllowedTemp(localDevice.getMaxTemp());
      	  localbluHandleView.setMinAllowedTemp(localDevice.getMinTemp());
        }       
        localbluHandleView.setTag(localDataPacket.getLoggerNo());
        localbluHandleView.id("#" + localDataPacket.getLoggerNo());
        
        	if (localDataPacket.getMeasurementTimeEnd() != null) {
        		// On creation the handle state, temperature and time are written before the tile
        		// is added to the grid.
        		localbluHandleView.handle(localDataPacket.getPartition());
        localbluHandleView.temp(localDataPacket.getTemperatures()[0]);
        localbluHandleView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
        }
        grid.addView(localbluHandleView);
      }

    
  }
	
	/**
	 * Same lookup and creation as handleLoggerView, but the update runs for both new and existing
	 * tiles, adds a light reading and always refreshes the RSSI. Packet and grid must not be null.
	 */
	public static void handleLoggerSquareView(DataPacket localDataPacket, GridLayout grid, renbeTro.Device localDevice, Context localContext) {
	    bluHandleView2 localbluHandleView;
	    if ((localbluHandleView = grid.findViewWithTag(localDataPacket.getLoggerNo())) != null) {	            
	    	} else {
	        localbluHandleView = 
	        new bluHandleView2(localContext);
	        localbluHandleView.soundMax(maxExceptionPlayer);
	        localbluHandleView.soundMin(minExceptionPlayer);
	        if (localDevice != null) {
	      	  localbluHandleView.setMaxAllowedTemp(localDevice.getMaxTemp());
	      	  localbluHandleView.setMinAllowedTemp(localDevice.getMinTemp());
	      	  
	        }
	        localbluHandleView.setTag(localDataPacket.getLoggerNo());
	        localbluHandleView.id("#" + localDataPacket.getLoggerNo());
	        grid.addView(localbluHandleView);
	      }
	        	if (localDataPacket.getMeasurementTimeEnd() != null) {
	        		localbluHandleView.handle(localDataPacket.getPartition());
	        		localbluHandleView.temp(localDataPacket.getTemperatures()[0]);            	
	                // Requires the packet to have at least one light entry when a measurement end
	                // time is present.
	                localbluHandleView.light(localDataPacket.getLights()[0]);
	                localbluHandleView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
	            }
	        localbluHandleView.rssi(formatRSSI(localDataPacket));
	      }        
	    
	  
	/**
	 * Keeps one bluMouseView2 per logger number and feeds it from the packet's first temperature
	 * slot.
	 */
	public static void mouseLoggerView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluMouseView2 localbluMouseView;
      if ((localbluMouseView = grid.findViewWithTag(localDataPacket.getLoggerNo())) != null) {
        if (localDataPacket.getMeasurementTimeEnd() != null) {
          // The presence indicator is driven by temperatures[0]; how that value is read as yes or
          // no lies inside hasMouse.
          localbluMouseView.hasMouse(localDataPacket.getTemperatures()[0]);
          // The time shown is the phone's clock when the packet is handled, not the measurement
          // end time from the packet.
          localbluMouseView.time(df.format(new Date()));
        }
        localbluMouseView.rssi(formatRSSI(localDataPacket));
      } else {
        localbluMouseView = new bluMouseView2(localContext);
        localbluMouseView.setTag(localDataPacket.getLoggerNo());
        localbluMouseView.id("#" + localDataPacket.getLoggerNo());
        if (localDataPacket.getMeasurementTimeEnd() != null) {
          localbluMouseView.hasMouse(localDataPacket.getTemperatures()[0]);
          localbluMouseView.time(df.format(new Date()));
        }
        localbluMouseView.rssi(formatRSSI(localDataPacket));
        grid.addView(localbluMouseView);
      }
    }
  }
  
  /**
   * Finds or creates a bluDKView for the logger and then updates it with two temperatures and two
   * transmitter flags.
   */
  public static void dkLoggerView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluDKView localbluDKView;
      if ((localbluDKView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  localbluDKView = 
              new bluDKView(localContext);
            localbluDKView.setTag(localDataPacket.getLoggerNo());
            
            localbluDKView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(localbluDKView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// Temperatures arrive in tenths of a degree, so 215 becomes "21.5°C"; indices 0
            	// and 2 are shown and index 1 is skipped, so at least three entries are needed.
            	localbluDKView.setTempField1(Double.toString(localDataPacket.getTemperatures()[0]/10d)+"°C");
            	localbluDKView.setTempField3(Double.toString(localDataPacket.getTemperatures()[2]/10d)+"°C");
            	
            	
            	// Transmitter states are passed through from the packet unchanged.
            	localbluDKView.isTransmitter1Active(localDataPacket.isTransmitter1Active());
            	localbluDKView.isTransmitter2Active(localDataPacket.isTransmitter2Active());
            	
              localbluDKView.time(df.format(new Date()));
            }
            localbluDKView.rssi(formatRSSI(localDataPacket));
          }
  }
	
   /**
    * Keeps one bluWaveView per logger and shows the first temperature slot as a resistance
    * reading.
    */
   public static void waveLoggerView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluWaveView localbluWaveView;
      if ((localbluWaveView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  localbluWaveView = 
              new bluWaveView(localContext);
            localbluWaveView.setTag(localDataPacket.getLoggerNo());
            
            localbluWaveView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(localbluWaveView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// The raw temperatures[0] value is passed as the resistance without scaling.
            	localbluWaveView.setResistance(localDataPacket.getTemperatures()[0]);
            
              localbluWaveView.time(df.format(new Date()));
            }
            localbluWaveView.rssi(formatRSSI(localDataPacket));
          }
  }
   
   /**
    * Same flow as waveLoggerView, using the square bluWaveView2 tile.
    */
   public static void waveLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
	    if ((localDataPacket != null) && (grid != null)) {
	      bluWaveView2 localbluWaveView2;
	      if ((localbluWaveView2 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

	    	  localbluWaveView2 = 
	              new bluWaveView2(localContext);
	            localbluWaveView2.setTag(localDataPacket.getLoggerNo());
	            
	            localbluWaveView2.id("#" + localDataPacket.getLoggerNo());
	            
	            grid.addView(localbluWaveView2);
	      }
	             
	              
	            if (localDataPacket.getMeasurementTimeEnd() != null) {
	                      	
	            	localbluWaveView2.setResistance(localDataPacket.getTemperatures()[0]);
	            
	            	localbluWaveView2.time(df.format(new Date()));
	            }
	            localbluWaveView2.rssi(formatRSSI(localDataPacket));
	          }
	  }
  
/**
 * Shows current temperature, preset temperature and hysteresis from the first three temperature
 * slots; the local variable has the same name as its class, and Java resolves the name after new
 * as the type.
 */
public static void hysteresisLoggerView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluTempHysteresisView bluTempHysteresisView;
      if ((bluTempHysteresisView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  bluTempHysteresisView = 
              new bluTempHysteresisView(localContext);
            bluTempHysteresisView.setTag(localDataPacket.getLoggerNo());
            
            bluTempHysteresisView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(bluTempHysteresisView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// Each value is in tenths of a degree: a packet with 221, 200 and 15 shows
            	// "22.1°C", "20.0°C" and "1.5°C".
            	bluTempHysteresisView.temp(Double.toString(localDataPacket.getTemperatures()[0]/10d)+"°C");
            	bluTempHysteresisView.presetTemp(Double.toString(localDataPacket.getTemperatures()[1]/10d)+"°C");
            	bluTempHysteresisView.hysteresis(Double.toString(localDataPacket.getTemperatures()[2]/10d)+"°C");
            	bluTempHysteresisView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
            }
            bluTempHysteresisView.rssi(formatRSSI(localDataPacket));
          }
  }

/**
 * Shows four probe temperatures on one tile; the packet needs at least four temperature entries
 * when it has a measurement end time.
 */
public static void fourProbesLoggerView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluTempFourProbesView bluTempFourProbesView;
      if ((bluTempFourProbesView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  bluTempFourProbesView = 
              new bluTempFourProbesView(localContext);
            bluTempFourProbesView.setTag(localDataPacket.getLoggerNo());
            
            bluTempFourProbesView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(bluTempFourProbesView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// Each probe value is divided by ten for display, so 187 reads "18.7°C".
            	bluTempFourProbesView.temp1(Double.toString(localDataPacket.getTemperatures()[0]/10d)+"°C");
            	bluTempFourProbesView.temp2(Double.toString(localDataPacket.getTemperatures()[1]/10d)+"°C");
            	bluTempFourProbesView.temp3(Double.toString(localDataPacket.getTemperatures()[2]/10d)+"°C");
            	bluTempFourProbesView.temp4(Double.toString(localDataPacket.getTemperatures()[3]/10d)+"°C");
            	bluTempFourProbesView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
            }
            bluTempFourProbesView.rssi(formatRSSI(localDataPacket));
          }
  }

/**
 * Shows three phase values from the sensors array and one temperature; like the variable below,
 * the method shares the class's name.
 */
public static void threePhaseSensorView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      threePhaseSensorView threePhaseSensorView;
      if ((threePhaseSensorView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  threePhaseSensorView = 
              new threePhaseSensorView(localContext);
            threePhaseSensorView.setTag(localDataPacket.getLoggerNo());
            
            threePhaseSensorView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(threePhaseSensorView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// The sensors array must hold at least three entries; each is passed to its phase
            	// field as is.
            	threePhaseSensorView.voltage1(localDataPacket.getSensors()[0]);
            	threePhaseSensorView.voltage2(localDataPacket.getSensors()[1]);
            	threePhaseSensorView.voltage3(localDataPacket.getSensors()[2]);
            	
            	
            	// This temperature is not divided by ten, unlike the other methods that build "°C"
            	// strings, so a raw 23 is shown as "23.0°C".
            	threePhaseSensorView.temperature(Double.toString(localDataPacket.getTemperatures()[0])+"°C");
            	threePhaseSensorView.time(df.format(new Date()));            	
            }
            threePhaseSensorView.rssi(formatRSSI(localDataPacket));
          }
  }

/**
 * Shows a single contact state from the first sensors entry, stamped with the phone's current
 * time.
 */
public static void contactSensorView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      contactSensorView contactSensorView;
      if ((contactSensorView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

    	  contactSensorView = 
              new contactSensorView(localContext);
            contactSensorView.setTag(localDataPacket.getLoggerNo());
            
            contactSensorView.id("#" + localDataPacket.getLoggerNo());
            
            grid.addView(contactSensorView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	contactSensorView.sens(localDataPacket.getSensors()[0]);            	
            	contactSensorView.time(df.format(new Date()));            	
            }
            contactSensorView.rssi(formatRSSI(localDataPacket));
          }
  }
	
	        
/**
 * Splits one four-probe logger into four bluTempHumidView2 tiles tagged with suffixes -A to -D;
 * these tiles get no sounds, thresholds or activity.
 */
public static void fourProbesLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluTempHumidView2 localbluTempHumidView;
      for (int i=0; i<4;i++){
    	  
    	  // suffix of the probe tile: -A, -B, -C, -D
    	  String suffix;
    	  // i = 0 falls to the default case, so each index 0 to 3 maps to exactly one of -A, -B,
    	  // -C, -D.
    	  switch (i){    	  
    	  case 1:
    		  suffix="-B";
    		  break;
    	  case 2:
    		  suffix="-C";
    		  break;
    	  case 3:
    		  suffix="-D";
    		  break;
    	  default:
    		  suffix="-A";
    		  break;
    	  }

          // The lookup key includes the probe suffix, and so does the tag, set after id(), which
          // tags the tile with the bare logger number.
          if ((localbluTempHumidView = grid.findViewWithTag(localDataPacket.getLoggerNo()+suffix)) == null) {
            localbluTempHumidView = 
              new bluTempHumidView2(localContext);
            
            localbluTempHumidView.id(localDataPacket.getLoggerNo()+suffix);
            localbluTempHumidView.setTag(localDataPacket.getLoggerNo()+suffix);
            
            grid.addView(localbluTempHumidView);
          }
         

          	 if (localDataPacket.getMeasurementTimeEnd() != null) {
                	
        	// The temperature is handed to the tile as a ready string, scaled by ten, so probe i =
        	// 2 with a raw 196 shows "19.6°C".
        	localbluTempHumidView.temp(Double.toString(localDataPacket.getTemperatures()[i]/10d)+"°C");
            	localbluTempHumidView.time(df.format(
                        localDataPacket.getMeasurementTimeEnd()));
              }
          		// Each of the four tiles receives the same RSSI.
          		localbluTempHumidView.rssi(formatRSSI(localDataPacket));
        }
      
    }
}


 
/**
 * Keeps one bluTempsSixProbesView2 per logger and hands it the whole temperatures array, leaving
 * the choice of probes to the tile.
 */
public static void  sixProbesLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluTempsSixProbesView2  localbluTempsSixProbesView = null;
      
      // Stays null when the packet has no measurement end time, so setTemp is skipped and the tile
      // keeps its previous temperatures.
      int[] temps = null;
      
          if ((localbluTempsSixProbesView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
        	  localbluTempsSixProbesView = 
              new bluTempsSixProbesView2(localContext);
            localbluTempsSixProbesView.setTag(localDataPacket.getLoggerNo());
            
            localbluTempsSixProbesView.id("#"+ localDataPacket.getLoggerNo());
            grid.addView(localbluTempsSixProbesView);
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	// Time comes from the phone clock, while the array is applied after the RSSI, below.
        	temps = localDataPacket.getTemperatures();        	 
        	localbluTempsSixProbesView.time(df.format(new Date()));          	
          }
          localbluTempsSixProbesView.rssi(formatRSSI(localDataPacket));
          
          if (temps != null) {
          	localbluTempsSixProbesView.setTemp(temps);	
          
          	}
        }
      
    }

/**
 * Same flow as sixProbesLoggerSquareView, but on a bluTempsFourProbesView3 tile.
 */
public static void  fourProbesLoggerSquareView3(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluTempsFourProbesView3  localbluTempsFourProbesView3 = null;
      
      int[] temps = null;
      
          if ((localbluTempsFourProbesView3 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
        	  localbluTempsFourProbesView3 = 
              new bluTempsFourProbesView3(localContext);
            localbluTempsFourProbesView3.setTag(localDataPacket.getLoggerNo());
            
            localbluTempsFourProbesView3.id("#"+ localDataPacket.getLoggerNo());
            grid.addView(localbluTempsFourProbesView3);
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	temps = localDataPacket.getTemperatures();        	 
        	localbluTempsFourProbesView3.time(df.format(new Date()));          	
          }
          localbluTempsFourProbesView3.rssi(formatRSSI(localDataPacket));
          
          if (temps != null) {
          	localbluTempsFourProbesView3.setTemp(temps);	
          
          	}
        }
      
    }


/**
 * Keeps one bluPlugInView per logger and shows the first sensors entry; the id is the bare logger
 * number, without the "#" prefix used by most single-tile methods.
 */
public static void pluginLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluPlugInView localbluPlugInView = null;      
                if ((localbluPlugInView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
            localbluPlugInView  = 
              new bluPlugInView(localContext);
            localbluPlugInView.id(localDataPacket.getLoggerNo());
            grid.addView(localbluPlugInView );
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	  localbluPlugInView.sensorVal(localDataPacket.getSensors()[0]); 
        	  localbluPlugInView.time(df.format(
                      localDataPacket.getMeasurementTimeEnd()));
          	}
          localbluPlugInView.rssi(formatRSSI(localDataPacket));
        }
      
    }


/**
 * Like pluginLoggerSquareView, but also shows the first temperature on a bluPlugInView2 tile.
 */
public static void plugin2LoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluPlugInView2 localbluPlugInView2 = null;      
                if ((localbluPlugInView2 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
            localbluPlugInView2  = 
              new bluPlugInView2(localContext);
            localbluPlugInView2.id(localDataPacket.getLoggerNo());
            grid.addView(localbluPlugInView2 );
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	  localbluPlugInView2.sensorVal(localDataPacket.getSensors()[0]); 
        	  localbluPlugInView2.temp(localDataPacket.getTemperatures()[0]); 
        	  
          	}
        // The time is refreshed on every packet, including ones without a measurement end time, so
        // it records when the phone last heard the logger.
        localbluPlugInView2.time(df.format(new Date()));           
        
        localbluPlugInView2.rssi(formatRSSI(localDataPacket));
    	}
      
    }

/**
 * Uses the same bluPlugInView2 class as plugin2LoggerSquareView, and also passes the second
 * sensors entry to sensorCurrency, so the packet needs at least two sensors.
 */
public static void plugin3LoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluPlugInView2 localbluPlugInView3 = null;      
                if ((localbluPlugInView3 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
            localbluPlugInView3  = 
              new bluPlugInView2(localContext);
            localbluPlugInView3.id(localDataPacket.getLoggerNo());
            grid.addView(localbluPlugInView3 );
          }
          if (localDataPacket.getMeasurementTimeEnd() != null) {
        	  localbluPlugInView3.sensorVal(localDataPacket.getSensors()[0]); 
        	  localbluPlugInView3.sensorCurrency(localDataPacket.getSensors()[1]);
        	  localbluPlugInView3.temp(localDataPacket.getTemperatures()[0]);         	 
          	}
          // As in plugin2LoggerSquareView, the phone-clock time is written on every packet.
          localbluPlugInView3.time(df.format(new Date()));           
          
          localbluPlugInView3.rssi(formatRSSI(localDataPacket));
    	}
      
    }

/**
 * Keeps one bluLightTempView per logger, built with the application context and linked to the
 * Activity, and shows temperature in tenths plus the first light reading.
 */
public static void lightLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Activity localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluLightTempView localbluLightTempView;
      if ((localbluLightTempView = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
      
    	  localbluLightTempView = 
              new bluLightTempView(localContext.getApplicationContext());
            localbluLightTempView.setTag(localDataPacket.getLoggerNo());
            
            localbluLightTempView.id("#" + localDataPacket.getLoggerNo());
            localbluLightTempView.setActivity(localContext);
            grid.addView(localbluLightTempView);
      }
             
              
            if (localDataPacket.getMeasurementTimeEnd() != null) {
                      	
            	// A raw 243 is shown as "24.3°C"; the light value is passed unscaled.
            	localbluLightTempView.temp(Double.toString(localDataPacket.getTemperatures()[0]/10d)+"°C");            	
            	localbluLightTempView.light(localDataPacket.getLights()[0]);
            	localbluLightTempView.time(df.format(localDataPacket.getMeasurementTimeEnd()));
            }
            localbluLightTempView.rssi(formatRSSI(localDataPacket));
          }
  }

  /**
   * Same as mouseLoggerView, but the creation branch only builds and adds the tile, and one shared
   * block then writes the state, time and RSSI.
   */
  public static void mouseLoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
    if ((localDataPacket != null) && (grid != null)) {
      bluMouseView2 localbluMouseView2;
      if ((localbluMouseView2 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {
        
    	  localbluMouseView2 = new bluMouseView2(localContext);
        localbluMouseView2.setTag(localDataPacket.getLoggerNo());
        localbluMouseView2.id("#" + localDataPacket.getLoggerNo());
        grid.addView(localbluMouseView2);
      }
      if (localDataPacket.getMeasurementTimeEnd() != null) {
        localbluMouseView2.hasMouse(localDataPacket.getTemperatures()[0]);
        localbluMouseView2.time(df.format(new Date()));
      }
      localbluMouseView2.rssi(formatRSSI(localDataPacket));
    }
  }
  
  /**
   * Keeps one bluWave2View2 per logger and passes it the first two sensors entries as a resistance
   * pair.
   */
  public static void wave2LoggerSquareView(DataPacket localDataPacket, GridLayout grid, Context localContext) {
	    if ((localDataPacket != null) && (grid != null)) {
	      bluWave2View2 localbluWaveView2;
	      if ((localbluWaveView2 = grid.findViewWithTag(localDataPacket.getLoggerNo())) == null) {

	    	  localbluWaveView2 = 
	              new bluWave2View2(localContext);
	            localbluWaveView2.setTag(localDataPacket.getLoggerNo());
	            
	            localbluWaveView2.id("#" + localDataPacket.getLoggerNo());
	            
	            grid.addView(localbluWaveView2);
	      }
	             
	       // Java arrays use Object.toString, so this logs the array's type and hash code, not its
	       // values; getSensors() is called here before the measurement-time check.
	       Log.e(TAG, localDataPacket.getSensors().toString());       
	            if (localDataPacket.getMeasurementTimeEnd() != null) {
	                      	
	            	// Requires at least two sensors entries whenever the packet has a measurement
	            	// end time.
	            	localbluWaveView2.setResistance(localDataPacket.getSensors()[0],localDataPacket.getSensors()[1]);        	
	              localbluWaveView2.time(df.format(new Date()));
	            }
	            localbluWaveView2.rssi(formatRSSI(localDataPacket));
	          }
	  }	  
}
