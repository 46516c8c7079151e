/*
 * Tests the first start. After StandIn.server(), MentirosoActivity shows the splash and then
 * MenuLoginActivity. From there three routes reach the main screen: guest, a device Google
 * account, and the Facebook button. assertMainScreen, also used by LoginActivityTest, checks that
 * the screen shows the given name and the points and coins that Datos holds for the user in
 * GlobalBean.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.facebook.Session;
import com.facebook.StandInAccount;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class MenuLoginActivityTest {

    private final Phone phone = new Phone();

    @After
    public void closeAndSignOutOfFacebook() {
        phone.closeAll();
        if (StandInAccount.isSignedIn()) {
            Session.close();
        }
    }

    private void firstStart() {
        StandIn.server();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2); // the splash
        assertEquals(MenuLoginActivity.class, phone.top().getClass());
    }

    static void assertMainScreen(Phone phone, String name) {
        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertTrue(new ConfiguracionManager(phone.top()).getLogado());
        String screen = phone.screen();
        Datos.Usuario u;
        synchronized (StandIn.datos()) { // the server's user (the Facebook one may have played in an earlier test)
            // The user is looked up by the id in GlobalBean, under the store's lock.
            u = StandIn.datos().usuarios.get(org.drademex.mentiroso.util.GlobalBean.getUsuario().getId());
        }
        assertTrue(screen, screen.contains("nomusuario: " + name));
        assertTrue(screen, screen.contains("Puntos: " + u.puntos));
        assertTrue(screen, screen.contains("Coins: " + u.coins));
    }

    @Test
    public void firstStartOpensLoginAndGuestLoginRestartsIntoTheMainScreenWhichTheFirstReturnRefreshes() {
        firstStart();

        phone.tap("txtlogin");
        phone.waitSeconds(3);

        assertMainScreen(phone, "guest");
        synchronized (StandIn.datos()) { // points won meanwhile, e.g. in a game against the device
            // Offline points changed on the server after login must appear once the main screen is
            // returned to.
            StandIn.datos().usuarios.get(org.drademex.mentiroso.util.GlobalBean.getUsuario().getId()).puntosOffline = 1042;
        }
        phone.tap("txtshop");
        // Opening the shop and coming back is the first return to the main screen, which must show
        // "(Off:1042)".
        phone.back();
        phone.waitSeconds(1);
        assertTrue(phone.screen(), phone.screen().contains("(Off:1042)"));
    }

    @Test
    public void loginWithTheChosenDeviceAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ana.cuenta@gmail.com", "com.google"));
        firstStart();

        phone.tap("txtlogin");
        // The chooser lists the device account before one is picked.
        assertTrue(phone.screen(), phone.screen().contains("ana.cuenta@gmail.com"));
        phone.pick(null, 0);
        phone.waitSeconds(3);

        assertMainScreen(phone, "ana.cuenta");
        // The nick saved is the full address, while the screen shows only the part before '@'.
        assertEquals("ana.cuenta@gmail.com", new ConfiguracionManager(phone.top()).getNick());
    }

    @Test
    public void loginWithTheFacebookButton() {
        firstStart();

        phone.tap("elige_authButton");
        phone.waitSeconds(3);

        // The expected name is the account's "user.name" value.
        assertMainScreen(phone, StandInAccount.get("user.name"));
    }
}
