/*
 * Stand-in for the game server's mailbox requests (part of StandInServer): coin gifts and coin
 * requests between Facebook friends (mensajes servlet GETMENSAJES, ENVIAMENSAJE, ACEPTARCOINS) and
 * the Facebook friends who don't play (amigos servlet GETAMIGOSNOJUEGAN, INVITAAMIGOS). None of
 * these carries a token.
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Buzon {

    static final String URI_MENSAJES_SERVLET = "MensajesServlet"; // getUriMensajesServlet()
    static final String DAR = "tag_dar_coins", PEDIR = "tag_pedir_coins";

    static void registra(StandInServer s) {

        // MensajesActivity.VerMensajesTask: id. "OK", then per message to the user
        // "$<message id>|<sender's name>|<sender's Facebook id>|<sender's id>|<tag>|<coins>".
        s.on(URI_MENSAJES_SERVLET, "GETMENSAJES", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            StringBuilder b = new StringBuilder("OK");
            for (Datos.Mensaje m : d.mensajes) {
                Datos.Usuario de = d.usuarios.get(m.de);
                if (m.para == u.id && de != null)
                    b.append('$').append(String.join("|", "" + m.id, de.nombre, de.idFacebook, "" + de.id, m.tag, "" + d.coinsMensaje));
            }
            return b.toString();
        });

        // MensajesActivity / MentirosoActivity.EnviaMensajeTask (after the Facebook request dialog): id, idfacebook
        // (the Facebook ids, comma-terminated), tag (a gift or a request), idsMsg (the user's messages answered by it,
        // comma-terminated; may be missing). A message to each of those who play; the answered ones go. "OK".
        s.on(URI_MENSAJES_SERVLET, "ENVIAMENSAJE", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            String tag = p.get("tag", "");
            if (u == null) return "-1|Usuario desconocido";
            if (!tag.equals(DAR) && !tag.equals(PEDIR)) return "-1|Tag desconocido";
            for (String fb : lista(p.get("idfacebook"))) {
                Datos.Usuario para = fb.equals("0") ? null : d.porFacebook(fb);
                if (para != null && para != u) d.nuevoMensaje(u, para, tag);
            }
            Set<String> ids = new HashSet<>(lista(p.get("idsMsg")));
            d.mensajes.removeIf(m -> m.para == u.id && ids.contains("" + m.id));
            return "OK";
        });

        // MensajesActivity.AceptarCoinsTask: id, ids (the givers' Facebook ids), idsMsg (the gifts, comma-terminated).
        // Each gift to the user gives its coins and goes. "OK|<the user's coins>".
        s.on(URI_MENSAJES_SERVLET, "ACEPTARCOINS", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            Set<String> ids = new HashSet<>(lista(p.get("idsMsg")));
            for (Iterator<Datos.Mensaje> it = d.mensajes.iterator(); it.hasNext(); ) {
                Datos.Mensaje m = it.next();
                if (m.para == u.id && m.tag.equals(DAR) && ids.contains("" + m.id)) {
                    u.coins += d.coinsMensaje;
                    it.remove();
                }
            }
            return "OK|" + u.coins;
        });

        // MensajesActivity.VerAmigosNoJueganTask: id. "OK", then per Facebook friend of the user who doesn't play
        // "$<Facebook id>|<name>|<Facebook id>|0|<tag>|<coins>"; the server knows no name of one who doesn't play,
        // so the name is the Facebook id too (the picture comes from Facebook).
        s.on(URI_AMIGOS_SERVLET, "GETAMIGOSNOJUEGAN", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            StringBuilder b = new StringBuilder("OK");
            for (String fb : u.amigosFacebook)
                if (d.porFacebook(fb) == null) b.append('$').append(String.join("|", fb, fb, fb, "0", PEDIR, "" + d.coinsMensaje));
            return b.toString();
        });

        // MentirosoActivity.InvitaAmigosTask (after the Facebook invite dialog): id, num (friends invited).
        // "OK|<coins earned>": coinsMensaje per friend, while the balance stays under limiteInvitaciones, else 0.
        s.on(URI_AMIGOS_SERVLET, "INVITAAMIGOS", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            int gana = Math.max(0, p.getInt("num")) * d.coinsMensaje;
            if (u.coins + gana >= d.limiteInvitaciones) gana = 0;
            u.coins += gana;
            return "OK|" + gana;
        });
    }

    /** The non-empty items of a comma-separated (comma-terminated) list. */
    private static List<String> lista(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }
}
