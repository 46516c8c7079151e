/*
 * Tests the player statistics screen. perfil reaches another player's profile through the friends
 * search, muestra asserts pieces of the screen dump, and visible reports whether a view can be
 * found. The tests place games and offline results in Datos at times relative to now. They then
 * check the counts over time windows, how the friend, block and challenge buttons change, and the
 * coin check on a challenge.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.chat.ChatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasActivityTest {

    /** The main screen, then the profile of the player of that e-mail found through the friends search. */
    private static Phone perfil(String email) {
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        phone.tap("letraamigos");
        phone.type("buscar_nameonick_edit", email);
        phone.tap("buscar_buscar");
        phone.waitSeconds(1);
        phone.tap(email.substring(0, email.indexOf('@')));
        phone.waitSeconds(1);
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        return phone;
    }

    private static void muestra(Phone phone, String... textos) {
        String s = phone.screen();
        for (String t : textos) {
            assertTrue(t + " in " + s, s.contains(t));
        }
    }

    /**
     * Relies on phone.find throwing IllegalArgumentException when no view matches; any other
     * exception still fails the test.
     */
    private static boolean visible(Phone phone, String boton) {
        try {
            phone.find(boton);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void anotherPlayersStatisticsThenFriendsAndChatWithHim() {
        Datos.Usuario yo = StandIn.loggedIn("est.yo@x.es");
        Datos.Usuario otro;
        // An hour in milliseconds, and the current time, both used as the base for the game times.
        long hora = 3600 * 1000L, ahora = System.currentTimeMillis();
        synchronized (StandIn.datos()) {
            Datos d = StandIn.datos();
            otro = d.nuevoUsuario("est.otro@x.es");
            Datos.Usuario fuerte = d.nuevoUsuario("est.fuerte@x.es");
            fuerte.puntos = 1500;
            // otro sits in seat 0 and the strong player in seat 1, so puntosObt of seat 0 is
            // otro's result.
            Datos.Partida ganada = d.nuevaPartida(2, true, Datos.FINALIZADA, otro, fuerte);
            ganada.asientos[0].puntosObt = 15;
            ganada.asientos[1].puntosObt = -15;
            ganada.ultimaActualizacion = ahora - hora;
            Datos.Partida perdida = d.nuevaPartida(2, true, Datos.FINALIZADA, otro, fuerte);
            perdida.asientos[0].puntosObt = -10;
            perdida.asientos[1].puntosObt = 10;
            perdida.ultimaActualizacion = ahora - 30 * hora;
            // partidasOffline and puntosPartidasOffline are filled in step, so entry i of one
            // holds the time and entry i of the other the points: +5 two hours ago, -3 fifty hours
            // ago.
            otro.partidasOffline.add(ahora - 2 * hora);
            otro.puntosPartidasOffline.add(5);
            otro.partidasOffline.add(ahora - 50 * hora);
            otro.puntosPartidasOffline.add(-3);
        }
        Phone phone = perfil("est.otro@x.es");
        // Worked example. The 24-hour window holds only the win one hour ago, giving "1/0" and 15
        // points. 48 hours adds the loss from 30 hours ago, giving "1/1" and 15 - 10 = 5. The 1500
        // is the beaten player's points. Offline, 24 hours sees only the +5 ("1/0"), and 72 hours
        // sees both, giving "1/1" and 5 - 3 = 2.
        muestra(phone, "buscar_username: est.otro",
                "est_partidas_online_24h: 1/0", "est_partidas_online_48h: 1/1", "est_partidas_online_72h: 1/1",
                "est_puntos_online_24h: 15", "est_puntos_online_48h: 5", "est_victorias_puntos_24h: 1500",
                "est_partidas_offline_24h: 1/0", "est_partidas_offline_72h: 1/1", "est_puntos_offline_72h: 2");
        // No chat button while the two are not friends.
        assertFalse(visible(phone, "est_chat"));

        phone.tap("est_anadir_amigo");
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            assertTrue(yo.amigos.contains(otro.id));
        }
        // Once a friend, the add button goes and chat becomes available.
        assertFalse(visible(phone, "est_anadir_amigo"));
        phone.tap("est_chat");
        assertEquals(ChatActivity.class, phone.top().getClass());
        // The chat is opened for otro, its id passed as a string under ChatActivity.PARA.
        assertEquals("" + otro.id, phone.top().getIntent().getStringExtra(ChatActivity.PARA));
    }

    @Test
    public void anAchievementThatNobodyHoldsKeepsItsPlaceWithNoFigure() {
        StandIn.loggedIn("est.logros@x.es");
        synchronized (StandIn.datos()) {
            Datos d = StandIn.datos();
            // Clearing every user's offline games leaves nobody holding achievement 3, which must
            // still show "-" and a zero count.
            for (Datos.Usuario u : d.usuarios.values()) {
                u.partidasOffline.clear();
                u.puntosPartidasOffline.clear();
            }
            // A single game won by 43 points makes est.gana the holder of achievement 4.
            Datos.Partida g = d.nuevaPartida(2, true, Datos.FINALIZADA, d.nuevoUsuario("est.gana@x.es"), d.nuevoUsuario("est.pierde@x.es"));
            g.asientos[0].puntosObt = 43;
            g.asientos[1].puntosObt = -43;
        }
        Phone phone = perfil("est.gana@x.es");
        muestra(phone, "txt_usuariologro3: -", "txt_restousuariologro3:  ha jugado 0 partidas offline", "txt_restousuariologro4:  ha ganado ");
    }

    @Test
    public void theOwnProfileFromTheMenuHasNoFriendButtons() {
        StandIn.loggedIn("est.propio@x.es");
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        phone.tap("btnmenuizq");
        phone.tap("Perfil");
        phone.waitSeconds(1);
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        muestra(phone, "buscar_username: est.propio", "est_partidas_online_24h: 0/0");
        // The own profile offers editing the user and none of the buttons aimed at another player.
        assertTrue(visible(phone, "est_mod_usu"));
        assertFalse(visible(phone, "est_anadir_amigo") || visible(phone, "est_jugar") || visible(phone, "est_chat"));
    }

    @Test
    public void removingBlockingAndUnblockingAFriendChangeHisButtons() {
        Datos.Usuario yo = StandIn.loggedIn("est.bloquea@x.es");
        Datos.Usuario otro;
        synchronized (StandIn.datos()) {
            otro = StandIn.datos().nuevoUsuario("est.bloqueado@x.es");
            yo.amigos.add(otro.id);
        }
        Phone phone = perfil("est.bloqueado@x.es");
        assertTrue(visible(phone, "est_quitar_amigo") && visible(phone, "est_chat"));

        phone.tap("est_quitar_amigo");
        phone.waitSeconds(1);
        // Removing the friend brings back the add and block buttons.
        assertTrue(visible(phone, "est_anadir_amigo") && visible(phone, "est_bloquear"));
        phone.tap("est_bloquear");
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            assertFalse(yo.amigos.contains(otro.id));
            assertTrue(yo.bloqueados.contains(otro.id));
        }
        // While blocked, the profile offers unblocking and no challenge.
        assertTrue(visible(phone, "est_desbloquear"));
        assertFalse(visible(phone, "est_jugar"));
        phone.tap("est_desbloquear");
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            assertFalse(yo.bloqueados.contains(otro.id));
        }
        // Unblocking restores add, block and challenge.
        assertTrue(visible(phone, "est_anadir_amigo") && visible(phone, "est_bloquear") && visible(phone, "est_jugar"));
    }

    @Test
    public void aChallengeStartsAGameOfBothOrAsksForCoins() {
        Datos.Usuario yo = StandIn.loggedIn("est.reta@x.es");
        Datos.Usuario otro;
        synchronized (StandIn.datos()) {
            otro = StandIn.datos().nuevoUsuario("est.retado@x.es");
        }
        Phone phone = perfil("est.retado@x.es");
        phone.tap("est_jugar");
        phone.waitSeconds(1);
        muestra(phone, "message: Partida creada con éxito.");
        phone.tap("OK");
        assertEquals(BuscarAmigosActivity.class, phone.top().getClass());
        synchronized (StandIn.datos()) {
            Datos.Partida g = null;
            for (Datos.Partida p : StandIn.datos().partidas.values()) {
                // Keeps the last game holding both players, which is the challenge just made.
                if (p.jugador(yo) != null && p.jugador(otro) != null) {
                    g = p;
                }
            }
            assertEquals(Datos.ABIERTA, g.estado);
            // The challenge must have taken 10 coins, leaving 40 of the 50 the user had.
            assertEquals(50 - 10, yo.coins);
            // Five coins is below that cost, so the next challenge must be answered with "No
            // tienes".
            yo.coins = 5;
        }
        // The search results stay behind the profile, so the name can be tapped again.
        phone.tap("est.retado");
        phone.waitSeconds(1);
        phone.tap("est_jugar");
        phone.waitSeconds(1);
        muestra(phone, "message: No tienes");
    }
}
