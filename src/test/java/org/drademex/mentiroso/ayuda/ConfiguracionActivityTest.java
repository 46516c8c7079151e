/*
 * Changes settings through the settings screen and checks what ConfiguracionManager and GlobalBean
 * return afterwards, and that a chosen language survives a restart and shows its texts. The
 * default Locale and GlobalBean's locale are captured when the test object is built and put back
 * after each test. Picking a language changes both for the whole process.
 */
package org.drademex.mentiroso.ayuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings (ConfiguracionActivity, from help in the left menu): what each one changes for the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    /**
     * Captured before the test changes anything, so stop() can undo a language choice; without it,
     * later tests would run in whatever language was picked last.
     */
    private final Locale locale = Locale.getDefault();
    private final String localeAyuda = GlobalBean.getLocale();
    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
        Locale.setDefault(locale);
        GlobalBean.setLocale(localeAyuda);
    }

    /**
     * Reaches the settings by taps alone, using the Spanish label "Ayuda", so it only works while
     * the app is in Spanish.
     */
    private void settings() {
        phone.tap("btnmenuizq");
        phone.tap("Ayuda");
        phone.tap("txtconfiguracion");
        assertEquals(ConfiguracionActivity.class, phone.top().getClass());
    }

    // Job 2
    @Test
    public void eachSettingChangesWhatTheCodeReadsAndTheLanguageStaysAfterARestart() throws Exception {
        StandIn.loggedIn("ajustes1@cuenta.es");
        phone = MainScreen.start();
        settings();
        for (int ajuste : new int[] {2, 3, 4, 6, 7, 8}) { // help tips, music, card order, then the notification's sound, vibration, lights
            // pick(null, n) acts on the first shown list, here the settings list, by position;
            // after one pick each, all six settings must read false.
            phone.pick(null, ajuste);
        }
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(new ConfiguracionManager(app).getAyuda());
        assertFalse(ConfiguracionManager.getMusic(app));
        assertFalse(ConfiguracionManager.getOrdenar(app));
        assertFalse(ConfiguracionManager.getNotifSound(app));
        assertFalse(ConfiguracionManager.getNotifVibra(app));
        assertFalse(ConfiguracionManager.getNotifLights(app));

        phone.pick(null, 1); // the language
        phone.pick(null, 2); // Italiano: the app starts again in it
        // The wait lets the app start again in the new language before GlobalBean is read.
        phone.waitSeconds(3);
        assertEquals("IT", GlobalBean.getLocale());
        MainScreen.stop(phone);

        // The next start of the app (a new process: the device's language) takes the chosen one back
        Locale.setDefault(Locale.US);
        GlobalBean.setLocale("EN");
        phone = MainScreen.start();
        assertEquals("it", Locale.getDefault().getLanguage());
        phone.tap("btnmenuizq");
        phone.tap("Aiuto");
        phone.tap("txtinstrucciones");
        // The URL carries IT, which shows that GlobalBean's locale was restored as well as the
        // default Locale.
        assertEquals(GlobalBean.getServidor() + "instrucciones_IT.html", phone.outside.get(0).getDataString());
    }

    @Test
    public void theChosenLanguageShowsItsTextsAfterTheRestartAndSpanishBringsThemBack() throws Exception {
        StandIn.loggedIn("idioma1@cuenta.es");
        phone = MainScreen.start();
        settings();
        phone.pick(null, 1); // the language
        phone.pick(null, 1); // Inglés
        phone.waitSeconds(3);
        assertTrue(phone.screen(), phone.screen().contains("mesasabiertas: Open tables"));
        assertTrue(phone.screen(), phone.screen().contains("txt_rapidacoin: Quick with coins"));
        phone.tap("btnmenuizq");
        phone.tap("Help");
        phone.tap("txtconfiguracion");
        phone.pick(null, 1);
        // The reopened language list must now name Spanish in English.
        assertTrue(phone.screen(), phone.screen().contains("text1: Spanish"));
        phone.pick(null, 0); // Spanish
        phone.waitSeconds(3);
        assertTrue(phone.screen(), phone.screen().contains("mesasabiertas: Mesas abiertas"));
        assertTrue(phone.screen(), phone.screen().contains("txt_rapidacoin: Rápida con coins"));
        settings();
    }
}
