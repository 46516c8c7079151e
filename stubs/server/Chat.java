/*
 * Stand-in for the game server's chat requests (part of StandInServer): a chat line (game servlet
 * ACTION 20), reading a game's chat (ACTION 21), and the pushes the server owes each device, which
 * the GCM stand-in (com.google.android.gcm.StandInPush) takes from here (GCMServlet ACTION TOMAR),
 * the server playing Google's push service too.
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static server.StandInServer.*;

class Chat {

    static void registra(StandInServer s) {

        // ChatUtils.envia: FROM, TO, MSJ, PARTIDA (empty for a direct chat), token, email. The line goes by push
        // "GCM|CHAT|<from>|<text>|<game or empty>|<lines unread>" to every other player of the game, or to TO
        // (not when TO has blocked the sender). Answer {"ESTADO":"OK"}, or KO with ESTADO_MENSAJE.
        s.on(URI_GAME_SERVLET, "20", (p, d) -> {
            Datos.Usuario de = d.usuarios.get(p.getInt("FROM"));
            String partida = p.get("PARTIDA", ""), msj = p.get("MSJ", "");
            if (de == null) return ko("Usuario desconocido");
            if (partida.isEmpty()) {
                Datos.Usuario para = d.usuarios.get(p.getInt("TO"));
                if (para == null || para == de) return ko("Destinatario desconocido");
                d.chatNoLeidos.remove(para.id + "->" + de.id);
                if (!para.bloqueados.contains(de.id)) envia(d, de, para, msj, "", de.id + "->" + para.id);
                return "{\"ESTADO\":\"OK\"}";
            }
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            if (g == null || g.jugador(de) == null) return ko("No juegas esa partida");
            for (Datos.Jugador j : g.asientos)
                if (j != null && j.u != de) envia(d, de, j.u, msj, partida, partida + "|" + j.u.id);
            return "{\"ESTADO\":\"OK\"}";
        });

        // ChatActivity.clean (ChatUtils.limpia): ID, PARTIDA, token, email. The player has read the game's chat.
        s.on(URI_GAME_SERVLET, "21", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            d.chatNoLeidos.remove(p.get("PARTIDA", "") + "|" + u.id);
            return "OK";
        });

        // The GCM stand-in: regid. "OK", then the device's waiting pushes, one URL-encoded (UTF-8) a line; handed over once.
        s.on(URI_GCM, "TOMAR", (p, d) -> {
            StringBuilder b = new StringBuilder("OK");
            for (String m : d.tomaPushes(p.get("regid", ""))) b.append('\n').append(URLEncoder.encode(m, StandardCharsets.UTF_8));
            return b.toString();
        });
    }

    private static void envia(Datos d, Datos.Usuario de, Datos.Usuario para, String msj, String partida, String clave) {
        int noLeidos = d.chatNoLeidos.merge(clave, 1, Integer::sum);
        d.push(para, "GCM|CHAT|" + de.id + "|" + msj + "|" + partida + "|" + noLeidos);
    }

    private static String ko(String mensaje) {
        return "{\"ESTADO\":\"KO\",\"ESTADO_MENSAJE\":" + json(mensaje) + "}";
    }
}
