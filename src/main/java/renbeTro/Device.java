/*
 * Maps one row of the device table and carries a device between Android components as a
 * Parcelable. The device id string is the primary key. The name and temperature-limit setters turn
 * empty or sentinel input into null, and the key getter substitutes a built-in key when the stored
 * one is missing or too short. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package renbeTro;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "device")
public class Device implements Parcelable {
	@DatabaseField(id = true)
	private String device_id;
	@DatabaseField
	private String sckey = null;// a missing key or one shorter than 32
								// characters falls back to defaultKey
	@DatabaseField
	private String name = null;
	/**
	 * Not a database column, so a device loaded from the table always has this initial value; only
	 * a Parcel carries a different one.
	 */
	private String defaultKey = "A0A0A0A0A0A0A0A0A0A0A0A0A0A0A0A0";
	@DatabaseField
	private Integer currentPeriod;
	@DatabaseField
	private float positionX;
	@DatabaseField
	private float positionY;
	@DatabaseField
	private boolean humidity;
	@DatabaseField
	private byte type;

	@DatabaseField
	private Short minTemp; // minimum temperature
	@DatabaseField
	private Short maxTemp; // maximum temperature

	public Device() {

	}

	public Device(String device_id) {
		super();
		this.device_id = device_id;
	}

	/**
	 * Sets every persisted field except the temperature limits, which stay null.
	 */
	public Device(String device_id, String sckey, String name,
			Integer currentPeriod, float positionX, float positionY,
			boolean humidity, byte type) {
		super();
		this.device_id = device_id;
		this.sckey = sckey;
		this.name = name;
		this.currentPeriod = currentPeriod;
		this.positionX = positionX;
		this.positionY = positionY;
		this.humidity = humidity;
		this.type = type;
	}

	public Device(String device_id, String sckey, String name, boolean humidity) {
		// Fills in a current period of 600, position 0,0 and type 0 for a device built from only
		// id, key, name and humidity flag.
		this(device_id, sckey, name, 600, 0, 0, humidity, (byte) 0);
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSckey() {
		// Example: a null key or one of 31 characters yields defaultKey, while a key of 32 or more
		// characters is returned unchanged.
		if (sckey == null || sckey.length() < 32)
			return this.defaultKey;
		else
			return this.sckey;
	}

	public void setSckey(String sckey) {
		this.sckey = sckey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// An empty string is stored as null, so an unnamed device reads back a null name rather
		// than an empty one.
		if (name.length() > 0) {
			this.name = name;
		} else {
			this.name = null;
		}
	}

	public Integer getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(Integer currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public float getPositionX() {
		return positionX;
	}

	public void setPositionX(float positionX) {
		this.positionX = positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}

	public boolean isHumidity() {
		return humidity;
	}

	public void setHumidity(boolean humidity) {
		this.humidity = humidity;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public Short getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(Short minTemp) {
		this.minTemp = minTemp;
		// Values of -999 or lower mean no lower limit and clear the field; e.g. -999 stores null
		// while -998 is kept.
		if (minTemp <= -999) {
			this.minTemp = null;
		}
	}

	public Short getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(Short maxTemp) {
		this.maxTemp = maxTemp;
		// Values of 999 or higher clear the field in the same way, so 999 stores null and 998 is
		// kept.
		if (maxTemp >= 999) {
			this.maxTemp = null;
		}
	}

	public boolean isDefaultKey() {
		// Compares the raw stored key, not getSckey, so a null or short key that getSckey replaces
		// still gives false; the result is true only when the stored key equals defaultKey
		// exactly.
		if (this.defaultKey.equals(this.sckey))
			return true;
		else
			return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.device_id);
		dest.writeString(this.sckey);
		dest.writeString(this.name);
		// writeValue is used for the boxed fields so that a null current period or temperature
		// limit survives the trip.
		dest.writeValue(this.currentPeriod);
		dest.writeFloat(this.positionX);
		dest.writeFloat(this.positionY);
		// The boolean travels as a byte, 1 for true, and any nonzero byte reads back as true.
		dest.writeByte(this.humidity ? (byte) 1 : (byte) 0);
		dest.writeByte(this.type);
		dest.writeValue(this.minTemp);
		dest.writeValue(this.maxTemp);
		// defaultKey is written last and read last, so the copy keeps the sender's fallback key.
		dest.writeString(this.defaultKey);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Device(Parcel in) {
		this.device_id = in.readString();
		this.sckey = in.readString();
		this.name = in.readString();
		this.currentPeriod = (Integer) in.readValue(Integer.class
				.getClassLoader());
		this.positionX = in.readFloat();
		this.positionY = in.readFloat();
		this.humidity = in.readByte() != 0;
		this.type = in.readByte();
		this.minTemp = (Short) in.readValue(Short.class.getClassLoader());
		this.maxTemp = (Short) in.readValue(Short.class.getClassLoader());
		this.defaultKey = in.readString();
	}

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
}
