/*
 * Robolectric tests of MaintenanceActivity, the screen the app shows when it cannot go on: no
 * network, server maintenance, an expired token or a failed request. Server-side conditions are
 * switched with the mantenimiento, caido and caidas fields of the shared Datos, always under its
 * monitor. The network state is switched through the shadowed ConnectivityManager. Each test
 * starts the app from MentirosoActivity with a Phone, checks the top screen and its maintenance
 * text, then taps retry or exit. The @Before and @After methods clear GlobalBean's
 * open-maintenance flag, and @After also closes every screen and resets the server flags so no
 * state carries over into the next test.
 */
package org.drademex.mentiroso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.drademex.mentiroso.login.MenuLoginActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    /**
     * The same server data object the app talks to, shared by all tests in the JVM.
     */
    private final Datos d = StandIn.datos();
    /**
     * JUnit makes a new instance for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @Before
    public void noScreenOpen() {
        // Clears the flag GlobalBean keeps for a maintenance screen already open, so a value left
        // by another test does not carry into this one.
        GlobalBean.setOpenMaintenanceActivity(false);
    }

    @After
    public void serverBack() {
        // Closes the screens before the server recovers, so nothing left open reacts to the reset
        // flags.
        phone.closeAll();
        synchronized (d) {
            d.mantenimiento = false;
            d.caido = false;
            // caidas counts the failures still to come; zero means requests succeed.
            d.caidas = 0;
        }
        GlobalBean.setOpenMaintenanceActivity(false);
    }

    /**
     * Sets mobile and Wi-Fi to the same state, so whichever network type the app checks gives the
     * same answer.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Each entry is marked available, with its detailed and plain state both following
            // connected.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Passes only when MaintenanceActivity is on top and its maintenance_txt shows the given
     * string resource.
     */
    private static void assertShows(Phone phone, int texto) {
        assertEquals(MaintenanceActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("maintenance_txt: " + text(texto)));
    }

    @Test
    public void noConnectionAtTheFirstStartThenRetryOnceConnected() {
        // Without a network and without a saved login, the first start leads to the no-connection
        // text.
        network(false);
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2.5);
        assertShows(phone, R.string.maintenance_intenet);

        // Retrying while still offline keeps the same screen with the same text.
        phone.tap("maintenance_reintentar");
        assertShows(phone, R.string.maintenance_intenet);

        network(true);
        phone.tap("maintenance_reintentar");
        phone.waitSeconds(0.5);
        // Once connected, a retry with no saved login lands on the login menu.
        assertEquals(MenuLoginActivity.class, phone.top().getClass());

        // the screen is free again: the server's maintenance at login opens it (no retry there, only exit)
        synchronized (d) {
            d.mantenimiento = true;
        }
        phone.tap("txtlogin");
        phone.waitSeconds(2);
        assertEquals(MaintenanceActivity.class, phone.top().getClass());
        // Maintenance offers only the exit button, not retry.
        assertFalse(phone.screen(), phone.screen().contains("maintenance_reintentar"));
    }

    @Test
    public void noConnectionAtAStartWithTheSavedLogin() {
        // Saves a login, so this start goes through the saved-login path.
        StandIn.loggedIn("pau.sinred@correo.es");
        network(false);
        SavedLoginStartTest.freshSplash();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2.5);
        assertShows(phone, R.string.maintenance_intenet);

        network(true);
        // After the network returns, the retry resumes the start with the saved login.
        phone.tap("maintenance_reintentar");
        phone.waitSeconds(3);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        // The start has set SplashActivity.parametros.
        assertTrue(SplashActivity.parametros);
    }

    @Test
    public void serverMaintenanceAtStartAndExit() {
        StandIn.loggedIn("mar.mantenimiento@correo.es");
        synchronized (d) {
            d.mantenimiento = true;
        }
        SavedLoginStartTest.freshSplash();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        assertEquals(MaintenanceActivity.class, phone.top().getClass());
        // As at login, server maintenance at start shows no retry button.
        assertFalse(phone.screen(), phone.screen().contains("maintenance_reintentar"));

        phone.tap("maintenance_salir");
        phone.waitSeconds(1.5);

        // Exit closes every screen.
        assertEquals(null, phone.top());
    }

    @Test
    public void tokenInactiveAtStartRetryLogsInAgain() {
        Datos.Usuario u = StandIn.loggedIn("leo.token@correo.es");
        synchronized (d) {
            d.caducaToken(u.email); // it logged in on another device since
        }
        SavedLoginStartTest.freshSplash();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        // An inactive token gets its own text, which is not the network one.
        assertShows(phone, R.string.maintenance_token);

        phone.tap("maintenance_reintentar");
        // The retry drops the saved login: the login menu opens and getLogado reads false.
        assertEquals(MenuLoginActivity.class, phone.top().getClass());
        assertFalse(new ConfiguracionManager(phone.top()).getLogado());
        phone.tap("txtlogin");
        phone.waitSeconds(3);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        // Logging in again reaches the main screen, which shows the name taken from the email
        // ("leo.token").
        assertTrue(phone.screen(), phone.screen().contains("nomusuario: leo.token"));
    }

    @Test
    public void aFailedRequestThenRetry() {
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2);
        synchronized (d) {
            // With caido set, the server fails every request until it is cleared.
            d.caido = true;
        }
        phone.tap("txtlogin");
        phone.waitSeconds(2);
        // The failed login request brings up the problems text.
        assertShows(phone, R.string.maintenance_problemas);

        synchronized (d) {
            d.caido = false;
        }
        phone.tap("maintenance_reintentar");
        // Retry goes back to the login menu instead of repeating the request.
        assertEquals(MenuLoginActivity.class, phone.top().getClass());
        synchronized (d) {
            d.caidas = 1; // a request that fails once is made again
        }
        phone.tap("txtlogin");
        phone.waitSeconds(3);

        // The login succeeds even though its first request fails.
        assertEquals(MentirosoActivity.class, phone.top().getClass());
    }
}
