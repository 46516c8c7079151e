package org.drademex.mentiroso.tablero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import server.Juego;

@RunWith(RobolectricTestRunner.class)
public class TableroOnlineActivityTest {

    private final Datos d = StandIn.datos();
    private Phone phone;

    @Before
    public void arranca() {
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
    }

    /** The game dealt with these hands ({palo, numero} each, server seat order), the first move to seat turno. */
    private void reparte(Datos.Partida g, int turno, int[][]... manos) {
        synchronized (d) {
            Juego.empieza(g);
            for (int i = 0; i < manos.length; i++) {
                g.mesa.manos[i].clear();
                for (int[] c : manos[i]) {
                    g.mesa.manos[i].add(c);
                }
            }
            // Set after empieza, which would otherwise pick the first turn.
            g.mesa.turno = turno;
        }
    }

    /** The phone's main screen, then the game's row of its list: the board. */
    private TableroOnlineView abreTablero() {
        phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        // Row 0 is the logged-in user's only game.
        phone.pick("lista_mesasabiertas", 0);
        assertTrue(phone.screen(), phone.top() instanceof TableroOnlineActivity);
        TableroOnlineView v = ((TableroOnlineActivity) phone.top()).getTableroview();
        // Waits until the board has loaded the game and drawn the own cards.
        hasta(() -> v.getPartida().cartas_mesa[0].size() > 0);
        return v;
    }

    private void hasta(BooleanSupplier condicion) {
        // At most 200 steps of 0.1 s: 20 seconds of phone time.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            phone.waitSeconds(0.1);
        }
        assertTrue("waited in vain", condicion.getAsBoolean());
    }

    private static void toca(TableroOnlineView v, int accion, int x, int y) {
        // Event times 0; the event is recycled once handled.
        MotionEvent e = MotionEvent.obtain(0, 0, accion, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /** Drags the local player's card {palo, numero} into the centre. */
    private void arrastra(TableroOnlineView v, int[] carta) {
        Partida p = v.getPartida();
        // Seat 0 of the board is always the local player.
        int i = p.buscaCarta(0, carta[0], carta[1]);
        Carta c = p.cartas_mesa[0].get(i);
        toca(v, MotionEvent.ACTION_DOWN, c.getX(), c.getY());
        toca(v, MotionEvent.ACTION_MOVE, p.rect_centro.centerX(), p.rect_centro.centerY());
        toca(v, MotionEvent.ACTION_UP, p.rect_centro.centerX(), p.rect_centro.centerY());
        phone.settle();
    }

    /** Presses a board button, where it is drawn (an enabled, visible one). */
    private void pulsa(TableroOnlineView v, int boton) {
        // Scans down the column at the button's horizontal centre until it accepts a press. If it
        // never does in the view's height, the button is hidden or disabled and the test fails.
        Boton b = v.getPartida().botones[boton];
        int x = b.getX() + b.getBitmap().getWidth() / 2;
        int y = 0;
        while (y < v.dim.getHeight() && !b.handleActionDown(x, y)) {
            y++;
        }
        assertTrue("button " + boton + " is not shown enabled", y < v.dim.getHeight());
        toca(v, MotionEvent.ACTION_DOWN, x, y);
        toca(v, MotionEvent.ACTION_UP, x, y);
        phone.settle();
    }

    private static List<String> cartas(List<Carta> l) {
        List<String> r = new ArrayList<String>();
        for (Carta c : l) {
            r.add(c.getPalo() + " " + c.getNumero());
        }
        return r;
    }

    private static List<String> cartas(int[]... l) {
        List<String> r = new ArrayList<String>();
        for (int[] c : l) {
            r.add(c[0] + " " + c[1]);
        }
        return r;
    }

    private static int[] c(int palo, int numero) {
        return new int[] {palo, numero};
    }

    @Test
    public void abrirDesdeLaListaMuestraLasCartasElTurnoYElTiempo() {
        Datos.Usuario a = StandIn.loggedIn("tab3a@x.es");
        Datos.Partida g;
        synchronized (d) {
            g = d.nuevaPartida(4, true, Datos.JUGANDO, d.nuevoUsuario("tab3b@x.es"), d.nuevoUsuario("tab3c@x.es"), a,
                    d.nuevoUsuario("tab3d@x.es"));
            g.tiempoMovimiento = 120;
        }
        reparte(g, 3, new int[][] {c(0, 1), c(1, 1)}, new int[][] {c(2, 2)}, new int[][] {c(3, 5), c(0, 0), c(2, 9)},
                new int[][] {c(1, 4), c(1, 7), c(3, 3), c(0, 8)});

        TableroOnlineView v = abreTablero();

        Partida p = v.getPartida();
        // the phone sits at server seat 2: its own cards at the bottom, face up and sorted, then seats 3, 0, 1 clockwise
        assertEquals(cartas(c(0, 0), c(3, 5), c(2, 9)), cartas(p.cartas_mesa[0]));
        // View seats 1, 2, 3 are server seats 3, 0, 1: 4, 2 and 1 cards.
        assertEquals(4, p.cartas_mesa[1].size());
        assertEquals(2, p.cartas_mesa[2].size());
        assertEquals(1, p.cartas_mesa[3].size());
        assertEquals(1, p.getTurno()); // server seat 3 moves
        assertEquals(4, p.getNUM_JUG());
        // Time left is counted from the game's last update, so a little under 120.
        assertTrue("seconds " + p.getSegundos(), p.getSegundos() > 60 && p.getSegundos() <= 120);
        // GlobalBean's user 1 is the player at view seat 1, server seat 3.
        assertEquals("tab3d", org.drademex.mentiroso.util.GlobalBean.getUsuario(1).getNombre());
    }

    @Test
    public void lasJugadasVanYVienenEntreLosTelefonos() throws Exception {
        Datos.Usuario a = StandIn.loggedIn("tab4a@x.es");
        Datos.Usuario b, cc;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("tab4b@x.es");
            cc = d.nuevoUsuario("tab4c@x.es");
            // The phone at seat 0: board seats and server seats coincide.
            g = d.nuevaPartida(3, true, Datos.JUGANDO, a, b, cc);
            g.tiempoMovimiento = 600;
        }
        // the phone (seat 0) holds the four 0s ("1"), and has the first move
        reparte(g, 0, new int[][] {c(0, 0), c(1, 0), c(2, 0), c(3, 0), c(0, 1), c(1, 1), c(0, 2)},
                new int[][] {c(2, 1), c(3, 1), c(1, 2), c(2, 2)}, new int[][] {c(3, 2), c(0, 3), c(1, 3), c(2, 3)});
        // Both other phones register before the board opens, so they receive everything it sends.
        try (OtroMovil mb = new OtroMovil(b, g.id); OtroMovil mc = new OtroMovil(cc, g.id)) {
            TableroOnlineView v = abreTablero();
            Partida p = v.getPartida();

            // discard the four 0s: the others are told which number went, and it leaves the numbers to claim
            pulsa(v, 7);
            String l = mb.espera("DESCARTA|");
            assertTrue(l, l.startsWith("DESCARTA|AS|11|") && l.contains("\"NUMERO\":0") && l.contains("\"ID_JUGADOR\":" + a.id));
            assertEquals(3, g.mesa.manos[0].size());
            assertEquals("[2, 3, 4]", java.util.Arrays.toString(v.getListaNumeros()));

            // open a round with two cards, declaring "2" (number 1) in the chooser
            arrastra(v, c(0, 1));
            arrastra(v, c(1, 1));
            // Button 5 opens the chooser; its first option here is number 1.
            pulsa(v, 5);
            assertTrue(phone.screen(), phone.top() instanceof EligeCartaActivity);
            phone.tap("eligecarta_num0");
            l = mb.espera("JUEGA|");
            assertTrue(l, l.contains("\"NEWMANO\":1") && l.contains("{\"PALO\":0,\"NUMERO\":1}") && l.contains("{\"PALO\":1,\"NUMERO\":1}"));
            assertEquals(1, g.mesa.mano);
            assertEquals(1, g.mesa.turno);
            assertEquals(1, p.getTurno());

            // B plays on with a lie, a 3 of copas: it moves from B's hand to the pile on the phone, the turn to C
            mb.juega(-1, c(1, 2));
            assertTrue(mb.espera("JUEGAACK|").contains("\"ESTADO\":\"OK\""));
            hasta(() -> p.getTurno() == 2);
            // B goes from 4 cards to 3, and the pile holds 2 + 1.
            assertEquals(3, p.cartas_mesa[1].size());
            assertEquals(3, p.cartas_centro.size());

            // C calls liar: the phone turns the pile over and B, who lied, takes it; C keeps the turn
            mc.miente();
            mc.espera("MIENTEACK|");
            hasta(() -> p.cartas_centro.isEmpty());
            // B's 3 cards plus the pile of 3 make 6.
            assertEquals(6, p.cartas_mesa[1].size());
            assertEquals(2, p.getTurno());
            assertEquals(-1, p.getMano());
            assertEquals(6, g.mesa.manos[1].size());

            // C opens with the truth, then the phone calls liar and takes the pile; the turn goes on to B
            mc.juega(2, c(3, 2));
            hasta(() -> p.getTurno() == 0 && !p.isMueveAndroid());
            // Button 4 calls liar, only once the phone has the turn.
            pulsa(v, 4);
            assertTrue(mb.espera("MIENTE|").startsWith("MIENTE|AS|10|"));
            hasta(() -> p.cartas_centro.isEmpty() && p.getTurno() == 1);
            // The phone's last card plus C's single card in the pile make 2.
            assertEquals(2, p.cartas_mesa[0].size());
            assertEquals(2, g.mesa.manos[0].size());
            assertEquals(1, g.mesa.turno);
            assertEquals(p.getJugada(), g.mesa.jugada);

            // B and C play, and the phone surrenders on its turn: the others are told, the game goes on without it
            mb.juega(1, c(2, 1));
            hasta(() -> p.getTurno() == 2);
            mc.juega(-1, c(0, 3));
            hasta(() -> p.getTurno() == 0 && !p.isMueveAndroid());
            // Button 2 surrenders; the confirm screen's send button confirms it.
            pulsa(v, 2);
            assertTrue(phone.screen(), phone.top() instanceof TransparentActivity);
            phone.tap("chat_send_button");
            l = mb.espera("FINAL|");
            // The phone, seat 0, is reported as player 1.
            assertTrue(l, l.startsWith("FINAL|AS|4|") && l.contains("\"ESTADOJUGADOR_1\":\"RENDIDO\"") && l.contains("\"ESTADO\":2"));
            assertTrue(phone.screen(), phone.top() instanceof MentirosoActivity);
            assertEquals("RENDIDO", g.asientos[0].estado);
            assertEquals(1, g.mesa.turno);
        }
    }

    @Test
    public void unaJugadaQueEsperaSuTurnoNoBloqueaLaPantalla() throws Exception {
        Datos.Usuario a = StandIn.loggedIn("tab7a@x.es");
        Datos.Usuario b, cc;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("tab7b@x.es");
            cc = d.nuevoUsuario("tab7c@x.es");
            g = d.nuevaPartida(3, true, Datos.JUGANDO, a, b, cc);
            g.tiempoMovimiento = 600;
        }
        reparte(g, 0, new int[][] {c(0, 5), c(1, 1)}, new int[][] {c(1, 5), c(2, 6), c(3, 6), c(0, 7)},
                new int[][] {c(3, 7), c(0, 8)});
        try (OtroMovil mb = new OtroMovil(b, g.id); OtroMovil mc = new OtroMovil(cc, g.id)) {
            TableroOnlineView v = abreTablero();
            Partida p = v.getPartida();
            arrastra(v, c(0, 5));
            pulsa(v, 5);
            phone.tap("eligecarta_num0");
            mb.espera("JUEGA|");

            // B plays on with three cards (a lie) and C calls liar at once: the call waits for B's cards
            // to reach the pile, and the screen goes on meanwhile
            mb.juega(-1, c(2, 6), c(3, 6), c(0, 7));
            mb.espera("JUEGAACK|");
            mc.miente();
            assertTrue(mc.espera("MIENTEACK|").contains("\"ESTADO\":\"OK\""));
            // Real time for the server's liar call to reach the phone. The turn still at 1 shows
            // the call waits for B's cards.
            Thread.sleep(200);
            phone.settle();
            assertEquals(1, p.getTurno());
            // B keeps 1 card and takes the pile of 1 + 3: 5.
            hasta(() -> p.cartas_centro.isEmpty() && p.cartas_mesa[1].size() == 5);
            assertEquals(2, p.getTurno());
        }
    }

    @Test
    public void unRefrescoSinRespuestaSeReintentaUnaVez() {
        Datos.Usuario a = StandIn.loggedIn("tab8a@x.es");
        synchronized (d) {
            reparte(d.nuevaPartida(3, true, Datos.JUGANDO, a, d.nuevoUsuario("tab8b@x.es"), d.nuevoUsuario("tab8c@x.es")), 0,
                    new int[][] {c(0, 5)}, new int[][] {c(1, 5)}, new int[][] {c(3, 7)});
        }
        java.util.Map<String, server.StandInServer.Accion> acciones = org.robolectric.util.ReflectionHelpers.getField(StandIn.server(), "acciones");
        server.StandInServer.Accion refresco = acciones.get("GameServlet#6");
        try {
            phone = new Phone();
            phone.start(MentirosoActivity.class);
            phone.waitSeconds(4);
            // Read once before, so the count below covers only the board's opening.
            phone.news();
            acciones.put("GameServlet#6", (q, dd) -> "sin respuesta"); // the board's refreshes get no answer
            phone.pick("lista_mesasabiertas", 0);
            phone.waitSeconds(3);
            // The -1 limit keeps trailing empty parts, so parts - 1 is the number of errors. 2
            // means the first refresh and one retry.
            assertEquals(2, phone.news().split("Error obteniendo datos", -1).length - 1);
        } finally {
            acciones.put("GameServlet#6", refresco);
        }
    }

    @Test
    public void quienAgotaSuTiempoQuedaFueraYLosDemasSiguen() throws Exception {
        Datos.Usuario a = StandIn.loggedIn("tab6a@x.es");
        Datos.Usuario b;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("tab6b@x.es");
            g = d.nuevaPartida(3, true, Datos.JUGANDO, a, b, d.nuevoUsuario("tab6c@x.es"));
            g.tiempoMovimiento = 600;
        }
        reparte(g, 0, new int[][] {c(0, 5), c(1, 1)}, new int[][] {c(1, 5), c(2, 6)}, new int[][] {c(3, 7), c(0, 8)});
        try (OtroMovil mb = new OtroMovil(b, g.id)) {
            abreTablero();
            synchronized (d) {
                // 601 seconds back, past the 600 a move, so the phone, whose turn it is, runs out.
                g.ultimaActualizacion -= 601 * 1000L;
            }
            // B's clock sync finds the phone's time over: the phone is out, B has a new move's time
            mb.tiempo();
            assertTrue(mb.espera("EXPIRA|").startsWith("EXPIRA|AS|2|"));
            String l = mb.espera("TIMEACK|");
            // 600 or 599, depending on whether a second ticks over before the answer.
            assertTrue(l, l.contains("\"ESTADO_MENSAJE\":600") || l.contains("\"ESTADO_MENSAJE\":599"));
            hasta(() -> phone.top() instanceof TransparentActivity);
            assertTrue(phone.screen(), phone.screen().contains("Se te acabó el tiempo"));
            assertEquals("EXPIRED", g.asientos[0].estado);
            assertEquals(Datos.JUGANDO, g.estado);
            // The turn passes to seat 1 and the game goes on.
            assertEquals(1, g.mesa.turno);
        }
    }

    @Test
    public void alQuedarseSinCartasGanaYPuedeJugarOtraVez() throws Exception {
        Datos.Usuario a = StandIn.loggedIn("tab5a@x.es");
        Datos.Usuario b;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("tab5b@x.es");
            g = d.nuevaPartida(3, true, Datos.JUGANDO, a, b, d.nuevoUsuario("tab5c@x.es"));
            g.tiempoMovimiento = 600;
        }
        reparte(g, 0, new int[][] {c(0, 5)}, new int[][] {c(1, 5), c(2, 6)}, new int[][] {c(3, 7), c(0, 8)});
        try (OtroMovil mb = new OtroMovil(b, g.id)) {
            TableroOnlineView v = abreTablero();

            // the phone plays its last card, a true "6"; B plays on, so the phone's hand stays empty: it wins
            arrastra(v, c(0, 5));
            pulsa(v, 5);
            phone.tap("eligecarta_num0");
            // The phone's card claimed as number 5.
            assertTrue(mb.espera("JUEGA|").contains("\"NEWMANO\":5"));
            mb.juega(-1, c(1, 5));
            String l = mb.espera("FINAL|");
            // The phone (player 1) gains 32; B loses 1.
            assertTrue(l, l.contains("\"ESTADO\":0") && l.contains("\"PUNTOS_OBT_1\":32") && l.contains("\"PUNTOS_OBT_2\":-1"));
            hasta(() -> phone.top() instanceof TransparentActivity);
            String pantalla = phone.screen();
            assertTrue(pantalla, pantalla.contains("32"));
            // 32 on top of the 1000 the new user had.
            assertEquals(1032, a.puntos);

            // play again: a new private table of three with the same time; the list shows the finished game
            phone.tap("chat_send_button");
            phone.waitSeconds(3);
            assertTrue(phone.screen(), phone.top() instanceof MentirosoActivity);
            Datos.Partida otra = null;
            synchronized (d) {
                for (Datos.Partida x : d.partidas.values()) {
                    // The newest games after g with a at seat 0; the checks below pick out the
                    // replay.
                    if (x.id > g.id && x.asientos[0] != null && x.asientos[0].u == a) {
                        otra = x;
                    }
                }
            }
            assertNotNull(otra);
            assertEquals(3, otra.numJug);
            assertEquals(600, otra.tiempoMovimiento);
            assertEquals(Datos.ABIERTA, otra.estado);
            pantalla = phone.screen();
            assertTrue(pantalla, pantalla.contains("Partidas terminadas") && pantalla.contains("txt_resultado: Has ganado 32 puntos"));
        }
    }
}
