/*
 * Stand-in for the game server's main-screen requests (part of StandInServer): the list (game
 * servlet ACTION 2, JSON), deleting finished games (ACTION 10), the friends list (amigos servlet
 * GETAMIGOS) and the coin balance with the shop's catalogue (tienda servlet GETCOMPLEMENTOS).
 */
package server;

import java.util.*;

import static server.StandInServer.*;

class Principal {

    static void registra(StandInServer s) {

        // MentirosoActivity.refrescaLista (JSONAsyncTask adds ID, token, email).
        s.on(URI_GAME_SERVLET, "2", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            List<Datos.Partida> todas = new ArrayList<>(d.partidas.values());
            todas.sort((a, b) -> Long.compare(b.ultimaActualizacion, a.ultimaActualizacion));
            List<Object> juego = new ArrayList<>(), abiertas = new ArrayList<>(), terminadas = new ArrayList<>();
            for (Datos.Partida g : todas) {
                Datos.Jugador j = g.jugador(u);
                if (j != null && !g.terminada()) juego.add(fila(g, d.chatNoLeidos.getOrDefault(g.id + "|" + u.id, 0)));
                else if (j != null && !j.borrada) terminadas.add(fila(g, d.chatNoLeidos.getOrDefault(g.id + "|" + u.id, 0)));
                else if (j == null && g.estado == Datos.ABIERTA && !g.privada && Arrays.asList(g.asientos).contains(null)) abiertas.add(fila(g, 0));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("USUARIO", mapa("PUNTOS", u.puntos, "PUNTOS_OFFLINE", u.puntosOffline));
            r.put("SERVIDOR", mapa("SEGUNDOS", Datos.segundosDelDia()));
            r.put("LOGROS", logros(d));
            r.put("MSGS", d.mensajes.stream().filter(m -> m.para == u.id).count());
            r.put("PARTIDAS_JUEGO", juego);
            r.put("PARTIDAS_ABIERTAS", abiertas);
            r.put("PARTIDAS_TERMINADAS", terminadas);
            return json(r);
        });

        // MentirosoActivity.enviaBorrarPartidasTask: ID, token, email. The finished games leave the user's list.
        s.on(URI_GAME_SERVLET, "10", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            for (Datos.Partida g : d.partidas.values()) {
                Datos.Jugador j = g.jugador(u);
                if (j != null && g.terminada()) j.borrada = true;
            }
            return "OK";
        });

        // VerAmigosTask: id. "OK" then one "$"-led record per person, 15 "|" fields:
        // id|nombre|idFacebook|idPerfil|puntos|seconds since last seen|ap1|ap2|pais|codPais|comAut|ciudad|pueblo|cp|status,
        // status A friend, B blocked by the user, C blocking the user, S suggested (played with the user).
        s.on(URI_AMIGOS_SERVLET, "GETAMIGOS", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            StringBuilder b = new StringBuilder("OK");
            Set<Datos.Usuario> vistos = new HashSet<>(List.of(u));
            for (int id : u.amigos) amigo(b, d.usuarios.get(id), "A", vistos);
            for (int id : u.bloqueados) amigo(b, d.usuarios.get(id), "B", vistos);
            for (Datos.Usuario o : d.usuarios.values()) if (o.bloqueados.contains(u.id)) amigo(b, o, "C", vistos);
            for (Datos.Partida g : d.partidas.values())
                if (g.jugador(u) != null)
                    for (Datos.Jugador j : g.asientos) if (j != null) amigo(b, j.u, "S", vistos);
            return b.toString();
        });

        // MentirosoActivity.CargaComplementosTask: id, token, email, minver (the app's versionCode).
        // "OK|coins", then the catalogue's items for that version, then the tags the user owns.
        s.on(URI_TIENDA_SERVLET, "GETCOMPLEMENTOS", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            int minVer = p.getInt("minver");
            StringBuilder b = new StringBuilder("OK|" + u.coins);
            for (Datos.Complemento c : d.catalogo) if (c.minVer <= minVer) b.append('|').append(c.linea());
            for (Datos.Complemento c : d.catalogo) if (c.minVer <= minVer && u.comprados.contains(c.tag)) b.append('|').append(c.tag);
            return b.toString();
        });
    }

    private static void amigo(StringBuilder b, Datos.Usuario o, String estado, Set<Datos.Usuario> vistos) {
        if (o == null || !vistos.add(o)) return;
        long seg = (System.currentTimeMillis() - o.ultimaActividad) / 1000;
        b.append('$').append(String.join("|", "" + o.id, o.nombre, o.idFacebook, o.idPerfil, "" + o.puntos, "" + seg,
                o.ap1, o.ap2, o.pais, o.codPais, o.comAut, o.ciudad, o.pueblo, o.cp, estado));
    }

    /** A game as a row of the main list (MesasAbiertasAdapter) with the user's unread chat lines of it; seats 1..4 always present, a free one "NO EXISTE". */
    static Map<String, Object> fila(Datos.Partida g, int noLeidos) {
        long seg = (System.currentTimeMillis() - g.ultimaActualizacion) / 1000;
        Map<String, Object> m = mapa("UUID", "" + g.id, "JUGADORES", g.numJug, "ESTADO", g.estado, "PRIVADA", g.privada ? "1" : "0",
                "TIEMPO_MOVIMIENTO", g.estado == Datos.JUGANDO ? Math.max(0, g.tiempoMovimiento - seg) : g.tiempoMovimiento,
                "LAST_UPDATE_1", Datos.fecha(g.ultimaActualizacion),
                "NOREADMSJ", noLeidos);
        for (int i = 1; i <= 4; i++) {
            Datos.Jugador j = i <= g.numJug ? g.asientos[i - 1] : null;
            m.put("ID_JUGADOR_" + i, j == null ? 0 : j.u.id);
            m.put("NOMBRE_JUGADOR_" + i, j == null ? "NO EXISTE" : j.u.nombre);
            m.put("PUNTOS_JUGADOR_" + i, j == null ? 0 : j.u.puntos);
            m.put("COD_PAIS_" + i, j == null ? "" : j.u.codPais);
            m.put("ID_FACEBOOK_J" + i, j == null ? "0" : j.u.idFacebook);
            m.put("ID_PERFIL_J" + i, j == null ? "0" : j.u.idPerfil);
            m.put("ESTADOJUGADOR_" + i, j == null ? "" : j.estado);
            m.put("PUNT_OBT_" + i, j == null ? 0 : j.puntosObt);
        }
        return m;
    }

    /** The day's achievements (last 24 h): most points won online, most online games, most offline games, most points in one game. */
    static List<Object> logros(Datos d) {
        long desde = System.currentTimeMillis() - 24 * 3600 * 1000L;
        Map<Datos.Usuario, Integer> pun = new HashMap<>(), par = new HashMap<>(), off = new HashMap<>(), max = new HashMap<>();
        for (Datos.Partida g : d.partidas.values())
            if (g.terminada() && g.ultimaActualizacion >= desde)
                for (Datos.Jugador j : g.asientos)
                    if (j != null) {
                        pun.merge(j.u, Math.max(0, j.puntosObt), Integer::sum);
                        par.merge(j.u, 1, Integer::sum);
                        max.merge(j.u, j.puntosObt, Math::max);
                    }
        for (Datos.Usuario u : d.usuarios.values())
            for (long t : u.partidasOffline) if (t >= desde) off.merge(u, 1, Integer::sum);
        List<Object> l = new ArrayList<>();
        logro(l, "logro_max_pun_online_24h", pun);
        logro(l, "logro_max_par_online_24h", par);
        logro(l, "logro_max_par_offline_24h", off);
        logro(l, "logro_max_punxpar_online_24h", max);
        return l;
    }

    private static void logro(List<Object> l, String tag, Map<Datos.Usuario, Integer> valores) {
        valores.entrySet().stream().filter(e -> e.getValue() > 0).max(Map.Entry.comparingByValue())
                .ifPresent(e -> l.add(mapa("LOGRO", tag, "NOMBRE", e.getKey().nombre, "PUNTOS", "" + e.getValue())));
    }

    static Map<String, Object> mapa(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
