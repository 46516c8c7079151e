/*
 * Plays the offline game against device seats under Robolectric. Phone starts screens, taps views
 * and waits, while the tests read and rewrite PartidaOffline fields directly to reach a chosen
 * situation. The helpers chain into a flow: empieza opens a game from the main screen, turnoHumano
 * polls until seat 0 may act, arrastra and pulsa send touch events to the board view, eligeNumero
 * answers the number chooser, abreHumano turns any turn of the human into an opening, and dialogo
 * waits for the result screen. Tests then check hands, pile, turns and points, and the server data
 * from StandIn.datos(), which they read only under its own lock.
 */
package org.drademex.mentiroso.tablerooffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.tablero.Boton;
import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.tablero.EligeCartaActivity;
import org.drademex.mentiroso.tablero.TransparentActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class TableroOfflineActivityTest {

    /** A new user logged in on the main screen, then "offline", the player count (spinner position n: 3 + n players) and "crear partida". */
    public static TableroOfflineActivity empieza(Phone phone, Datos.Usuario u, int nivel) {
        // ConfiguracionManager flags and SplashActivity.veces are set before the launch, so the
        // start from MentirosoActivity goes straight on to the offline button.
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        phone.tap("letraoffline");
        phone.pick("game_level_spinner", nivel);
        phone.tap("game_letra_crearpartida");
        // The cast assumes "crear partida" leaves TableroOfflineActivity on top.
        return (TableroOfflineActivity) phone.top();
    }

    /** Waits for the human's turn (no device moving, no call being shown); the turns seen on the way. */
    public static List<Integer> turnoHumano(Phone phone, PartidaOffline p) {
        List<Integer> turnos = new ArrayList<Integer>();
        // At most 400 polls of 0.05 s, about 20 simulated seconds, before failing with the turns
        // seen so far.
        for (int i = 0; i < 400; i++) {
            int t = p.getTurno();
            // A turn is recorded only when it differs from the last one recorded, so a result of
            // [1, 2, 3, 0] means each device seat moved once, in order. The Integer from the list
            // is unboxed, so the comparison is by value.
            if (turnos.isEmpty() || turnos.get(turnos.size() - 1) != t) {
                turnos.add(t);
            }
            // A turn value of 0 is not enough on its own: a device move still running or a call in
            // progress (isMienting) also blocks the human.
            if (t == 0 && !p.isMueveAndroid() && !p.isMienting) {
                return turnos;
            }
            phone.waitSeconds(0.05);
        }
        throw new AssertionError("the human's turn never came: " + turnos);
    }

    /** A finger takes the card and lets it go in the middle of the table. */
    static void arrastra(Phone phone, TableroOfflineView v, Carta c) {
        Rect centro = v.partida.rect_centro;
        long t = SystemClock.uptimeMillis();
        // The press lands on the card's own x and y, and the release on the centre of rect_centro,
        // the pile area.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getX(), c.getY(), 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, centro.centerX(), centro.centerY(), 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, centro.centerX(), centro.centerY(), 0));
        // settle lets the work that the touch posted run before the caller reads the game state.
        phone.settle();
    }

    /** A finger presses the middle of a shown, enabled button. */
    static void pulsa(Phone phone, TableroOfflineView v, Boton b) {
        int x = b.getX() + b.getBitmap().getWidth() / 2;
        int y = 0;
        // Scans down from y = 0 at the button's horizontal centre until handleActionDown accepts
        // the point, which finds the top edge of the button.
        while (y < v.getHeight() && !b.handleActionDown(x, y)) {
            y++;
        }
        assertTrue("the button takes no touch", y < v.getHeight());
        // handleActionDown marks the button as touched, so that mark is cleared before the real
        // touch goes through dispatchTouchEvent.
        b.setTouched(false);
        // The touch goes half a bitmap below the edge found. For example, an edge at 600 with a
        // bitmap 80 high gives a touch at 640.
        y += b.getBitmap().getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
    }

    /** In the number chooser, the number of the card. */
    static void eligeNumero(Phone phone, TableroOfflineView v, int numero) {
        assertEquals(EligeCartaActivity.class, phone.top().getClass());
        // The chooser's views are named by position in getListaNumeros, so the card's number,
        // turned into the list's text by traduceCarta, gives the index in the view id.
        int i = Arrays.asList(v.getListaNumeros()).indexOf(Carta.traduceCarta(numero));
        phone.tap("eligecarta_num" + i);
    }

    /** At the human's turn, makes it an opening: when the human follows, the last play's claim is made false and the human calls it. */
    static void abreHumano(Phone phone, TableroOfflineView v, PartidaOffline p) {
        turnoHumano(phone, p);
        // A claim of -1 means no number is claimed and the human opens, so nothing more is needed.
        if (p.getMano() != -1) {
            Set<Integer> jugados = new HashSet<Integer>();
            // The last play is the top num_cartas_centro cards of the pile.
            for (Carta c : p.cartas_centro.subList(p.cartas_centro.size() - p.num_cartas_centro, p.cartas_centro.size())) {
                jugados.add(c.getNumero());
            }
            int n = 0;
            // Takes the smallest number not in the last play. With cards {0, 1} played this gives
            // 2, so the claim is false.
            while (jugados.contains(n)) {
                n++;
            }
            p.setMano(n);
            // botones[4] makes the call. Once the lie is caught, the pile goes to the liar and
            // seat 0 opens.
            pulsa(phone, v, p.botones[4]);
            turnoHumano(phone, p);
        }
        assertEquals(-1, p.getMano());
    }

    /** Waits for the result dialog. */
    static void dialogo(Phone phone) {
        // At most 200 polls of 0.05 s, about 10 simulated seconds.
        for (int i = 0; i < 200 && !(phone.top() instanceof TransparentActivity); i++) {
            phone.waitSeconds(0.05);
        }
        assertEquals(TransparentActivity.class, phone.top().getClass());
    }

    @Test
    public void theDealSharesTheDeckTheHumanOpensWithUpToThreeCardsAndANumberAndTheDevicesPlayInTurn() {
        Phone phone = new Phone();
        TableroOfflineView v = empieza(phone, StandIn.loggedIn("offline.juega@x.es"), 1).getTableroview();
        PartidaOffline p = (PartidaOffline) v.partida;

        // Level 1 gives four seats of 10 cards. Forty distinct palo/numero pairs show that each
        // card of the deck was dealt exactly once.
        Set<String> baraja = new HashSet<String>();
        for (int j = 0; j < 4; j++) {
            assertEquals(10, p.cartas_mesa[j].size());
            for (Carta c : p.cartas_mesa[j]) {
                baraja.add(c.getPalo() + "/" + c.getNumero());
            }
        }
        assertEquals(40, baraja.size());

        abreHumano(phone, v, p);
        int enMano = p.cartas_mesa[0].size();
        // Each drag takes the hand's current first card. Four drags check the limit of three cards
        // per play.
        for (int i = 0; i < 4; i++) {
            arrastra(phone, v, p.cartas_mesa[0].get(0));
        }
        assertEquals(3, p.mis_cartas_centro.size()); // the fourth stays in the hand
        assertEquals(enMano - 3, p.cartas_mesa[0].size());
        int numero = p.mis_cartas_centro.get(0).getNumero();
        // With no number claimed, botones[5] opens the number chooser. In the follow-on below, the
        // same button plays directly under the number already claimed.
        pulsa(phone, v, p.botones[5]);
        eligeNumero(phone, v, numero);
        assertEquals(numero, p.getMano());
        assertEquals(3, p.num_cartas_centro);
        assertEquals(1, p.getTurno());

        // Seats 1, 2 and 3 must each move once before seat 0's turn comes back.
        assertEquals(Arrays.asList(1, 2, 3, 0), turnoHumano(phone, p));
        // When a device called the play instead, the claim is -1 and the human must open, so the
        // follow-on is skipped.
        if (p.getMano() != -1) { // the devices played on: so does the human, under the same number
            int mano = p.getMano(), centro = p.cartas_centro.size();
            arrastra(phone, v, p.cartas_mesa[0].get(0));
            pulsa(phone, v, p.botones[5]);
            assertEquals(mano, p.getMano());
            assertEquals(centro + 1, p.cartas_centro.size());
            turnoHumano(phone, p);
        }
    }

    @Test
    public void aLiarCallGivesThePileToTheLiarAndTheCallerOpensOrToTheCallerAndTheNextSeatOpens() {
        Phone phone = new Phone();
        TableroOfflineView v = empieza(phone, StandIn.loggedIn("offline.miente@x.es"), 1).getTableroview();
        PartidaOffline p = (PartidaOffline) v.partida;
        turnoHumano(phone, p);

        // The claim is the next number mod 10, so it never matches the card played. For example, a
        // 7 is claimed as 8 and a 9 as 0.
        Carta c = p.cartas_mesa[3].remove(0); // seat 3 played one card, and said another number
        p.cartas_centro.add(c);
        p.num_cartas_centro = 1;
        p.setMano((c.getNumero() + 1) % 10);
        int pila = p.cartas_centro.size(), mano3 = p.cartas_mesa[3].size(), mano0 = p.cartas_mesa[0].size();
        // The call proves the lie, so the whole pile goes to seat 3 and seat 0's hand stays the
        // same size.
        p.miente(true);
        turnoHumano(phone, p);
        assertEquals(mano3 + pila, p.cartas_mesa[3].size());
        assertEquals(mano0, p.cartas_mesa[0].size());
        assertTrue(p.cartas_centro.isEmpty());
        assertEquals(-1, p.getMano()); // the human opens

        // Now the claim matches the card, so the call fails. The pile, one card after the previous
        // call emptied it, goes to the caller.
        c = p.cartas_mesa[3].remove(0); // seat 3 played what it said
        p.cartas_centro.add(c);
        p.num_cartas_centro = 1;
        p.setMano(c.getNumero());
        p.miente(true);
        // The wait is on isMienting rather than on turnoHumano, because the turn then belongs to
        // seat 1.
        for (int i = 0; i < 100 && p.isMienting; i++) {
            phone.waitSeconds(0.05);
        }
        assertEquals(mano0 + 1, p.cartas_mesa[0].size());
        assertTrue(p.cartas_centro.isEmpty());
        assertEquals(1, p.getTurno()); // the seat after the caller opens
        assertEquals(-1, p.getMano());
        turnoHumano(phone, p);
    }

    @Test
    public void theEmptyHandThatStandsWinsItsPointsReachTheServerAndPlayAgainKeepsThePlayerCount() {
        Phone phone = new Phone();
        Datos.Usuario u = StandIn.loggedIn("offline.gana@x.es");
        // Level 0 gives three seats, as the check after playing again confirms.
        TableroOfflineActivity a = empieza(phone, u, 0);
        TableroOfflineView v = a.getTableroview();
        PartidaOffline p = (PartidaOffline) v.partida;
        abreHumano(phone, v, p);

        Carta ultima = p.cartas_mesa[0].remove(0); // the human's last card; the others go to seat 2, whose hand is not counted
        p.cartas_mesa[2].addAll(p.cartas_mesa[0]);
        p.cartas_mesa[0].clear();
        p.cartas_mesa[0].add(ultima);
        arrastra(phone, v, ultima);
        pulsa(phone, v, p.botones[5]);
        eligeNumero(phone, v, ultima.getNumero());
        dialogo(phone); // seat 1 played on, or called a true play

        // The points are 10 for each of the three seats plus the cards left in seat 1's hand. For
        // example, 9 cards there give 39.
        int puntos = 3 * 10 + p.cartas_mesa[1].size();
        assertEquals(puntos, p.getPuntos(0));
        assertTrue(phone.screen(), phone.screen().contains(" " + puntos + " "));
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            // The account's offline points started at 1000, and the server total includes the win
            // one simulated second later.
            assertEquals(1000 + puntos, u.puntosOffline);
        }
        assertEquals(1000 + puntos, GlobalBean.getUsuario().getPuntosOffline());
        int turno = p.getTurno(), jugada = p.getJugada();
        phone.waitSeconds(3); // no device moves after the win
        assertEquals(turno, p.getTurno());
        assertEquals(jugada, p.getJugada());

        // chat_send_button on the result screen starts a new game as a new activity.
        phone.tap("chat_send_button"); // play again
        TableroOfflineActivity otra = (TableroOfflineActivity) phone.top();
        assertNotSame(a, otra);
        assertEquals(3, otra.getTableroview().partida.getNUM_JUG());
        turnoHumano(phone, (PartidaOffline) otra.getTableroview().partida);
    }

    @Test
    public void aDiscardThatEmptiesTheHandPassesTheTurnAndTheNextPlayLetsItWin() {
        Phone phone = new Phone();
        TableroOfflineView v = empieza(phone, StandIn.loggedIn("offline.descarta@x.es"), 1).getTableroview();
        PartidaOffline p = (PartidaOffline) v.partida;
        abreHumano(phone, v, p);

        // Gathers all four cards of one number from every hand, removing them from each hand as it
        // goes.
        int n = p.cartas_mesa[0].get(0).getNumero(); // the human gets the four cards of a number, and nothing else
        List<Carta> cuatro = new ArrayList<Carta>();
        for (int j = 0; j < 4; j++) {
            for (Carta c : p.cartas_mesa[j]) {
                if (c.getNumero() == n) {
                    cuatro.add(c);
                }
            }
            p.cartas_mesa[j].removeAll(cuatro);
        }
        p.cartas_mesa[0].clear();
        p.cartas_mesa[0].addAll(cuatro);
        // mueveJugador runs so that botones[7], the discard, appears for the new hand.
        p.mueveJugador();
        assertTrue(p.botones[7].isVisible());

        pulsa(phone, v, p.botones[7]);
        assertTrue(p.cartas_mesa[0].isEmpty());
        // The discarded number leaves the chooser's list.
        assertFalse(Arrays.asList(v.getListaNumeros()).contains(Carta.traduceCarta(n)));
        assertEquals(1, p.getTurno()); // the turn passed on
        dialogo(phone); // seat 1 opened
        assertEquals(0, p.getGanadorPartida());
        // There are four seats here, so the win is worth 40 plus seat 1's hand.
        assertEquals(4 * 10 + p.cartas_mesa[1].size(), p.getPuntos(0));
        int jugada = p.getJugada();
        phone.waitSeconds(3);
        assertEquals(1, p.getTurno());
        assertEquals(jugada, p.getJugada());
    }

    @Test
    public void surrenderingCostsTheHandTimesThePlayersAndTheMainScreenShowsTheOfflinePoints() {
        Phone phone = new Phone();
        Datos.Usuario u = StandIn.loggedIn("offline.rinde@x.es");
        TableroOfflineActivity a = empieza(phone, u, 1);
        PartidaOffline p = (PartidaOffline) a.getTableroview().partida;
        turnoHumano(phone, p);

        // The first back press is refused on the dialog and the game stays on top. The second back
        // press is confirmed and ends the game.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.settle();
        phone.tap("chat_cancel_button"); // no: the game goes on
        assertEquals(a, phone.top());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.settle();
        phone.tap("chat_send_button"); // yes

        // Surrender costs the cards in hand times the four seats. For example, 10 cards give -40.
        int puntos = -4 * p.cartas_mesa[0].size();
        assertEquals(puntos, p.getPuntos(0));
        assertTrue(phone.screen(), phone.screen().contains(" " + puntos + " "));
        phone.tap("chat_cancel_button"); // leave: the game's setup closes too
        phone.waitSeconds(2);
        assertEquals(MentirosoActivity.class, phone.top().getClass());
        synchronized (StandIn.datos()) {
            assertEquals(1000 + puntos, u.puntosOffline);
        }
        // The main screen may print a space after "(Off:", so the text is normalised before
        // matching.
        assertTrue(phone.screen(), phone.screen().replace("(Off: ", "(Off:").contains("(Off:" + (1000 + puntos) + ")"));
    }

    @Test
    public void aRevealThatFailsIsReportedAndEndsTheCall() {
        Phone phone = new Phone();
        TableroOfflineView v = empieza(phone, StandIn.loggedIn("offline.error@x.es"), 1).getTableroview();
        PartidaOffline p = (PartidaOffline) v.partida;
        turnoHumano(phone, p);
        int errores;
        synchronized (StandIn.datos()) {
            errores = StandIn.datos().errores.size();
        }

        p.setMano(0);
        // The last play claims more cards than the pile holds, so the reveal cannot take them.
        p.num_cartas_centro = p.cartas_centro.size() + 1; // a last play bigger than the pile
        p.miente(true);
        for (int i = 0; i < 100 && p.isMienting; i++) {
            phone.waitSeconds(0.05);
        }
        // The call must end even though the reveal failed.
        assertFalse(p.isMienting);
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            assertEquals(errores + 1, StandIn.datos().errores.size());
            // Exactly one new error record, with METODO set to TIPO_MIENTE, reaches the server
            // data.
            assertEquals("TIPO_MIENTE", StandIn.datos().errores.get(errores).get("METODO"));
        }
    }
}
