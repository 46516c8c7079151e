/*
 * Tests that the game client reconnects over TCP and registers again each time. Each test binds a
 * loopback ServerSocket, lets a ClienteJuegos connect to it, then withholds or drops the server
 * side. It then checks that the client's next connection again sends its registration line first.
 * primeraLinea accepts one connection and reads one line, so calling it several times in a row
 * observes the client's reconnections in order. The first test also replaces the default
 * uncaught-exception handler to collect errors from any thread, and restores it in a finally
 * block.
 */
package org.drademex.mentiroso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClienteJuegosTest {

    /** The first line of the next connection, which is then dropped (closed) unless the server keeps it. */
    private static String primeraLinea(ServerSocket srv, boolean cierra) throws Exception {
        Socket s = srv.accept();
        String l = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        if (cierra) {
            s.close();
        }
        return l;
    }

    @Test
    public void sinServidorSigueReintentandoYAlVolverSeRegistraDeNuevo() throws Exception {
        final List<Throwable> caidas = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler antes = Thread.getDefaultUncaughtExceptionHandler();
        // An exception that escapes any thread without its own handler lands in caidas. The final
        // assertion needs caidas to stay empty, so a crash in the client's retry loop fails the
        // test even though it happens off the test thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> caidas.add(e));
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose a free port. Closing the socket at once leaves a known
        // port with no listener, so the client's first attempts are refused.
        ServerSocket libre = new ServerSocket(0, 50, lo);
        int puerto = libre.getLocalPort();
        libre.close();

        // the first connect fails: the client keeps trying, a second apart, without a crash
        ClienteJuegos cli = new ClienteJuegos("127.0.0.1", puerto, "REGISTRAR|7|3", null);
        cli.conecta();
        // Two and a half seconds covers more than two of the retries, all of which must fail
        // quietly.
        Thread.sleep(2500);
        assertFalse(cli.isConectado());
        try (ServerSocket srv = new ServerSocket(puerto, 50, lo)) {
            srv.setSoTimeout(10000);
            // the server comes up: it registers; the server drops it: it comes back and registers again
            assertEquals("REGISTRAR|7|3", primeraLinea(srv, true));
            assertEquals("REGISTRAR|7|3", primeraLinea(srv, false));
            // Gives the client time to mark itself connected before the check.
            Thread.sleep(200);
            assertTrue(cli.isConectado());
        } finally {
            // Runs even when an assertion fails, so the client stops retrying before the handler
            // is put back.
            cli.desconecta();
            Thread.setDefaultUncaughtExceptionHandler(antes);
        }
        assertTrue(caidas.toString(), caidas.isEmpty());
    }

    @Test
    public void unCorteTrasUnaLineaLeidaVuelveYSeRegistraDeNuevo() throws Exception {
        try (ServerSocket srv = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            srv.setSoTimeout(10000);
            ClienteJuegos cli = new ClienteJuegos("127.0.0.1", srv.getLocalPort(), "REGISTRAR|7|3", null);
            cli.conecta();
            try {
                Socket s = srv.accept();
                new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // Sends the client one line to read, so the reset below comes after a successful
                // read, which is the case the test name describes.
                s.getOutputStream().write("TIME\n".getBytes());
                Thread.sleep(300);
                // SO_LINGER on with a timeout of 0 makes close send a TCP reset instead of a
                // normal FIN. The client's next read therefore fails with an error rather than
                // reaching end of stream.
                s.setSoLinger(true, 0);
                s.close(); // the connection is reset
                // The new connection must open with the same registration line.
                assertEquals("REGISTRAR|7|3", primeraLinea(srv, false));
            } finally {
                cli.desconecta();
            }
        }
    }
}
