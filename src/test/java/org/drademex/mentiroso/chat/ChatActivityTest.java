/*
 * Exercises chat between this phone and players who exist only as server users. Their lines are
 * posted to GameServlet through dice(), and what this phone sends is read back from the server's
 * recorded pushes, keyed by registration id. One test follows a friend's line through the unread
 * badge, the friends panel, a reply, the kept history and deletion. The other checks that a direct
 * chat reaches only the friend and that a game chat reaches each other player of the game.
 */
package org.drademex.mentiroso.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.drademex.mentiroso.GCMIntentServiceTest;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The other player's phone sends a chat line (ACTION 20). */
    static String dice(Datos.Usuario de, Datos.Usuario para, String partida, String linea) {
        // Posts as the sender with its id, token and email; the tests pass an empty PARTIDA for a
        // direct line and a game id for a game line.
        return StandIn.request("GameServlet", "ACTION", "20", "FROM", "" + de.id, "TO", "" + para.id, "MSJ", linea,
                "PARTIDA", partida, "token", de.token, "email", de.email);
    }

    /** Two friends on the server, the first logged in on this phone, the second with a phone of its own. */
    static Datos.Usuario[] amigos(String nombre) {
        Datos.Usuario yo = StandIn.loggedIn(nombre + "-yo@test.es");
        synchronized (StandIn.datos()) {
            Datos.Usuario amigo = StandIn.datos().nuevoUsuario(nombre + "-amigo@test.es");
            // With a registration id, pushes meant for the friend are recorded under that key,
            // which the tests read back.
            amigo.regIds.add("reg-" + nombre + "-amigo");
            yo.amigos.add(amigo.id);
            // The friendship is set both ways.
            amigo.amigos.add(yo.id);
            return new Datos.Usuario[] {yo, amigo};
        }
    }

    @Test
    public void aFriendsLineComesByPushIsAnsweredKeptAndCleaned() throws Exception {
        Datos.Usuario[] u = amigos("chat1");
        Datos.Usuario yo = u[0], amigo = u[1];
        Phone phone = GCMIntentServiceTest.principal(yo);

        dice(amigo, yo, "", "Hola, juegas?");
        phone.waitSeconds(3);
        // One unread line after the push, shown on the main screen as a 1 under the Mentiroso
        // header.
        assertEquals(1, ChatUtils.getsNoReads(phone.top(), null));
        assertTrue(phone.screen(), phone.screen().contains("cabeceralistarpartidas: Mentiroso\n  1\n")); // the badge

        phone.tap("btnmenuder");
        phone.tap("chat1-amigo"); // the first row of the panel is the chat's
        assertEquals(ChatActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("chat_comment: Hola, juegas?"));

        phone.type("chatEditText1", "Vale, ahora");
        phone.tap("chat_send_button");
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            // The push recorded for the friend joins its fields with '|': sender id, text, an
            // empty game field for a direct chat, then 1.
            assertTrue(StandIn.datos().pushes.get("reg-chat1-amigo").contains("GCM|CHAT|" + yo.id + "|Vale, ahora||1"));
        }
        dice(amigo, yo, "", "Te espero");
        phone.waitSeconds(3);
        assertTrue(phone.screen(), phone.screen().contains("chat_comment: Hola, juegas?\n  chat_comment: Vale, ahora\n  chat_comment: Te espero"));

        phone.back();
        assertEquals(MentirosoActivity.class, phone.top().getClass());
        // Leaving the chat marks its lines read, so the count and the badge drop back to zero.
        assertEquals(0, ChatUtils.getsNoReads(phone.top(), null));
        assertFalse(phone.screen(), phone.screen().contains("cabeceralistarpartidas: Mentiroso\n  1\n"));

        phone.tap("chat1-amigo"); // the friends panel is still open
        assertTrue(phone.screen(), phone.screen().contains("chat_comment: Hola, juegas?\n  chat_comment: Vale, ahora\n  chat_comment: Te espero"));
        phone.tap("chat_delete_button");
        assertFalse(phone.screen(), phone.screen().contains("chat_comment:"));
        // Deleting clears both the screen and the history stored under the friend's id.
        assertEquals(0, ChatUtils.getsChatHistoryDB(phone.top(), amigo.id).size());
    }

    @Test
    public void aDirectChatGoesToTheFriendItIsWithAndAGameChatToTheOtherPlayers() throws Exception {
        Datos.Usuario[] u = amigos("chat2");
        Datos.Usuario yo = u[0], amigo = u[1], otro, tercero;
        Datos.Partida partida;
        synchronized (StandIn.datos()) {
            otro = StandIn.datos().nuevoUsuario("chat2-otro@test.es");
            otro.regIds.add("reg-chat2-otro");
            tercero = StandIn.datos().nuevoUsuario("chat2-tercero@test.es");
            tercero.regIds.add("reg-chat2-tercero");
            partida = StandIn.datos().nuevaPartida(3, false, Datos.JUGANDO, yo, otro, tercero);
        }
        Phone phone = GCMIntentServiceTest.principal(yo);
        // GlobalBean's user slot 1 is set to the game's other player, so the test shows the direct
        // chat goes by the PARA extra and not by that slot.
        UsuarioBean oponente = new UsuarioBean(); // the opponent a game or another screen left behind
        oponente.setId(otro.id);
        GlobalBean.setUsuario(1, oponente);

        Intent directo = new Intent(phone.top(), ChatActivity.class);
        directo.putExtra(ChatActivity.PARA, "" + amigo.id);
        phone.start(directo);
        phone.type("chatEditText1", "Solo para ti");
        phone.tap("chat_send_button");
        dice(amigo, yo, "", "Recibido");
        phone.waitSeconds(3);
        assertTrue(phone.screen(), phone.screen().contains("chat_comment: Solo para ti\n  chat_comment: Recibido"));
        synchronized (StandIn.datos()) {
            assertTrue(StandIn.datos().pushes.get("reg-chat2-amigo").contains("GCM|CHAT|" + yo.id + "|Solo para ti||1"));
            // getOrDefault is used because the other player may have no pushes at all; none of
            // them may be a chat line.
            assertFalse(StandIn.datos().pushes.getOrDefault("reg-chat2-otro", List.of()).toString().contains("CHAT"));
        }
        phone.back();

        Intent dePartida = new Intent(phone.top(), ChatActivity.class);
        dePartida.putExtra(ChatActivity.PARTIDA, "" + partida.id);
        phone.start(dePartida);
        phone.type("chatEditText1", "Suerte");
        phone.tap("chat_send_button");
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            // A game chat carries the game id in the field that is empty for a direct one, and the
            // same line goes to both other players.
            String linea = "GCM|CHAT|" + yo.id + "|Suerte|" + partida.id + "|1";
            assertTrue(StandIn.datos().pushes.get("reg-chat2-otro").contains(linea));
            assertTrue(StandIn.datos().pushes.get("reg-chat2-tercero").contains(linea));
        }
        // The game chat's history is kept under the game id and holds the one line sent.
        assertEquals(1, ChatUtils.getsChatHistoryDB(phone.top(), "" + partida.id).size());
    }
}
