package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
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
public class PartidasAbiertasActivityTest {

    private final Datos d = StandIn.datos();

    @Before
    public void arranca() {
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
    }

    @Test
    public void seApuntaAUnaMesaAbiertaQueEmpiezaYLuegoAUnaRapida() {
        Datos.Usuario a = StandIn.loggedIn("abiertas1@x.es");
        Datos.Usuario b, c;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("mesab@x.es");
            c = d.nuevoUsuario("apuntadoabiertas1@x.es");
            // A public table of three in the open state with b and c seated, which leaves seat
            // index 2 for the logged-in user, as checked further down.
            g = d.nuevaPartida(3, false, Datos.ABIERTA, b, c);
            g.tiempoMovimiento = 120;
            // Pushes meant for b are recorded in d.pushes under this registration id, where the
            // assertions read them back.
            b.regIds.add("reg-abiertas1");
        }
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);

        // the create screen opens the open tables; the table of b is listed, with its time a move
        abreMesasAbiertas(phone);
        assertTrue(phone.screen(), phone.top() instanceof PartidasAbiertasActivity);
        String pantalla = phone.screen();
        // The 120 seconds a move set above appear on the row as "TM: 2m".
        assertTrue(pantalla, pantalla.contains("title: mesab") && pantalla.contains("TM: 2m"));

        // joining fills it: the game starts dealt, b is told; both screens close
        phone.tap("mesab");
        phone.waitSeconds(2);
        assertTrue(phone.screen(), phone.screen().contains("Te has apuntado"));
        phone.tap("OK");
        assertTrue(phone.screen(), phone.top() instanceof MentirosoActivity);
        synchronized (d) {
            assertEquals(a, g.asientos[2].u);
            assertEquals(Datos.JUGANDO, g.estado);
            // The three hands hold 40 cards between them once the game is dealt.
            assertEquals(40, g.mesa.manos[0].size() + g.mesa.manos[1].size() + g.mesa.manos[2].size());
            String push = d.pushes.get("reg-abiertas1").get(0);
            assertTrue(push, push.startsWith("GCM|AS|6|") && push.contains("\"ESTADO\":2") && push.contains("\"NOMBRE\":\"abiertas1\""));
        }

        // the quick open game: the user sits at a public table of 30 seconds a move (a new one of four when none is open)
        abreMesasAbiertas(phone);
        phone.tap("btnrapida_abiertas");
        phone.waitSeconds(2);
        assertTrue(phone.screen(), phone.screen().contains("Partida creada"));
        Datos.Partida r = null;
        synchronized (d) {
            // Any game that seats a matches, g included; the last one iterated is kept, and the id
            // check below requires it to be newer than g.
            for (Datos.Partida x : d.partidas.values()) {
                if (x.jugador(a) != null) {
                    r = x;
                }
            }
        }
        assertTrue(r.id > g.id);
        // A quick game always uses 30 seconds a move, whether an open table was found or a new one
        // was made.
        assertEquals(30, r.tiempoMovimiento);
        assertTrue(!r.privada);
    }

    @Test
    public void laRapidaConCoinsSeCreaDesdeSuTexto() {
        Datos.Usuario a = StandIn.loggedIn("abiertas2@x.es");
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        abreMesasAbiertas(phone);
        // Tapping the coins text on the open-tables screen creates a quick game, just as the
        // button does.
        phone.tap("txtshop_abiertas_coin");
        phone.waitSeconds(2);
        assertTrue(phone.screen(), phone.screen().contains("Partida creada"));
        synchronized (d) {
            assertTrue(d.partidas.values().stream().anyMatch(x -> x.jugador(a) != null));
        }
    }

    /** From the main screen: the create screen, then its open tables. */
    private static void abreMesasAbiertas(Phone phone) {
        // Expects the main screen to be on top; the wait lets the open-tables list load before the
        // caller reads or taps it.
        phone.tap("letracrearpartida");
        phone.tap("letrapartidasabiertas");
        phone.waitSeconds(2);
    }
}
