/*
 * Stand-in for the game server's account and start servlets (part of StandInServer): the login
 * servlet (ACTION LOGIN, VINCULAFACEBOOK), the e-mail/password login, create user, remember
 * password, the parameters (ACTION GET), push registration (ACTION REGISTRAR, DESREGISTRAR) and
 * the error reports.
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Cuentas {

    static void registra(StandInServer s) {

        // MenuLoginActivity.LoginTask: email (stored nick, device account or "guestN"), token, androidid, and with
        // Facebook id_facebook, birthday, genero, nombre, cod_pais, pais. An unknown user is created; its password
        // is the device's Android id. Without Facebook, a user whose password is another one (set elsewhere) is
        // refused: it logs in with e-mail and password. Answer "OK|" + the 18 login fields.
        s.on(URI_LOGIN_SERVLET, "LOGIN", (p, d) -> {
            String email = p.get("email", ""), idFb = p.get("id_facebook", "");
            if (email.isEmpty()) return "-1|Falta el email";
            Datos.Usuario u = idFb.isEmpty() ? null : d.porFacebook(idFb);
            if (u == null) u = d.porEmail(email);
            if (u != null && idFb.isEmpty() && !u.pass.isEmpty() && !u.pass.equals(p.get("androidid", "")))
                return "-1|Entra con tu email y password";
            if (u == null) {
                u = d.nuevoUsuario(email);
                u.pass = p.get("androidid", "");
            }
            if (!idFb.isEmpty()) facebook(u, p);
            return "OK|" + entra(u, p, d);
        });

        // EligeFacebookActivity.LoginTask: links the Facebook account to the user of the email. Answer
        // "OK|nombre|id_facebook" (the app appends the country itself).
        s.on(URI_LOGIN_SERVLET, "VINCULAFACEBOOK", (p, d) -> {
            Datos.Usuario u = d.porEmail(p.get("email", ""));
            if (u == null) return "-1|Usuario desconocido";
            if (p.get("id_facebook", "").isEmpty()) return "-1|Faltan los datos de Facebook";
            facebook(u, p);
            return "OK|" + u.nombre + "|" + u.idFacebook;
        });

        // LoginActivity.login: email, password, aplicacion, androidid. Answer the 18 login fields (no "OK"), or "-1|...";
        // with Datos.loginAntiguo the old 16 fields (no partauto, no puntosoffline).
        s.on(URI_LOGIN, "*", (p, d) -> {
            Datos.Usuario u = d.porEmail(p.get("email", ""));
            if (u == null || !u.pass.equals(p.get("password", ""))) return "-1|Usuario o password incorrectos";
            String r = entra(u, p, d);
            return !d.loginAntiguo ? r : String.join("|", u.token, "" + u.id, u.nombre, u.ap1, u.ap2, u.email, u.pass,
                    u.pais, u.codPais, u.comAut, u.ciudad, u.pueblo, u.cp, "" + u.puntos, u.idFacebook, u.idPerfil);
        });

        // CreateUserActivity: nombre, apellido1, apellido2, email, password (the Android id), aplicacion.
        s.on(URI_CREATE_USER, "*", (p, d) -> {
            String email = p.get("email", "");
            if (!email.contains("@")) return "-1|Email no valido";
            if (d.porEmail(email) != null) return "-1|El email ya esta registrado";
            for (String v : p.p.values()) if (v.contains("|") || v.contains("$")) return "-1|Caracteres no permitidos";
            Datos.Usuario u = d.nuevoUsuario(email);
            u.nombre = p.get("nombre", u.nombre);
            u.ap1 = p.get("apellido1", "");
            u.ap2 = p.get("apellido2", "");
            u.pass = p.get("password", "");
            return "OK";
        });

        // LoginActivity.recuerdaPassword: email. "0" the password was mailed (kept in Datos.correos),
        // "-1" unknown user, "-2" the user has no password, "-4" not an e-mail address.
        s.on(URI_REMEMBER_PASS, "*", (p, d) -> {
            String email = p.get("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "-4";
            Datos.Usuario u = d.porEmail(email);
            if (u == null) return "-1";
            if (u.pass.isEmpty()) return "-2";
            d.correos.add(email + ": " + u.pass);
            return "0";
        });

        // MentirosoActivity.CargaParametrosTask: ACTION=GET and, with a user, email, version, androidid.
        // Three lines: "OK", the names, the values (ParametrosManager splits both on "|"). "KO1": the user's last
        // login was on another device; "KO2": this device is refused.
        s.on(URI_PARAM_SERVLET, "GET", (p, d) -> {
            String aid = p.get("androidid", "");
            if (p.get("email") != null) {
                Datos.Usuario u = d.porEmail(p.get("email"));
                if (d.dispositivosBloqueados.contains(aid)) return "KO2";
                if (u != null && !u.androidId.equals(aid)) return "KO1";
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("MAINTENANCE", d.mantenimiento ? "YES" : "NO");
            m.put("APP_VER", d.versionApp != null ? d.versionApp : p.get("version", "1.0"));
            m.put("RECARGA_HSLC", Datos.segundosDelDia() + "$" + d.periodoRecarga + "$" + d.limiteRecarga + "$" + d.coinsRecarga);
            if (d.mensajeDelDia != null) m.put("MSG_SERVIDOR", d.mensajeDelDia);
            m.putAll(d.parametros);
            return "OK\n" + String.join("|", m.keySet()) + "\n" + String.join("|", m.values());
        });

        // GCMManager.registraServer: REGID (or ERROR_..._<id>), ID, token, email. A device belongs to one user.
        s.on(URI_GCM, "REGISTRAR", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            String regId = p.get("REGID", "");
            if (regId.isEmpty() || regId.startsWith("ERROR_")) return "OK";
            for (Datos.Usuario o : d.usuarios.values()) o.regIds.remove(regId);
            u.regIds.add(regId);
            return "OK";
        });

        // GCMManager.desregistraServer: ID, token, email (the registration id is not sent).
        s.on(URI_GCM, "DESREGISTRAR", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            u.regIds.clear();
            return "OK";
        });

        // ConnectionManager.postDataError: CLASE, METODO, MENSAJE, PILA, PARTIDA, VERSION.
        s.on(URI_ERROR_SERVLET, "*", (p, d) -> {
            d.errores.add(new LinkedHashMap<>(p.p));
            System.err.println("[standin] error report: " + p.get("CLASE") + " " + p.get("METODO") + " " + p.get("MENSAJE"));
            return "OK";
        });
    }

    /** A login: a new session token, the device it came from; the 18 login fields. */
    private static String entra(Datos.Usuario u, StandInServer.Peticion p, Datos d) {
        u.token = d.nuevoToken();
        u.androidId = p.get("androidid", "");
        return u.datosLogin();
    }

    private static void facebook(Datos.Usuario u, StandInServer.Peticion p) {
        u.idFacebook = p.get("id_facebook");
        u.nombre = p.get("nombre", u.nombre).replaceAll("[|$]", "");
        u.birthday = p.get("birthday", "");
        u.genero = p.get("genero", "");
        u.codPais = p.get("cod_pais", u.codPais);
        u.pais = p.get("pais", u.pais);
    }
}
