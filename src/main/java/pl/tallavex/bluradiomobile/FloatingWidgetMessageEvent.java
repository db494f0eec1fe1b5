/*
 * Immutable event holding a logger ID, a message text and an alert value, all set once in the
 * constructor.
 */
package pl.tallavex.bluradiomobile;

public class FloatingWidgetMessageEvent {
    public final String message;
    public final String loggerID;
    public final Integer alert;

    public FloatingWidgetMessageEvent(String loggerID, String message, Integer alert) {
        this.message = message;
        this.loggerID = loggerID;
        this.alert = alert;
    }
}
