/*
 * Tests the e-mail login screen reached after a refused first start. device saves the device's
 * ANDROID_ID, sets a fixed value for the test and turns off GlobalBean.muestraPassword. restore
 * closes the activities, puts the saved id back and resets loginAntiguo for later tests.
 * refusedAccount brings each test to LoginActivity with the password field shown, and logIn
 * submits and declines the location prompt. The tests cover remembering a password, creating a
 * user, an empty e-mail and an answer in the old format.
 */
package org.drademex.mentiroso.login;

import static org.drademex.mentiroso.login.MenuLoginActivityTest.assertMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.Settings;
import android.widget.EditText;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Phone phone = new Phone();
    private String androidId;

    @Before
    public void device() {
        // Saved so that restore can undo the change for the tests that run after this class.
        androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        GlobalBean.muestraPassword(false);
    }

    @After
    public void restore() {
        phone.closeAll();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        synchronized (StandIn.datos()) {
            StandIn.datos().loginAntiguo = false;
        }
    }

    /**
     * First start on a device whose Google account has a password set elsewhere: the login servlet refuses it,
     * the e-mail login opens and its first try with the Android id fails too, so it asks for the password.
     */
    private void refusedAccount(String email, String pass) {
        Datos d = StandIn.datos();
        synchronized (d) {
            // A password on the server account makes the first try with the device's id fail.
            d.nuevoUsuario(email).pass = pass;
        }
        // A Google account on the shadow AccountManager gives the login chooser an entry;
        // pick(null, 0) then takes it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2);
        phone.tap("txtlogin");
        phone.pick(null, 0);
        phone.waitSeconds(3);
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(email, ((EditText) phone.find("login_name_edit")).getText().toString());
        // find throws if the field is missing, which fails the test.
        phone.find("login_password_edit"); // shown now
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void logIn() {
        phone.tap("txtbtlogin");
        phone.waitSeconds(2);
        // Looked up by string resource, so the tap matches the button text shown.
        phone.tap(text(R.string.No)); // no location for the profile's empty city
        phone.waitSeconds(3);
    }

    @Test
    public void rememberThePasswordAndLogInWithIt() {
        refusedAccount("eva_log-in@mi-correo.test.es", "clave7"); // an address of several labels, with - and _

        phone.tap("txtbtremember");
        phone.waitSeconds(1);
        assertEquals(text(R.string.login_remember_ok), ShadowToast.getTextOfLatestToast());
        // correos holds one "e-mail: password" entry per remember request.
        assertTrue(StandIn.datos().correos.contains("eva_log-in@mi-correo.test.es: clave7"));

        phone.type("login_password_edit", "clave7");
        logIn();

        // The main screen shows the part of the e-mail before '@'.
        assertMainScreen(phone, "eva_log-in");
    }

    @Test
    public void createAUserAndLogInWithTheAndroidId() {
        refusedAccount("teo.login@correo.es", "de-otro-movil");

        phone.tap("txtbtcreate");
        assertEquals(CreateUserActivity.class, phone.top().getClass());
        phone.type("user_name_edit", "Teo");
        phone.type("user_subname1_edit", "Nuevo");
        phone.type("user_mail_edit", "teo.nuevo@correo.es");
        phone.tap("txtbtcreate");
        phone.waitSeconds(2);
        assertEquals(text(R.string.text_user_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, phone.top().getClass());

        phone.type("login_name_edit", "teo.nuevo@correo.es");
        logIn(); // with the password the screen filled in: this device's id, as the account was created

        assertMainScreen(phone, "Teo");
    }

    @Test
    public void anEmptyEmailIsRefusedWithAMessage() {
        refusedAccount("luz.login@correo.es", "clave3");

        phone.type("login_name_edit", "");
        phone.tap("txtbtlogin");

        // The empty e-mail is refused with error4 and the screen stays on LoginActivity.
        assertEquals(text(R.string.login_remember_error4), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void anOldSixteenFieldAnswerLogsInAndIsSavedInTheCurrentFormat() {
        synchronized (StandIn.datos()) {
            // Set before refusedAccount so the login answer comes back in the old sixteen-field
            // form.
            StandIn.datos().loginAntiguo = true;
        }
        refusedAccount("ines.login@correo.es", "clave9");

        phone.type("login_password_edit", "clave9");
        logIn();

        assertMainScreen(phone, "ines.login");
        // split takes a regular expression, hence the escaped '|'. The saved login data must now
        // have 18 fields.
        assertEquals(18, new ConfiguracionManager(phone.top()).getDatosLogin().split("\\|").length);
    }
}
