package renbeTro;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One line of the app's own log, written by DatabaseHelper.makeLog: when (epoch milliseconds),
 * who (type, the writer's tag) and what (value). The console can ask for all of them.
 */
@DatabaseTable(tableName = "log")
public class Log {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long time;

    @DatabaseField
    private String type;

    @DatabaseField
    private String value;

    public Log() {
    }

    public Log(long time, String type, String value) {
        this.time = time;
        this.type = type;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
