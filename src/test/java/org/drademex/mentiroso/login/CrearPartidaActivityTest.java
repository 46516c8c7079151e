/*
 * Tests creating an online game, with the opponent chosen from a search, the recent-opponents list
 * or the online list. Each time, the game the server stored is read back from the shared Datos by
 * ultimaDe. arranca fixes two configuration values and SplashActivity.veces before every test.
 * enLaPantallaPrincipal logs in a user with three friends, opens the main screen and sets the
 * phone field the tests then drive.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class CrearPartidaActivityTest {

    /**
     * The same Datos for every test, so data from earlier tests stays. Tests therefore use
     * distinct e-mails, and ultimaDe only looks at games of the given user.
     */
    private final Datos d = StandIn.datos();
    private Phone phone;

    @Before
    public void arranca() {
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
    }

    /** A logged-in user with three friends, on the main screen. */
    private Datos.Usuario enLaPantallaPrincipal(String email) {
        Datos.Usuario a = StandIn.loggedIn(email);
        synchronized (d) {
            for (int i = 0; i < 3; i++) {
                a.amigos.add(d.nuevoUsuario("amigo" + i + email).id);
            }
        }
        phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        return a;
    }

    /** The newest game whose first seat is the user's. */
    private Datos.Partida ultimaDe(Datos.Usuario u) {
        // r is overwritten on every match, so the result is the last match in the iteration of
        // partidas. It is null if the user holds seat 0 in no game. Seats are compared by
        // identity, so u must be the very object Datos holds.
        Datos.Partida r = null;
        synchronized (d) {
            for (Datos.Partida g : d.partidas.values()) {
                if (g.asientos[0] != null && g.asientos[0].u == u) {
                    r = g;
                }
            }
        }
        return r;
    }

    @Test
    public void creaUnaMesaConElOponenteBuscadoYUnaPartidaRapida() {
        Datos.Usuario rival;
        synchronized (d) {
            rival = d.nuevoUsuario("rivalcrea1@x.es");
        }
        Datos.Usuario a = enLaPantallaPrincipal("crea1@x.es");

        phone.tap("letracrearpartida");
        // Entry 1 of the players spinner gives the four-player table and entry 1 of the time
        // spinner gives the 60 seconds asserted below.
        phone.pick("game_players_spinner", 1);
        phone.pick("game_time_per_move_spinner", 1);
        phone.tap("letrabuscarusuarios");
        phone.type("buscar_nameonick_edit", "rivalcrea1");
        phone.tap("buscar_buscar");
        phone.waitSeconds(2);
        // Choosing the first result returns to CrearPartidaActivity with that opponent, as the
        // next assertion checks.
        phone.pick("lista_buscaroponentes", 0);
        assertTrue(phone.screen(), phone.top() instanceof CrearPartidaActivity);
        phone.tap("game_letra_crearpartida");
        phone.waitSeconds(2);
        assertTrue(phone.screen(), phone.screen().contains("Mesa creada"));
        phone.tap("OK");

        Datos.Partida g = ultimaDe(a);
        assertNotNull(g);
        assertEquals(4, g.numJug);
        assertEquals(60, g.tiempoMovimiento);
        assertTrue(g.privada);
        assertEquals(Datos.ABIERTA, g.estado);
        // The invited opponent takes seat 1 and seat 2 stays empty while the table is open.
        assertEquals(rival, g.asientos[1].u);
        assertNull(g.asientos[2]);
        assertTrue(phone.screen(), phone.top() instanceof MentirosoActivity);

        // the quick game of the main screen: a private table of four, 30 seconds a move
        phone.tap("btnrapida");
        phone.waitSeconds(2);
        assertTrue(phone.screen(), phone.screen().contains("Partida creada"));
        Datos.Partida r = ultimaDe(a);
        // Game ids grow, so the quick game is newer than the table just made.
        assertTrue(r.id > g.id);
        assertEquals(4, r.numJug);
        assertEquals(30, r.tiempoMovimiento);
        assertTrue(r.privada);
    }

    @Test
    public void elOponentePuedeSerUnoRecienteOUnoEnLinea() {
        Datos.Usuario reciente, enLinea;
        synchronized (d) {
            reciente = d.nuevoUsuario("recientecrea2@x.es");
            enLinea = d.nuevoUsuario("enlineacrea2@x.es");
        }
        Datos.Usuario a = enLaPantallaPrincipal("crea2@x.es");
        synchronized (d) {
            // Moving the older game one hour back makes the second game the latest. The recent
            // list should then read recientecrea2 and otrocrea2 from the latest game, then
            // enlineacrea2, which only the older game holds. recientecrea2 is in both games but is
            // listed once.
            d.nuevaPartida(3, true, Datos.FINALIZADA, a, reciente, enLinea).ultimaActualizacion -= 3600 * 1000L;
            d.nuevaPartida(3, true, Datos.FINALIZADA, a, reciente, d.nuevoUsuario("otrocrea2@x.es"));
            // Recent activity is what puts enLinea in the online list.
            enLinea.ultimaActividad = System.currentTimeMillis();
        }

        phone.tap("letracrearpartida");
        phone.tap("letraoponentesrecientes");
        phone.waitSeconds(2);
        String pantalla = phone.screen();
        // latest game first, each player once
        assertTrue(pantalla, pantalla.indexOf("recientecrea2") < pantalla.indexOf("otrocrea2")
                && pantalla.indexOf("otrocrea2") < pantalla.indexOf("enlineacrea2"));
        phone.tap("recientecrea2");
        phone.tap("game_letra_crearpartida");
        phone.waitSeconds(2);
        phone.tap("OK");
        // The newest game of the user must have the tapped recent opponent in seat 1.
        assertEquals(reciente, ultimaDe(a).asientos[1].u);

        phone.tap("letracrearpartida");
        phone.tap("usuariosonline");
        phone.waitSeconds(2);
        phone.tap("enlineacrea2");
        phone.tap("game_letra_crearpartida");
        phone.waitSeconds(2);
        phone.tap("OK");
        assertEquals(enLinea, ultimaDe(a).asientos[1].u);
    }
}
