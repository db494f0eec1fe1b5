/*
 * Checks the settings screen: a checkbox change is stored only on confirm, a stored change shows
 * again when the screen reopens, and each hub button opens its screen.
 */
package pl.tallavex.bluradiomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;

public class SettingsScreenTest extends AppTestBase {

    @Test
    public void checkboxesAreKeptOnConfirmOnlyAndSurviveARestart() {
        startMain();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertEquals("Settings", text(settings, R.id.toolbar_title));
        ((CheckBox) settings.findViewById(R.id.runOnStartCheckbox)).setChecked(true);
        // Cancel closes the screen without storing, so the setting named after the checkbox stays
        // absent.
        click(settings, R.id.cancel);
        assertTrue(settings.isFinishing());
        assertEquals(null, setting("runOnStartCheckbox"));

        SettingsActivity again = open(SettingsActivity.class, new Intent());
        ((CheckBox) again.findViewById(R.id.runOnStartCheckbox)).setChecked(true);
        click(again, R.id.confirm);
        assertTrue(again.isFinishing());

        // A fresh screen reads its checkboxes from the stored settings. autoRunWidget was never
        // confirmed, so it stays clear.
        SettingsActivity restarted = open(SettingsActivity.class, new Intent());
        assertTrue(((CheckBox) restarted.findViewById(R.id.runOnStartCheckbox)).isChecked());
        assertFalse(((CheckBox) restarted.findViewById(R.id.autoRunWidget)).isChecked());
    }

    @Test
    public void buttonsOpenTheHubScreens() {
        startMain();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // The two arrays pair by index: APN and GSM both lead to CreateApnActivity, and server and
        // IP both lead to ServerSettingsActivity.
        int[] buttons = {R.id.createApnButton, R.id.gsmSettingsButton, R.id.createWiFiSettingsButton,
                R.id.createServerSettingsButton, R.id.createIpSettingsButton, R.id.createProxySettingsButton,
                R.id.createDnsSettingsButton};
        Class<?>[] screens = {CreateApnActivity.class, CreateApnActivity.class, CreateWiFiSettingsActivity.class,
                ServerSettingsActivity.class, ServerSettingsActivity.class, ProxyActivity.class, DnsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click is checked against the screen it started, as follow returns it, before
            // the next button is clicked.
            click(settings, buttons[i]);
            assertEquals(screens[i], follow(settings).getClass());
        }
    }
}
