/*
 * Stand-in for the game server's profile and Facebook friends requests (part of StandInServer):
 * the update of the user's own data (update servlet), the sync of the user's Facebook friends
 * (amigos servlet ADDAMIGOSFACEBOOK) and the record of the Facebook friends invited (invitar
 * amigos facebook servlet).
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Perfil {

    // Servlet paths: the values of util.GlobalBean's getters of the same name.
    static final String URI_UPDATE_USER = "UpdateUser";                          // getUriUpdateUser()
    static final String URI_INVITAR_AMIGOS_FACEBOOK = "InvitarAmigosFacebook";   // getUriInvitarAmigosFacebook()

    static void registra(StandInServer s) {

        // UpdateUserActivity: nombre, apellido1, apellido2, email (maybe a new one), password, cod_pais, pais, ciudad,
        // pueblo, aplicacion, token, partauto ("y"/"n"). The user is the token's (the e-mail may be the one it changes
        // to); none: TOKEN_INACTIVE. "OK", or "-1|..." for an e-mail of another user or a "|" or "$" in a value.
        s.on(URI_UPDATE_USER, "*", (p, d) -> {
            Datos.Usuario u = null;
            for (Datos.Usuario o : d.usuarios.values()) if (o.token.equals(p.get("token", ""))) u = o;
            if (u == null) return "TOKEN_INACTIVE";
            String email = p.get("email", "");
            if (!email.contains("@") && !email.equals(u.email)) return "-1|Email no valido";
            Datos.Usuario otro = d.porEmail(email);
            if (otro != null && otro != u) return "-1|El email ya esta registrado";
            for (String v : p.p.values()) if (v.contains("|") || v.contains("$")) return "-1|Caracteres no permitidos";
            u.nombre = p.get("nombre", u.nombre);
            u.ap1 = p.get("apellido1", "");
            u.ap2 = p.get("apellido2", "");
            u.email = email;
            u.pass = p.get("password", u.pass);
            u.codPais = p.get("cod_pais", "");
            u.pais = p.get("pais", "");
            u.ciudad = p.get("ciudad", "");
            u.pueblo = p.get("pueblo", "");
            u.partAuto = "y".equals(p.get("partauto")) ? "y" : "n";
            return "OK";
        });

        // MentirosoActivity.SincronizaAmigosTask: id, idsfacebook (the Facebook ids of the user's Facebook friends,
        // comma-terminated). They are kept (those who don't play are GETAMIGOSNOJUEGAN); those who play, and whom the
        // user has not blocked, become the user's friends. "OK".
        s.on(URI_AMIGOS_SERVLET, "ADDAMIGOSFACEBOOK", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            u.amigosFacebook.clear();
            for (String fb : p.get("idsfacebook", "").split(",")) {
                if (fb.trim().isEmpty()) continue;
                u.amigosFacebook.add(fb.trim());
                Datos.Usuario o = d.porFacebook(fb.trim());
                if (o != null && o != u && !u.bloqueados.contains(o.id)) u.amigos.add(o.id);
            }
            return "OK";
        });

        // HiloInvitarAmigosFacebook: email, token, invitados (Facebook ids, "|"-terminated). "OK|<friends
        // invited>|<points won>": Datos.puntosInvitacion for each one who doesn't play and was not invited by the user
        // before; the points go to the user. Nobody invited: "-1|...".
        s.on(URI_INVITAR_AMIGOS_FACEBOOK, "*", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            int invitados = 0, puntos = 0;
            for (String fb : p.get("invitados", "").split("\\|")) {
                if (fb.trim().isEmpty()) continue;
                invitados++;
                if (d.porFacebook(fb.trim()) == null && u.invitadosFacebook.add(fb.trim())) puntos += d.puntosInvitacion;
            }
            if (invitados == 0) return "-1|Nadie invitado";
            u.puntos += puntos;
            return "OK|" + invitados + "|" + puntos;
        });
    }
}
