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
            g.mesa.turno = turno;
        }
    }

    /** The phone's main screen, then the game's row of its list: the board. */
    private TableroOnlineView abreTablero() {
        phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        phone.pick("lista_mesasabiertas", 0);
        assertTrue(phone.screen(), phone.top() instanceof TableroOnlineActivity);
        TableroOnlineView v = ((TableroOnlineActivity) phone.top()).getTableroview();
        hasta(() -> v.getPartida().cartas_mesa[0].size() > 0);
        return v;
    }

    private void hasta(BooleanSupplier condicion) {
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            phone.waitSeconds(0.1);
        }
        assertTrue("waited in vain", condicion.getAsBoolean());
    }

    private static void toca(TableroOnlineView v, int accion, int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, accion, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /** Drags the local player's card {palo, numero} into the centre. */
    private void arrastra(TableroOnlineView v, int[] carta) {
        Partida p = v.getPartida();
        int i = p.buscaCarta(0, carta[0], carta[1]);
        Carta c = p.cartas_mesa[0].get(i);
        toca(v, MotionEvent.ACTION_DOWN, c.getX(), c.getY());
        toca(v, MotionEvent.ACTION_MOVE, p.rect_centro.centerX(), p.rect_centro.centerY());
        toca(v, MotionEvent.ACTION_UP, p.rect_centro.centerX(), p.rect_centro.centerY());
        phone.settle();
    }

    /** Presses a board button, where it is drawn (an enabled, visible one). */
    private void pulsa(TableroOnlineView v, int boton) {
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
        assertEquals(4, p.cartas_mesa[1].size());
        assertEquals(2, p.cartas_mesa[2].size());
        assertEquals(1, p.cartas_mesa[3].size());
        assertEquals(1, p.getTurno()); // server seat 3 moves
        assertEquals(4, p.getNUM_JUG());
        assertTrue("seconds " + p.getSegundos(), p.getSegundos() > 100 && p.getSegundos() <= 120);
        assertEquals("tab3d", org.drademex.mentiroso.util.GlobalBean.getUsuario(1).getNombre());
    }
}
