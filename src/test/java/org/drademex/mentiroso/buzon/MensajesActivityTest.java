package org.drademex.mentiroso.buzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.facebook.Session;

import org.drademex.mentiroso.GCMIntentServiceTest;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class MensajesActivityTest {

    /**
     * Given to every prompt-chance setter before each test, and written back into GlobalBean and
     * the server parameters afterwards, so a chance lowered by one test does not carry into the
     * next.
     */
    private static final int NUNCA = 1000000000;

    /** Signed in to Facebook (the stand-in's account and friends); none of the main screen's Facebook prompts. */
    @Before
    public void facebook() throws Exception {
        Session.open();
        GlobalBean.setProbPedir(NUNCA);
        GlobalBean.setProbNoJuega(NUNCA);
        GlobalBean.setProbInvitados(NUNCA);
        GlobalBean.setProbBuzon(NUNCA);
    }

    @After
    public void sinFacebook() throws Exception {
        Session.close();
        // friendsWhoDontPlayAreInvited lowers the invite chance to 1, so it is raised again here.
        GlobalBean.setProbInvitados(NUNCA);
    }

    private static Datos.Usuario jugador(String email, String idFacebook) {
        // The server's data is shared with the threads that serve requests, so each read or change
        // of it here holds its lock.
        synchronized (StandIn.datos()) {
            Datos.Usuario u = StandIn.datos().nuevoUsuario(email);
            u.idFacebook = idFacebook;
            return u;
        }
    }

    @Test
    public void aGiftIsTakenAndARequestAnsweredWithCoins() throws Exception {
        Datos.Usuario yo = StandIn.loggedIn("buzon1-yo@test.es");
        Datos.Usuario da = jugador("buzon1-da@test.es", "900000000000101");
        Datos.Usuario pide = jugador("buzon1-pide@test.es", "900000000000102");
        synchronized (StandIn.datos()) {
            yo.coins = 100; // over the recharge limit: no recharge of the server's clock comes in between
            StandIn.datos().nuevoMensaje(da, yo, "tag_dar_coins");
            StandIn.datos().nuevoMensaje(pide, yo, "tag_pedir_coins");
        }
        Phone phone = GCMIntentServiceTest.principal(yo);

        List<Runnable> lenta = new ArrayList<Runnable>(); // a slow network: the list loads after the first tap
        // The list's AsyncTasks are only collected, not run, so the inbox is still empty at the
        // first tap of msg_aceptar and must answer with the nobody-selected toast.
        ShadowPausedAsyncTask.overrideExecutor(lenta::add);
        phone.tap("btnbuzon");
        assertEquals(MensajesActivity.class, phone.top().getClass());
        phone.tap("msg_aceptar");
        assertEquals("No has seleccionado a nadie.", ShadowToast.getTextOfLatestToast());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The default executor comes back first; then the held tasks run on the real pool, and the
        // list loads.
        lenta.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        phone.waitSeconds(2);
        String buzon = phone.screen();
        assertTrue(buzon, buzon.contains("buscar_username: buzon1-da te regala 10 coins"));
        assertTrue(buzon, buzon.contains("buscar_username: buzon1-pide te pide 10 coins"));

        // Marking all and accepting deals with both messages at once: the gift raises 100 to 110,
        // and the request is answered by sending coins to the requester.
        phone.tap("lbl_marcar_todos");
        phone.tap("msg_aceptar");
        phone.waitSeconds(3);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("coinusuario: Coins: 110"));
        synchronized (StandIn.datos()) {
            assertEquals(110, yo.coins);
            // Only one message involving this user may remain, the gift sent to the requester;
            // both received messages must be gone.
            assertEquals(1, StandIn.datos().mensajes.stream().filter(m -> m.para == yo.id || m.de == yo.id).count());
            assertTrue(StandIn.datos().mensajes.stream().anyMatch(m -> m.de == yo.id && m.para == pide.id && m.tag.equals("tag_dar_coins")));
        }
    }

    @Test
    public void friendsWhoDontPlayAreInvited() throws Exception {
        Datos.Usuario yo = StandIn.loggedIn("buzon2-yo@test.es");
        jugador("buzon2-juega@test.es", "900000000000203");
        int limite;
        synchronized (StandIn.datos()) {
            limite = StandIn.datos().limiteRecarga;
            // The old limit is kept in limite and restored in finally, because the server data
            // outlives this test.
            StandIn.datos().limiteRecarga = 0; // no recharge of the server's clock comes in between
            StandIn.datos().parametros.put("PROB_FACE_INVITADOS", "1");
        }
        GlobalBean.setProbInvitados(1); // as the last parameters loaded left it
        try {
            Phone phone = new Phone();
            phone.start(MentirosoActivity.class);
            phone.waitSeconds(3);
            AlertDialog invita = null;
            // Of the dialogs shown, the one still showing whose message starts with the invite
            // text is the one taken.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shadowOf((AlertDialog) d).getMessage().toString().startsWith("Invita a tus amigos de Facebook")) {
                    invita = (AlertDialog) d;
                }
            }
            invita.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            phone.waitSeconds(2);
            // After the invite is accepted, the screen must show 80 coins; the server's count is
            // checked against the same number after the finally.
            assertTrue(phone.screen(), phone.screen().contains("coinusuario: Coins: 80"));

            synchronized (StandIn.datos()) { // the user's Facebook friends, as the server has them
                // Of these three ids, ...203 belongs to the player made above, so only ...201 and
                // ...202 should be listed as not playing.
                yo.amigosFacebook.clear();
                yo.amigosFacebook.addAll(List.of("900000000000201", "900000000000202", "900000000000203"));
            }
            Intent buzonNoJuegan = new Intent(phone.top(), MensajesActivity.class);
            // NOJUEGA set to Y opens the inbox as the list of friends who don't play instead of
            // the messages.
            buzonNoJuegan.putExtra("NOJUEGA", "Y");
            phone.start(buzonNoJuegan);
            phone.waitSeconds(2);
            String buzon = phone.screen();
            assertTrue(buzon, buzon.contains("chat_cabecera: Amigos que aún no juegan\n"));
            assertTrue(buzon, buzon.contains("buscar_username: 900000000000201\n  buscar_username: 900000000000202\n  msg_aceptar"));
            phone.tap("msg_aceptar");
            phone.waitSeconds(2);
            assertEquals(MentirosoActivity.class, phone.top().getClass());
        } finally {
            // Runs even when an assertion fails, so the recharge limit and the invite chance don't
            // leak into other tests.
            synchronized (StandIn.datos()) {
                StandIn.datos().limiteRecarga = limite;
                StandIn.datos().parametros.put("PROB_FACE_INVITADOS", "" + NUNCA);
            }
        }
        synchronized (StandIn.datos()) {
            assertEquals(80, yo.coins);
        }
    }
}
