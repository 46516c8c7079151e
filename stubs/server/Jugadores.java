/*
 * Stand-in for the game server's player requests (part of StandInServer): the user search by nick
 * or e-mail, friends and blocks (amigos servlet ADDAMIGO, QUITAAMIGO, ADDBLOQUEADO,
 * QUITABLOQUEADO), a player's statistics (game servlet ACTION 22), the challenge from a profile
 * (ACTION 4), the own ranking position (MyPos) and the ranking pages (general, country, province,
 * friends, offline).
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Jugadores {

    // Servlet paths: the values of util.GlobalBean's getters of the same name.
    static final String URI_BUSCAR_USU = "BuscarUsuByNickOrEmail";          // getUriBuscarUsuByNickOrEmail()
    static final String URI_MY_POS = "MyPos";                                // getUriMyPos()
    static final String URI_RANKING_GENERAL = "RankingGeneral";              // getUriRankingGeneral()
    static final String URI_RANKING_PAIS = "RankingPais";                    // getUriRankingPais()
    static final String URI_RANKING_PROVINCIA = "RankingProvincia";          // getUriRankingProvincia()
    static final String URI_RANKING_OFFLINE = "RankingOffline";              // getUriRankingOffline()
    static final String URI_RANKING_AMIGOS = "RankingAmigos";                // getUriRankingAmigos()

    /** Players in a ranking page. */
    static final int POR_PAGINA = 10;

    static void registra(StandInServer s) {

        // BuscarAmigosActivity / BuscarOponenteActivity: nombre (the typed text), id. The users but the searcher whose
        // nick holds the text or whose e-mail is the text, "<br/>"-separated, 13 fields each:
        // id|nombre|apellido1|apellido2|email|pais(country code)|com_aut|ciudad|pueblo|aplicacion|puntos|id_facebook|ID_PERFIL.
        // An empty text finds nobody (an empty answer).
        s.on(URI_BUSCAR_USU, "*", (p, d) -> {
            String t = p.get("nombre", "").trim().toLowerCase();
            List<String> r = new ArrayList<>();
            if (!t.isEmpty())
                for (Datos.Usuario o : d.usuarios.values())
                    if (o.id != p.getInt("id") && (o.nombre.toLowerCase().contains(t) || o.email.equalsIgnoreCase(t)))
                        r.add(String.join("|", "" + o.id, o.nombre, o.ap1, o.ap2, o.email, o.codPais, o.comAut, o.ciudad,
                                o.pueblo, "MENTIROSO", "" + o.puntos, o.idFacebook, cero(o.idPerfil)));
            return String.join("<br/>", r);
        });

        // EstadisticasActivity: id, idAmigo (no token). "OK", or "KO|..." for an unknown user.
        s.on(URI_AMIGOS_SERVLET, "ADDAMIGO", (p, d) -> relacion(p, d, (u, o) -> { u.bloqueados.remove(o.id); u.amigos.add(o.id); }));
        s.on(URI_AMIGOS_SERVLET, "QUITAAMIGO", (p, d) -> relacion(p, d, (u, o) -> u.amigos.remove(o.id)));
        s.on(URI_AMIGOS_SERVLET, "ADDBLOQUEADO", (p, d) -> relacion(p, d, (u, o) -> { u.amigos.remove(o.id); u.bloqueados.add(o.id); }));
        s.on(URI_AMIGOS_SERVLET, "QUITABLOQUEADO", (p, d) -> relacion(p, d, (u, o) -> u.bloqueados.remove(o.id)));

        // EstadisticasActivity.RefrescaListaTask: ID, ID_OPO (the player shown), token, email. A first line
        // "OK|" + 24 fields about ID_OPO over the last 24, 48 and 72 hours: online games won (3), lost (3), the
        // strongest player beaten and his points (3 pairs), points won (3), then offline games won (3), lost (3)
        // and points won (3); then a line per achievement of the day, LOGRO|id|logro|id_perfil|nombre|puntos, all four
        // in Principal.logros' order, as the screen reads them by place; one that nobody holds is "-" with 0 (id 0).
        s.on(URI_GAME_SERVLET, "22", (p, d) -> {
            Datos.Usuario o = d.usuarios.get(p.getInt("ID_OPO"));
            if (o == null) return "KO|Usuario desconocido";
            long ahora = System.currentTimeMillis();
            List<String> f = new ArrayList<>(List.of("OK"));
            int[][] on = new int[3][], off = new int[3][];
            String[][] mayor = new String[3][];
            for (int k = 0; k < 3; k++) {
                long desde = ahora - (k + 1) * 24 * 3600 * 1000L;
                on[k] = new int[3];
                Datos.Usuario rival = null;
                for (Datos.Partida g : d.partidas.values()) {
                    Datos.Jugador j = g.jugador(o);
                    if (j == null || !g.terminada() || g.ultimaActualizacion < desde) continue;
                    on[k][j.puntosObt > 0 ? 0 : 1]++;
                    on[k][2] += j.puntosObt;
                    if (j.puntosObt > 0)
                        for (Datos.Jugador x : g.asientos)
                            if (x != null && x != j && (rival == null || x.u.puntos > rival.puntos)) rival = x.u;
                }
                mayor[k] = rival == null ? new String[] {"-", "0"} : new String[] {rival.nombre, "" + rival.puntos};
                off[k] = new int[3];
                for (int i = 0; i < o.partidasOffline.size(); i++) {
                    if (o.partidasOffline.get(i) < desde) continue;
                    int pun = i < o.puntosPartidasOffline.size() ? o.puntosPartidasOffline.get(i) : 0;
                    off[k][pun > 0 ? 0 : 1]++;
                    off[k][2] += pun;
                }
            }
            for (int c = 0; c < 2; c++) for (int k = 0; k < 3; k++) f.add("" + on[k][c]);
            for (int k = 0; k < 3; k++) f.addAll(List.of(mayor[k]));
            for (int k = 0; k < 3; k++) f.add("" + on[k][2]);
            for (int c = 0; c < 3; c++) for (int k = 0; k < 3; k++) f.add("" + off[k][c]);
            StringBuilder b = new StringBuilder(String.join("|", f));
            List<Object> logros = Principal.logros(d);
            for (String tag : List.of("logro_max_pun_online_24h", "logro_max_par_online_24h", "logro_max_par_offline_24h", "logro_max_punxpar_online_24h")) {
                Map<?, ?> m = Map.of("NOMBRE", "-", "PUNTOS", "0");
                for (Object l : logros) if (tag.equals(((Map<?, ?>) l).get("LOGRO"))) m = (Map<?, ?>) l;
                Datos.Usuario x = null;
                for (Datos.Usuario y : d.usuarios.values()) if (x == null && y.nombre.equals(m.get("NOMBRE"))) x = y;
                b.append('\n').append(String.join("|", "LOGRO", x == null ? "0" : "" + x.id, tag, x == null ? "0" : cero(x.idPerfil), "" + m.get("NOMBRE"), "" + m.get("PUNTOS")));
            }
            return b.toString();
        });

        // EstadisticasActivity's "play" button: ACTION 4, ID, OPO, TIMEMOVE, PUNTUA, ASISTIR, BILLING_COMP, token, email,
        // showAds. A private table of three (the boards play three or four) with both seated, as ACTION 9 makes it; the
        // opponent is told (AS|6). With BILLING_COMP=true it costs the create price (COINS_X_PARTIDAS_CS "join x create").
        // "OK", or "KO|NOT_SALDO".
        s.on(URI_GAME_SERVLET, "4", (p, d) -> {
            Datos.Usuario u = usuario(p, d), o = d.usuarios.get(p.getInt("OPO"));
            if (u == null || o == null) return "KO|Usuario desconocido";
            int precio = "true".equals(p.get("BILLING_COMP")) ? Juego.precio(d, 1) : 0;
            if (u.coins < precio) return "KO|NOT_SALDO";
            u.coins -= precio;
            Datos.Partida g = Juego.nueva(d, u, 3, p.getInt("TIMEMOVE") > 0 ? p.getInt("TIMEMOVE") : 86400, true, p);
            g.asientos[1] = new Datos.Jugador(o);
            d.push(o, "GCM|AS|6|" + json(Juego.apuntado(g, u)));
            return "OK";
        });

        // RankingActivity: email, tipo (GENERAL, PAIS with pais, PROVINCIA with pais and provincia, OFFLINE, AMIGOS with
        // amigos = the user's id), aplicacion, token. "pos|page|pages": the user's place (0 when not ranked), the page
        // it is on (1-based, 0 when not ranked) and the pages of that ranking.
        s.on(URI_MY_POS, "*", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            String tipo = p.get("tipo", "GENERAL");
            List<Datos.Usuario> l = ranking(d, tipo, p.get("pais"), p.get("provincia"), p.get("amigos"));
            int pos = l.indexOf(u) + 1;
            return pos + "|" + (pos > 0 ? (pos - 1) / POR_PAGINA + 1 : 0) + "|" + paginas(l);
        });

        // AsyncAdapter.LoadContentTask: cod_pais (country, province), ciudad (province), amigos (friends), pagina
        // (1-based), aplicacion, token, email. "<br/>"-separated: on page 1 the number of pages first, then a
        // row per player, id|nombre|cod_pais|com_aut|ciudad|pueblo|puntos|id_facebook|pos|id_perfil.
        Map<String, String> tipos = Map.of(URI_RANKING_GENERAL, "GENERAL", URI_RANKING_PAIS, "PAIS",
                URI_RANKING_PROVINCIA, "PROVINCIA", URI_RANKING_OFFLINE, "OFFLINE", URI_RANKING_AMIGOS, "AMIGOS");
        for (Map.Entry<String, String> t : tipos.entrySet())
            s.on(t.getKey(), "*", (p, d) -> {
                List<Datos.Usuario> l = ranking(d, t.getValue(), p.get("cod_pais"), p.get("ciudad"), p.get("amigos"));
                int pagina = Math.max(1, p.getInt("pagina"));
                List<String> r = new ArrayList<>();
                if (pagina == 1) r.add("" + paginas(l));
                for (int i = (pagina - 1) * POR_PAGINA; i < Math.min(l.size(), pagina * POR_PAGINA); i++) {
                    Datos.Usuario o = l.get(i);
                    r.add(String.join("|", "" + o.id, o.nombre, o.codPais, o.comAut, o.ciudad, o.pueblo,
                            "" + (t.getValue().equals("OFFLINE") ? o.puntosOffline : o.puntos), o.idFacebook, "" + (i + 1), cero(o.idPerfil)));
                }
                return String.join("<br/>", r);
            });
    }

    private interface Cambio { void aplica(Datos.Usuario u, Datos.Usuario otro); }

    private static String relacion(Peticion p, Datos d, Cambio c) {
        Datos.Usuario u = d.usuarios.get(p.getInt("id")), o = d.usuarios.get(p.getInt("idAmigo"));
        if (u == null || o == null || u == o) return "KO|Usuario desconocido";
        c.aplica(u, o);
        return "OK";
    }

    /**
     * The players of a ranking, best first (ties by id): everybody (GENERAL), of a country (PAIS), of a country and
     * city (PROVINCIA), the user of id "amigos" and his friends (AMIGOS), by online points; those who have played
     * offline, by offline points (OFFLINE).
     */
    static List<Datos.Usuario> ranking(Datos d, String tipo, String pais, String ciudad, String amigos) {
        List<Datos.Usuario> l = new ArrayList<>();
        Datos.Usuario yo = amigos == null ? null : d.usuarios.get(parse(amigos));
        for (Datos.Usuario o : d.usuarios.values()) {
            boolean entra;
            switch (tipo) {
                case "PAIS": entra = o.codPais.equals(pais); break;
                case "PROVINCIA": entra = o.codPais.equals(pais) && o.ciudad.equals(ciudad); break;
                case "AMIGOS": entra = yo != null && (o == yo || yo.amigos.contains(o.id)); break;
                case "OFFLINE": entra = !o.partidasOffline.isEmpty(); break;
                default: entra = true;
            }
            if (entra) l.add(o);
        }
        boolean offline = tipo.equals("OFFLINE");
        l.sort(Comparator.comparingInt((Datos.Usuario o) -> offline ? -o.puntosOffline : -o.puntos).thenComparingInt(o -> o.id));
        return l;
    }

    static int paginas(List<?> l) { return Math.max(1, (l.size() + POR_PAGINA - 1) / POR_PAGINA); }

    /** A last field is never empty (the app's split would drop it). */
    private static String cero(String s) { return s == null || s.isEmpty() ? "0" : s; }

    private static int parse(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }
}
