/*
 * Robolectric tests that put push messages into the server data from StandIn.datos() and check
 * where each one lands: the main list, a toast, an open chat, the chat history store, or the
 * status bar when no screen is open. Each test logs a user in and opens the main screen through
 * principal, which first clears the screen references GCMIntentService keeps in static fields. It
 * then sends strings of the form "GCM|kind|..." through push and waits for the app to act on them.
 * The tests make every change to the shared Datos while holding its monitor.
 */
package org.drademex.mentiroso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.chat.ChatUtils;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * Queues msg for u on the server data while holding the Datos monitor; callers then wait with
     * phone.waitSeconds so the app has time to receive it.
     */
    private static void push(Datos.Usuario u, String msg) {
        synchronized (StandIn.datos()) {
            StandIn.datos().push(u, msg);
        }
    }

    /**
     * Reads the status-bar notification posted under id 1 and joins its title and text with ": ",
     * so a notification titled Mentiroso with text X gives "Mentiroso: X". It returns null when
     * nothing has been posted under that id.
     */
    private static String notificacion() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The main screen of the user logged in, past its prompts, registered for pushes. */
    public static Phone principal(Datos.Usuario yo) throws Exception {
        // the screens an earlier test left open on the push service
        GCMIntentService.other_activity = null;
        GCMIntentService.chat_activity = null;
        GCMIntentService.tablero_activity = null;
        GCMIntentService.post_activity = null;
        // Launches the app with the saved login and the once-only prompts marked as seen.
        Phone phone = MainScreen.start();
        // Dismisses at most five dialogs with back and stops as soon as none is showing, so a
        // prompt that back cannot close does not loop forever.
        for (int i = 0; i < 5 && phone.dialog() != null; i++) {
            phone.back(); // the prompts that can be put away
        }
        // Fails early if the server holds no registration id for the user, because every later
        // push is addressed to that user.
        assertFalse("registered for pushes", yo.regIds.isEmpty());
        return phone;
    }

    @Test
    public void pushesReachTheScreenConcernedOrTheStatusBar() throws Exception {
        Datos.Usuario yo = StandIn.loggedIn("push1-yo@test.es");
        Datos.Usuario otro;
        Datos.Partida partida;
        synchronized (StandIn.datos()) {
            otro = StandIn.datos().nuevoUsuario("push1-otro@test.es");
            // The coins are kept above the recharge limit so no recharge notice arrives during the
            // test.
            yo.coins = 100; // over the recharge limit: no recharge of the server's clock comes in between
            // Makes the two users friends both ways before the screens load.
            yo.amigos.add(otro.id);
            otro.amigos.add(yo.id);
        }
        Phone phone = principal(yo);

        // a new game: the main list shows it
        synchronized (StandIn.datos()) {
            // Creates a two-seat game in play between otro and yo before the push, so the list
            // refresh has a row to show.
            partida = StandIn.datos().nuevaPartida(2, false, Datos.JUGANDO, otro, yo);
        }
        // Sends kind AS, code 0, with the rival's name; the check below only looks for otro as the
        // first player in the list.
        push(yo, "GCM|AS|0|" + otro.nombre);
        phone.waitSeconds(3);
        assertTrue(phone.screen(), phone.screen().contains("txt_jug1_nombre: push1-otro"));

        // a server notice: the recharge
        push(yo, "GCM|AS|13|+10 coins");
        phone.waitSeconds(2);
        assertEquals("+10 coins", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen(), phone.screen().contains("coinusuario: Coins: 110"));

        // with a direct chat open: a game's notice leaves it be, a game's line is kept for that game, the friend's line shows
        Intent chat = new Intent(phone.top(), ChatActivity.class);
        // PARA holds the friend's id as a string, which makes this the direct chat with otro.
        chat.putExtra(ChatActivity.PARA, "" + otro.id);
        phone.start(chat);
        // The code-2 game notice says the move is not the user's own and names the rival and the
        // game.
        String json = "{\"ERES_TU\":false,\"NOMBRE\":\"" + otro.nombre + "\",\"ID_PARTIDA\":\"" + partida.id + "\"}";
        push(yo, "GCM|AS|2|" + json);
        // The chat fields are sender id, text, game id and a count. Because the game field is set,
        // the line belongs to that game's chat and not to the open direct chat.
        push(yo, "GCM|CHAT|" + otro.id + "|Buena mano|" + partida.id + "|1");
        // An empty game field marks a direct line, which the open chat shows.
        push(yo, "GCM|CHAT|" + otro.id + "|Hola||1");
        phone.waitSeconds(3);
        assertEquals(ChatActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("chat_comment: Hola"));
        // The history keyed by the game id holds exactly one line, the "Buena mano" sent for that
        // game.
        assertEquals(1, ChatUtils.getsChatHistoryDB(phone.top(), "" + partida.id).size());

        // with the app closed: a move and a chat line come as notifications
        phone.back();
        phone.back();
        assertEquals(null, phone.top());
        // A code-3 move notice for the game, naming the player whose turn it concerns.
        push(yo, "GCM|AS|3|{\"NOMBRE\":\"" + otro.nombre + "\",\"ID_PARTIDA\":\"" + partida.id + "\",\"ID_JUGADOR\":" + otro.id + "}");
        phone.waitSeconds(2);
        // The expected text ends in a space; the comparison is exact.
        assertEquals("Mentiroso: push1-otro te espera en una partida ", notificacion());
        // The last field, 2, becomes the unread count in the notification title.
        push(yo, "GCM|CHAT|" + otro.id + "|Te toca||2");
        phone.waitSeconds(2);
        assertEquals("2 mensajes sin leer: Te toca", notificacion());
    }

    @Test
    public void aGamesPushWhileTheOfflineBoardIsOpenIsKeptWithoutThrowing() throws Exception {
        Datos.Usuario yo = StandIn.loggedIn("push2-yo@test.es");
        Datos.Usuario otro;
        synchronized (StandIn.datos()) {
            otro = StandIn.datos().nuevoUsuario("push2-otro@test.es");
        }
        Phone phone = principal(yo);
        // The extras start an offline board with 3 players, mode 1 and assist "AS".
        Intent tablero = new Intent(phone.top(), org.drademex.mentiroso.tablerooffline.TableroOfflineActivity.class);
        tablero.putExtra("org.drademex.mentiroso.num_jug", 3);
        tablero.putExtra("org.drademex.mentiroso.mode", 1);
        tablero.putExtra("org.drademex.mentiroso.asistir", "AS");
        phone.start(tablero);
        assertEquals(org.drademex.mentiroso.tablerooffline.TableroOfflineActivity.class, phone.top().getClass());

        // A line for game 77, which exists nowhere on the server; it still has to be stored
        // without throwing.
        push(yo, "GCM|CHAT|" + otro.id + "|Buena mano|77|1");
        push(yo, "GCM|AS|2|{\"ERES_TU\":false,\"NOMBRE\":\"push2-otro\",\"ID_PARTIDA\":\"77\"}");
        push(yo, "GCM|CHAT|" + otro.id + "|Hola||1");
        // The board must still be on top after the three pushes.
        phone.waitSeconds(4);
        assertEquals(org.drademex.mentiroso.tablerooffline.TableroOfflineActivity.class, phone.top().getClass());
        // One line is stored under the game id and one under the friend's id, so game lines and
        // direct lines are kept apart.
        assertEquals(1, ChatUtils.getsChatHistoryDB(phone.top(), "77").size());
        assertEquals(1, ChatUtils.getsChatHistoryDB(phone.top(), otro.id).size());
    }

    @Test
    public void aRestartWithNoScreenOpenAndAnUnregistrationWithNoUserPassQuietly() {
        // With no screen referenced and no user set, the service has nothing to route to.
        GCMIntentService.listar_activity = null;
        GCMIntentService.main_activity = null;
        GCMIntentService.other_activity = null;
        GlobalBean.setUsuario(0, null);
        // Creates the service through Robolectric without binding any screen to it.
        GCMIntentService s = Robolectric.setupService(GCMIntentService.class);
        s.onStart(null, 1); // the system restarts the sticky service in a new process
        // A made-up registration id; the test passes as long as neither call throws.
        s.onUnregistered(s, "reg-1");
    }
}
