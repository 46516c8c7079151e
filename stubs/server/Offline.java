/*
 * Stand-in for the game server's offline game servlet (part of StandInServer): the start of a game
 * against the device (ACTION 3) and its score (ACTION 4), whose points go to the user's offline
 * points (PUNTOS_OFFLINE of the main screen) and to the list of offline games played.
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Offline {

    static final String URI_GAME_OFFLINE_SERVLET = "GameOfflineServlet"; // getUriGameOfflineServlet()

    static void registra(StandInServer s) {

        // TableroOfflineView (JSONAsyncTask adds ID, token, email): NUM_JUG, PUNTUA, ESTADO. The game gets a
        // UUID, which the score sends back as PARTIDA.
        s.on(URI_GAME_OFFLINE_SERVLET, "3", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return json(Principal.mapa("STATUS", "KO", "MENSAJE", "Usuario desconocido"));
            String uuid = UUID.randomUUID().toString();
            u.partidasOfflineAbiertas.add(uuid);
            return json(Principal.mapa("STATUS", "OK", "UUID", uuid));
        });

        // TableroOfflineView.puntua: PUNTOS (negative for a loss), PARTIDA (the UUID of the start, "" if it
        // failed). A game started and not yet scored adds its points once.
        s.on(URI_GAME_OFFLINE_SERVLET, "4", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return json(Principal.mapa("STATUS", "KO", "MENSAJE", "Usuario desconocido"));
            String uuid = p.get("PARTIDA", "");
            if (!u.partidasOfflineAbiertas.remove(uuid)) return json(Principal.mapa("STATUS", "KO", "MENSAJE", "Partida desconocida"));
            int puntos = p.getInt("PUNTOS");
            u.puntosOffline += puntos;
            u.partidasOffline.add(System.currentTimeMillis());
            u.puntosPartidasOffline.add(puntos);
            return json(Principal.mapa("STATUS", "OK", "UUID", uuid));
        });
    }
}
