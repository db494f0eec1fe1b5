/*
 * Plain data holder for one device: an id, sckey, a name, a period, an X/Y position, a humidity
 * flag, a type byte and optional minimum and maximum temperatures. All of these are reached
 * through getters and setters that apply no checks.
 */
package pl.tallavex.bluradiomobile;

public class Device {

    private String device_id = null;
    private String sckey = null;
    private String name = null;
    /**
     * Boxed, so it stays null after the no-argument constructor. That constructor leaves the
     * position, humidity and type at zero or false.
     */
    private Integer currentPeriod;
    private float positionX;
    private float positionY;
    private boolean humidity;
    private byte type;
    /**
     * Boxed, and neither field constructor sets it, so both temperature bounds stay null until
     * their setters are called.
     */
    private Short minTemp;
    private Short maxTemp;

    
    public Device() { }

    /**
     * Sets every field except the temperature bounds.
     */
    public Device(String device_id, String sckey, String name, Integer currentPeriod, float positionX, float positionY, boolean humidity, byte type) {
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
        // Delegates with period 600, position 0,0 and type 0, so the caller supplies only the id,
        // sckey, name and humidity flag.
        this(device_id, sckey, name, 600, 0, 0, humidity, (byte)0);
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSckey() {
        return sckey;
    }

    public void setSckey(String sckey) {
        this.sckey = sckey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
    }

    public Short getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(Short maxTemp) {
        this.maxTemp = maxTemp;
    }
}
