package org.drademex.mentiroso;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.robolectric.RuntimeEnvironment;

import server.Datos;
import server.StandInServer;

/** The stand-in server for the tests, started once, at the address of the app's setting. */
public final class StandIn {

    /**
     * This is created on first use and shared by every test in the JVM.
     */
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Synchronized so that concurrent callers start one server only. The port comes from the same
     * "mentiroso.server" setting the app reads, so both agree.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(
                        URI.create(System.getProperty("mentiroso.server", "http://127.0.0.1:8180/")).getPort(),
                        Integer.getInteger("mentiroso.socket.port", 8181));
                server.datos.periodoRecarga = 86400; // coins don't change with the clock while tests run; a test calls recarga()
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static Datos datos() {
        return server().datos;
    }

    /** A form post to the server, as another player's phone sends it (name, value, name, value...); the answer. */
    public static String request(String path, String... campos) {
        // The server must be listening before anything is posted to it.
        server();
        try {
            StringBuilder form = new StringBuilder();
            // The arguments come in name/value pairs, and an odd count throws at campos[i + 1].
            // For example, ("ACTION", "20", "MSJ", "Hola, juegas?") gives
            // "ACTION=20&MSJ=Hola%2C+juegas%3F".
            for (int i = 0; i < campos.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(campos[i], "ISO-8859-1"))
                        .append('=').append(URLEncoder.encode(campos[i + 1], "ISO-8859-1"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(
                    System.getProperty("mentiroso.server", "http://127.0.0.1:8180/") + path).openConnection();
            // With output enabled, HttpURLConnection sends a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.ISO_8859_1));
            // If the answer is not a success status, getInputStream throws an IOException, which
            // surfaces here unchecked.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new user of the server, saved on this phone as logged in, as MenuLoginActivity's LoginTask saves it. */
    public static Datos.Usuario loggedIn(String email) {
        // Datos is also changed by the server's threads, so it is only touched under its lock.
        Datos.Usuario u;
        synchronized (datos()) {
            u = datos().nuevoUsuario(email);
        }
        // Only this phone's saved settings are written; no login request reaches the server.
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setNick(email);
        conf.setRecordar("S");
        conf.setLogado(true);
        conf.setDatosLogin(u.datosLogin());
        return u;
    }
}
