package renbeTro;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One named setting of the app, such as "hubMac", "btStatus" or "hubKey". The name is the key, so
 * createOrUpdate replaces the value of a setting that is already stored.
 */
@DatabaseTable(tableName = "settings")
public class Settings {

    @DatabaseField(id = true)
    private String name;

    @DatabaseField
    private String value;

    public Settings() {
    }

    public Settings(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
