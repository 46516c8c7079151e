package org.drademex.mentiroso.tablero;

import android.content.res.Resources;

import org.drademex.mentiroso.util.thread.NumeroThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online game: the moves of the local player (seat 0) are played on the board and sent to the
 * server through the board (socket, or HTTP when the socket is off). Other players' moves arrive
 * as messages and are played with envia=false. The turn moves on locally to the next active seat.
 */
public class PartidaOnline extends Partida {

    // Animation of the floating numbers, stopped before a refresh. Null while none runs.
    public NumeroThread thread;

    public PartidaOnline(Resources res, TableroOnlineView tableroview, int NUM_JUG) {
        super(res, tableroview, NUM_JUG);
        // Buttons 0 (tirar), 1 (comprobar) and 7 (descartar) are hidden online. Only mueveJugador
        // shows the discard again.
        botones[0].setVisible(false);
        botones[1].setVisible(false);
        botones[7].setVisible(false);
    }

    public void stopCanteThread() {
        // The null check covers the case where no animation has been started.
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    private TableroOnlineView getTableroOnline() {
        return (TableroOnlineView) tableroview;
    }

    /**
     * The play sent is {"NEWMANO": declared number or -1, "CARTAS": [{"PALO", "NUMERO"}...]},
     * taken from the current play before it joins the pile.
     */
    @Override
    public void juega(int jugador, int newmano, boolean envia) {
        // The message is filled before super.juega, so it lists the cards of the current play.
        // When envia is false it stays empty and is never sent.
        JSONObject env = new JSONObject();
        if (envia) {
            try {
                JSONArray cartas = new JSONArray();
                for (Carta c : mis_cartas_centro) {
                    JSONObject carta = new JSONObject();
                    carta.put("PALO", c.getPalo());
                    carta.put("NUMERO", c.getNumero());
                    cartas.put(carta);
                }
                env.put("NEWMANO", newmano);
                env.put("CARTAS", cartas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The move is played on the local board before the server is told.
        super.juega(jugador, newmano, envia);
        if (envia) {
            getTableroOnline().enviaJuegaSocket(env);
        }
    }

    @Override
    public void miente(boolean envia) {
        super.miente(envia);
        if (envia) {
            getTableroOnline().enviaMienteSocket();
        }
    }

    @Override
    public void descarta(int jugador, int numero, boolean envia) {
        super.descarta(jugador, numero, envia);
        if (envia) {
            getTableroOnline().enviaDescartaSocket();
        }
    }

    /**
     * The turn goes to the next active seat. When it comes back to the local player, the player
     * can move again, and can call liar if a number is declared.
     */
    @Override
    public void siguienteTurno() {
        turno = calculaTurnoPlus();
        if (turno == 0 && mano != -1) {
            // Calling liar is enabled only on the local turn and only while a number is declared
            // (mano not -1).
            botones[4].setEnable(true);
        }
        mueveJugador();
    }

    /**
     * Only the local seat is moved here; the others move by their messages. A local player who
     * opens a round holding four of a number is offered the discard.
     */
    @Override
    public void mueveJugador() {
        if (turno == 0) {
            setMueveAndroid(false);
            // The discard is offered only when a round is being opened, with mano -1.
            if (mano == -1 && cuentaCartas()[1] == 4) {
                botones[7].setVisible(true);
                botones[7].setEnable(true);
            }
        }
    }

    @Override
    public void enviaRefrescaTiempo() {
        getTableroOnline().enviaRefrescaTiempo();
    }

    @Override
    public void finalPartidaRendirse() {
        // Surrendering here only tells the server; nothing is changed locally.
        getTableroOnline().enviaRendirse();
    }
}
