/*
 * Holds one reading from a Device: time, voltage with an under-load flag, signal strength, a
 * repeat count, temperature, humidity and light. It is stored through ORMLite with a generated id
 * and passed between Android components as a Parcelable. Most values are boxed so that a missing
 * reading stays null both in the row and in the Parcel. The device goes into the Parcel whole, so
 * a received Measurements carries its own Device copy.
 */
package renbeTro;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class Measurements implements Parcelable {

	public static final String DEVICE_ID_FIELD_NAME = "device_id";

	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * The row keeps only the device id, in the device_id column; foreignAutoRefresh makes ORMLite
	 * load the full Device row whenever a measurement is read.
	 */
	@DatabaseField(foreign = true, columnName = DEVICE_ID_FIELD_NAME, foreignAutoRefresh = true)
	private Device device;
	
	/**
	 * The column is non-null, so inserting a measurement whose time is still null, as the
	 * no-argument constructor leaves it, fails.
	 */
	@DatabaseField(canBeNull = false)
	private Long time;
	
	@DatabaseField
	private Byte voltage;
	
	@DatabaseField
	private Boolean voltageUnderLoad;

	@DatabaseField
	private Integer rssi;

	@DatabaseField
	private Integer repeted;

	@DatabaseField
	private Double temperature;
	
	@DatabaseField
	private Integer humidity;
	
	@DatabaseField
	private Integer light;

	public Measurements() {
		super();
	}

	public Measurements(Device device, Long time, Byte voltage, Boolean voltageUnderLoad, Integer rssi, Integer repeted, Double temperature, Integer humidity, Integer light) {
		this.device = device;
		this.time = time;
		this.voltage = voltage;
		this.voltageUnderLoad = voltageUnderLoad;
		this.rssi = rssi;
		this.repeted = repeted;
		this.temperature = temperature;
		this.humidity = humidity;
		this.light = light;
	}

	/**
	 * The primitive arguments are boxed on assignment, so time, rssi and voltageUnderLoad are
	 * never null here; temperature, humidity, light and the repeat count stay null.
	 */
	public Measurements(Device device, long time, int rssi, Byte voltage, boolean voltageUnderLoad) {
		this.device = device;
		this.time = time;
		this.rssi = rssi;
		this.voltage = voltage;
		this.voltageUnderLoad = voltageUnderLoad;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Byte getVoltage() {
		return voltage;
	}

	public void setVoltage(Byte voltage) {
		this.voltage = voltage;
	}

	public Boolean getVoltageUnderLoad() {
		return voltageUnderLoad;
	}

	public void setVoltageUnderLoad(Boolean voltageUnderLoad) {
		this.voltageUnderLoad = voltageUnderLoad;
	}

	public Integer getRssi() {
		return rssi;
	}

	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	public Integer getRepeted() {
		return repeted;
	}

	public void setRepeted(Integer repeted) {
		this.repeted = repeted;
	}

	public Double getTemperature() {
		return temperature;
	}

	public void setTemperature(Double temperature) {
		this.temperature = temperature;
	}

	public Integer getHumidity() {
		return humidity;
	}

	public void setHumidity(Integer humidity) {
		this.humidity = humidity;
	}

	public Integer getLight() {
		return light;
	}

	public void setLight(Integer light) {
		this.light = light;
	}
	
	//////////////// Parcelable ////////////////////

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		// Device is Parcelable itself and is written through its own writeToParcel; a null device
		// is written as null and read back as null.
		dest.writeParcelable(this.device, flags);
		// writeValue tags each value with its type, so nulls survive and the reader has to cast
		// the values back in this same order.
		dest.writeValue(this.time);
		dest.writeValue(this.voltage);
		dest.writeValue(this.voltageUnderLoad);
		dest.writeValue(this.rssi);
		dest.writeValue(this.repeted);
		dest.writeValue(this.temperature);
		dest.writeValue(this.humidity);
		dest.writeValue(this.light);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
	 * the other scrambles every later field.
	 */
	protected Measurements(Parcel in) {
		this.id = in.readInt();
		// Device's class loader is passed so that the nested Device can be found and rebuilt
		// through its CREATOR.
		this.device = in.readParcelable(Device.class.getClassLoader());
		this.time = (Long) in.readValue(Long.class.getClassLoader());
		this.voltage = (Byte) in.readValue(Byte.class.getClassLoader());
		this.voltageUnderLoad = (Boolean) in.readValue(Boolean.class
				.getClassLoader());
		this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
		this.repeted = (Integer) in.readValue(Integer.class.getClassLoader());
		this.temperature = (Double) in.readValue(Double.class.getClassLoader());
		this.humidity = (Integer) in.readValue(Integer.class.getClassLoader());
		this.light = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public static final Parcelable.Creator<Measurements> CREATOR = new Parcelable.Creator<Measurements>() {
		public Measurements createFromParcel(Parcel source) {
			return new Measurements(source);
		}

		public Measurements[] newArray(int size) {
			return new Measurements[size];
		}
	};

}
