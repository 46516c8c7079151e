package org.drademex.mentiroso;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.robolectric.RuntimeEnvironment;

import server.Datos;
import server.StandInServer;

/** The stand-in server for the tests, started once, at the address of the app's setting. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(
                        URI.create(System.getProperty("mentiroso.server", "http://127.0.0.1:8180/")).getPort(),
                        Integer.getInteger("mentiroso.socket.port", 8181));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static Datos datos() {
        return server().datos;
    }

    /** A new user of the server, saved on this phone as logged in, as MenuLoginActivity's LoginTask saves it. */
    public static Datos.Usuario loggedIn(String email) {
        Datos.Usuario u;
        synchronized (datos()) {
            u = datos().nuevoUsuario(email);
        }
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setNick(email);
        conf.setRecordar("S");
        conf.setLogado(true);
        conf.setDatosLogin(u.datosLogin());
        return u;
    }
}
