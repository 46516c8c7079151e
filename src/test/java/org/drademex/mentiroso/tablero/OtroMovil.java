package org.drademex.mentiroso.tablero;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.drademex.mentiroso.StandIn;

import server.Datos;

/**
 * Another player's phone at an online game, as its board's socket client (client.ClienteJuegos)
 * talks to the server: it registers for the game, sends its moves as the board builds them and
 * keeps the lines it receives.
 */
class OtroMovil implements Closeable {

    final Datos.Usuario u;
    final int partida;
    private final Socket socket;
    private final PrintWriter out;
    private final LinkedBlockingQueue<String> lineas = new LinkedBlockingQueue<String>();

    OtroMovil(Datos.Usuario u, int partida) throws IOException {
        this.u = u;
        this.partida = partida;
        socket = new Socket(InetAddress.getLoopbackAddress(), StandIn.server().puertoSocket());
        // Autoflush, so each println reaches the server at once.
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Queues every line received. The thread ends when the socket closes, through end of
        // stream or an IOException. As a daemon it never keeps the JVM alive.
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null;) {
                    lineas.add(l);
                }
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        // Registers first, so the server sends this game's lines to this socket.
        out.println("REGISTRAR|" + partida + "|" + u.id);
    }

    /**
     * Fields are '|'-separated; a non-empty mas must end in '|' itself.
     */
    private void envia(String cmd, int action, String mas) {
        out.println(cmd + "|showAds=NO|ID=" + u.id + "|token=" + u.token + "|email=" + u.email + "|ACTION=" + action
                + "|PARTIDA=" + partida + "|" + mas);
    }

    /** Plays cards {palo, numero}, declaring newmano (or -1 playing on). */
    void juega(int newmano, int[]... cartas) {
        StringBuilder b = new StringBuilder();
        for (int[] c : cartas) {
            b.append(b.length() == 0 ? "" : ",").append("{\"PALO\":").append(c[0]).append(",\"NUMERO\":").append(c[1]).append('}');
        }
        envia("JUEGA", 17, "PARAMS={\"NEWMANO\":" + newmano + ",\"CARTAS\":[" + b + "]}|");
    }

    void miente() {
        envia("MIENTE", 12, "");
    }

    void tiempo() {
        envia("TIME", 14, "ID=" + u.id + "|");
    }

    /** The next line received that starts with the prefix (the ones before it are dropped), or null after some seconds. */
    String espera(String prefijo) throws InterruptedException {
        // One 15-second deadline for the whole wait, not per line. Once it passes, poll gets a
        // negative timeout and returns null at once.
        long fin = System.currentTimeMillis() + 15000;
        for (String l; (l = lineas.poll(fin - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (l.startsWith(prefijo)) {
                return l;
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // Also ends the reader thread.
        socket.close();
    }
}
