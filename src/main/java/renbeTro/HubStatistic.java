/*
 * Maps a frame string, its optional sending Device, creation and update times and a posted flag to
 * rows of the hubstatistic table. The no-argument constructor stamps both times with the current
 * milliseconds, and the other constructors chain through it; only the full one sets id and times
 * from its arguments.
 */
package renbeTro;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Same columns and rules as Frame, in a table of its own. The frame string must be non-null and
 * unique, and only the device id is stored.
 */
@DatabaseTable(tableName = "hubstatistic")
public class HubStatistic {

    /**
     * Assigned by the database on insert; it stays 0 on a new object until the object is created
     * in the table.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Device device;

    @DatabaseField(canBeNull = false, unique = true)
    private String frame;

    /**
     * Starts at 0, so the check in the no-argument constructor always passes and both times get
     * set.
     */
    @DatabaseField
    private long create_at = 0;

    @DatabaseField
    private long update_at;

    /**
     * A row inserted without this column gets 0, which reads back as false.
     */
    @DatabaseField(defaultValue = "0")
    private boolean posted_blulog;

    public HubStatistic() {
        if (create_at == 0) {
            create_at = System.currentTimeMillis();
            update_at = create_at;
        }
    }

    public HubStatistic(String frame) {
        this();
        this.device = null;
        this.frame = frame;
    }

    public HubStatistic(Device device, String frame) {
        this(frame);
        this.device = device;
    }

    /**
     * Rebuilds a stored row: the chained constructors first stamp the current time, then the given
     * id, times and flag replace those values.
     */
    public HubStatistic(int id, Device device, String frame, long create_at, long update_at, boolean posted_blulog) {
        this(device, frame);
        this.id = id;
        this.create_at = create_at;
        this.update_at = update_at;
        this.posted_blulog = posted_blulog;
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

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public boolean isPosted_blulog() {
        return posted_blulog;
    }

    public void setPosted_blulog(boolean posted_blulog) {
        this.posted_blulog = posted_blulog;
    }


}
