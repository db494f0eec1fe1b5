/*
 * Maps one received frame string to a row of the frame table, with an optional link to the sending
 * Device and creation and update times in milliseconds. The constructors chain down to the
 * no-argument one, which stamps both times with the current time; only the full constructor
 * replaces id and times with given values. The posted_blulog flag starts false both in a new
 * object and as the column default.
 */
package renbeTro;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "frame")
public class Frame {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only the device's id is stored in this row; a loaded Frame gets a Device that holds just
     * that id until it is refreshed.
     */
    @DatabaseField(foreign = true)
    private Device device;

    /**
     * The column is non-null and unique, so inserting a second row with the same frame string
     * fails.
     */
    @DatabaseField(canBeNull = false, unique = true)
    private String frame;

    @DatabaseField
    private long create_at = 0;

    @DatabaseField
    private long update_at;

    @DatabaseField(defaultValue = "0")
    private boolean posted_blulog;

    public Frame() {
        // create_at is always 0 here, so every new Frame starts with both times set to now; when
        // ORMLite loads a row it then overwrites them with the stored values.
        if (create_at == 0) {
            create_at = System.currentTimeMillis();
            update_at = create_at;
        }
    }

    public Frame(String frame) {
        this();
        this.device = null;
        this.frame = frame;
    }

    public Frame(Device device, String frame) {
        this(frame);
        this.device = device;
    }

    public Frame(int id, Device device, String frame, long create_at, long update_at, boolean posted_blulog) {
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
