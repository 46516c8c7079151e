package org.drademex.mentiroso.util.paneles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.Session;
import com.facebook.StandInAccount;

import java.util.ArrayList;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

/** Facebook from the left menu (EligeFacebookActivity): linking the account, then the sync of the friends who play at the next start. */
@RunWith(RobolectricTestRunner.class)
public class EligeFacebookActivityTest {

    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
        // An open session is static, so one left open would make the next test's tap sign out
        // instead of in.
        if (StandInAccount.isSignedIn()) Session.close();
    }

    // Job 4
    @Test
    public void linksTheAccountAndTheNextStartMakesTheFacebookFriendsWhoPlayFriends() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("vincula1@cuenta.es");
        Datos.Usuario juega;
        synchronized (StandIn.datos()) {
            // Clearing matching ids leaves juega as the only server user whose id is among the
            // friends, so the friend checks below are exact.
            for (Datos.Usuario o : StandIn.datos().usuarios.values()) { // no other user of the server is a Facebook friend
                if (StandInAccount.friendIds().contains(o.idFacebook)) o.idFacebook = "0";
            }
            juega = StandIn.datos().nuevoUsuario("amiga.fb1@cuenta.es");
            // Uses the first id of the friends list in facebook.properties.
            juega.idFacebook = StandInAccount.friendIds().get(0);
        }
        phone = MainScreen.start();
        phone.tap("btnmenuizq");
        phone.tap("Facebook");
        assertEquals(EligeFacebookActivity.class, phone.top().getClass());
        phone.tap("elige_authButton");
        phone.waitSeconds(2);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        String idFacebook = StandInAccount.get("user.id");
        synchronized (StandIn.datos()) {
            assertEquals(idFacebook, u.idFacebook);
        }
        assertEquals(idFacebook, GlobalBean.getUsuario().getIdFacebook());
        // The saved login is '|'-separated, and the Facebook id is expected in its seventeenth
        // field.
        assertEquals(idFacebook, new ConfiguracionManager(RuntimeEnvironment.getApplication()).getDatosLogin().split("\\|")[16]);

        MainScreen.stop(phone);
        phone = MainScreen.start();
        synchronized (StandIn.datos()) {
            // This compares lists, so the order must match the friends list in
            // facebook.properties.
            assertEquals(StandInAccount.friendIds(), new ArrayList<String>(u.amigosFacebook));
            assertTrue(u.amigos.contains(juega.id));
        }
        assertTrue(AmigosAdapter.getListAmigos().containsKey("" + juega.id)); // in the friends panel
    }

    @Test
    public void linksByTheSavedEmailWhenNoUserIsStored() {
        Datos.Usuario u = StandIn.loggedIn("vincula2@cuenta.es");
        // With no stored user, the activity has only the saved email to link by.
        GlobalBean.setUsuario(0, null);
        phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), EligeFacebookActivity.class));
        phone.tap("elige_authButton");
        phone.waitSeconds(2);
        // A null top means the activity finished itself after linking.
        assertEquals(null, phone.top());
        synchronized (StandIn.datos()) {
            assertEquals(StandInAccount.get("user.id"), u.idFacebook);
        }
    }
}
