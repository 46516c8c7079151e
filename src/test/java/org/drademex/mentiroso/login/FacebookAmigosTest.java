/*
 * Each test runs with StandInAccount's friend list, signs in through the Facebook Session where
 * needed, and opens the main screen with MainScreen.start. After every test, stop closes the phone
 * and signs out of Facebook. juega turns only the first listed friend into a player, after
 * unlinking that list's ids from every other user. Entries 1 and 2 of the list therefore stay
 * non-players, which the invite test counts on. The third test never signs in and checks that both
 * lists are empty and that inviting nobody is refused without points.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.facebook.StandInAccount;

import java.util.HashSet;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

/**
 * With Facebook signed in: the Facebook friends who play, to choose an opponent when creating a game
 * (BuscarAmigosFacebookActivity), and those who don't, invited from the ranking's offer (InvitarAmigosFacebookActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAmigosTest {

    /**
     * Set by juega or by the test itself, and read by stop.
     */
    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
        if (StandInAccount.isSignedIn()) Session.close();
    }

    /** The user, signed in to Facebook, whose first Facebook friend plays (the main screen syncs it as a friend). */
    private Datos.Usuario juega(String email, String amiga) throws Exception {
        StandIn.loggedIn(email);
        Datos.Usuario a;
        synchronized (StandIn.datos()) {
            // Unlinking with "0" keeps a user from an earlier test from matching a friend id.
            for (Datos.Usuario o : StandIn.datos().usuarios.values()) { // no other user of the server is one of them
                if (StandInAccount.friendIds().contains(o.idFacebook)) o.idFacebook = "0";
            }
            a = StandIn.datos().nuevoUsuario(amiga);
            a.idFacebook = StandInAccount.friendIds().get(0);
            a.puntos = 1450;
        }
        // The session is opened before the main screen starts, so the main screen can sync the
        // playing friend.
        Session.open();
        phone = MainScreen.start();
        return a;
    }

    // Job 4
    @Test
    public void aFacebookFriendWhoPlaysIsChosenAsTheOpponent() throws Exception {
        Datos.Usuario amiga = juega("fbbusca1@cuenta.es", "ana.fbbusca@cuenta.es");
        phone.tap("letracrearpartida");
        phone.tap("letraamigosfacebook");
        assertEquals(BuscarAmigosFacebookActivity.class, phone.top().getClass());
        String screen = phone.screen();
        // Only the friend who plays is listed; "Luis Amigo", who does not play, must be absent.
        assertTrue(screen, screen.contains("buscar_username: ana.fbbusca") && !screen.contains("Luis Amigo"));

        phone.tap("ana.fbbusca");

        assertEquals(CrearPartidaActivity.class, phone.top().getClass());
        // Tapping the friend makes that server user, with its Facebook id, the opponent held in
        // GlobalBean.
        assertEquals(amiga.id, GlobalBean.getOponente().getId());
        assertEquals(amiga.idFacebook, GlobalBean.getOponente().getIdFacebook());
    }

    // Job 4
    @Test
    public void theFacebookFriendsWhoDontPlayAreInvitedForPoints() throws Exception {
        juega("fbinvita1@cuenta.es", "ana.fbinvita@cuenta.es");
        phone.tap("letraranking");
        phone.waitSeconds(1);
        phone.tap("publioferta");
        phone.tap("Aceptar");
        assertEquals(InvitarAmigosFacebookActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("buscar_username: Eva Amiga") && screen.contains("buscar_username: Luis Amigo")
                && !screen.contains("ana.fbinvita"));

        phone.tap("btseleccionartodos");
        phone.tap("btinvitaramigos");
        phone.waitSeconds(2);

        Datos.Usuario yo = StandIn.datos().porEmail("fbinvita1@cuenta.es");
        synchronized (StandIn.datos()) {
            // Friends 1 and 2 of the list are recorded as invited, and 10 points each take the
            // user from 1000 to 1020.
            assertEquals(new HashSet<String>(StandInAccount.friendIds().subList(1, 3)), yo.invitadosFacebook);
            assertEquals(1020, yo.puntos);
        }
        assertTrue(ShadowToast.showedToast("Has invitado a 2 amigos y has ganado 20 puntos."));
        // The local copy of the user is updated as well as the server.
        assertEquals(1020, GlobalBean.getUsuario().getPuntos());
        assertTrue(new ConfiguracionManager(RuntimeEnvironment.getApplication()).haInvitado());
    }

    @Test
    public void withoutFacebookNobodyIsListedAndInvitingNobodyIsRefused() throws Exception {
        StandIn.loggedIn("fbnadie1@cuenta.es");
        phone = MainScreen.start();
        phone.tap("letraranking");
        phone.waitSeconds(1);
        phone.tap("publioferta");
        phone.tap("Aceptar");
        assertTrue(phone.screen(), !phone.screen().contains("buscar_username"));

        phone.tap("btinvitaramigos"); // answered at once, the list being there (empty)
        phone.waitSeconds(1);

        // With no one selected, the toast shows the error text followed by " 2".
        assertTrue(ShadowToast.showedToast(phone.top().getString(R.string.text_invita_error) + " 2"));
        synchronized (StandIn.datos()) {
            // No points are added, so the user keeps 1000.
            assertEquals(1000, StandIn.datos().porEmail("fbnadie1@cuenta.es").puntos);
        }
        assertTrue(!new ConfiguracionManager(RuntimeEnvironment.getApplication()).haInvitado());
    }
}
