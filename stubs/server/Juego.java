/*
 * Stand-in for the game server's online games (part of StandInServer): creating a table (game
 * servlet ACTION 9), the open tables (ACTION 7) and joining one (ACTION 8), the opponents to pick
 * (recent ones, servlet BuscarUsuReciente; online ones, ACTION 34), the deal when a table fills,
 * a game's state (ACTION 6), the moves (socket JUEGA, MIENTE, DESCARTA, TIME, or ACTIONS 17, 12,
 * 13, 14 when the socket is down), surrender (ACTION 3) and the end of a game (a hand left empty,
 * surrender, time out) with its points.
 *
 * The server plays no seat: it applies each move a player sends with the rules the app applies on
 * its own board (tablero.Partida), answers the mover and passes the move on to the other seated
 * players, on their game socket when they are on its board, else as a push (Datos.pushes).
 */
package server;

import java.util.*;
import java.util.regex.*;

import static server.StandInServer.*;

public class Juego {

    /** The cards and the round of a game: each seat's hand and the pile as {palo, numero}, in server seats. */
    public static class Mesa {
        public List<int[]>[] manos;                         // null until the deal
        public final List<int[]> centro = new ArrayList<>();
        public int ultima;                                  // cards of the last play (the ones a liar call checks)
        public int turno, mano = -1, jugada = 1;            // mano: declared number, -1 while no round is open
        public boolean puntua = true, billingComp;
        public String asistir = "NA";
        public long creada = System.currentTimeMillis();
    }

    static final String URI_BUSCAR_USU_RECIENTE = "BuscarUsuReciente";      // getUriBuscarUsuReciente()

    /** How long a table stays open for players to join (ACTION 7's TIME). */
    static final long ABIERTA_MS = 24 * 3600 * 1000L;
    /** A user counts as online (ACTION 34) this long after his last request. */
    static final long ONLINE_MS = 15 * 60 * 1000L;

    static final Random azar = new Random();

    static void registra(StandInServer s) {

        // CrearPartidaActivity, MentirosoActivity (quick game), the board's "play again": ACTION 9, ID, TIMEMOVE, PRIVADA,
        // NUM_JUG, BILLING_COMP, OPO (the opponent chosen), token, email, showAds. A table of NUM_JUG seats, the user in the
        // first, the opponent in the second; it costs the create price (COINS_X_PARTIDAS_CS "join x create"). JSON answer
        // {"ESTADO":"OK"} or KO with ESTADO_MENSAJE NOT_SALDO.
        // PartidasAbiertasActivity's quick game sends MIN and MAX instead (no NUM_JUG) and reads a "|" answer: the user joins
        // the first open public table with that time per move, or opens a new one of 4; "OK" or "KO|NOT_SALDO".
        s.on(URI_GAME_SERVLET, "9", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            boolean rapida = p.get("MIN") != null;
            if (u == null) return rapida ? "KO|Usuario desconocido" : ko("Usuario desconocido");
            int tiempo = p.getInt("TIMEMOVE") > 0 ? p.getInt("TIMEMOVE") : 86400;
            if (rapida) {
                if (u.coins < precio(d, 0)) return "KO|NOT_SALDO";
                u.coins -= precio(d, 0);
                for (Datos.Partida g : d.partidas.values())
                    if (g.estado == Datos.ABIERTA && !g.privada && g.tiempoMovimiento == tiempo && g.jugador(u) == null && libre(g) >= 0) {
                        sienta(s, d, g, u);
                        return "OK";
                    }
                nueva(d, u, 4, tiempo, false, p);
                return "OK";
            }
            if (u.coins < precio(d, 1)) return ko("NOT_SALDO");
            u.coins -= precio(d, 1);
            int n = p.getInt("NUM_JUG") >= 2 && p.getInt("NUM_JUG") <= 4 ? p.getInt("NUM_JUG") : 4;
            Datos.Partida g = nueva(d, u, n, tiempo, "true".equals(p.get("PRIVADA")), p);
            Datos.Usuario o = d.usuarios.get(p.getInt("OPO"));
            if (o != null && o != u) {
                g.asientos[1] = new Datos.Jugador(o);
                if (libre(g) < 0) empieza(g);
                d.push(o, "GCM|AS|6|" + json(apuntado(g, u)));
            }
            return "{\"ESTADO\":\"OK\"}";
        });

        // PartidasAbiertasActivity: ACTION 7, ID, token, email. One line per table the user can join (open, a seat free,
        // public, or private of a user who has him as a friend), 14 "|" fields about its creator:
        // ID_PARTIDA|ID_OPO|NOMBRE|APELLIDO1|APELLIDO2|PAIS|PUNTOS|TIME|TIEMPOMOVIMIENTO|PUNTUA|ASISTIR|IDFACEBOOK|BILLING_COMP|ID_PERFIL,
        // TIME the time it stays open and TIEMPOMOVIMIENTO the time per move, as h:m:s.
        s.on(URI_GAME_SERVLET, "7", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "";
            List<String> l = new ArrayList<>();
            for (Datos.Partida g : d.partidas.values()) {
                if (g.estado != Datos.ABIERTA || g.jugador(u) != null || libre(g) < 0 || g.asientos[0] == null) continue;
                Datos.Usuario c = g.asientos[0].u;
                if (g.privada && !c.amigos.contains(u.id)) continue;
                Mesa m = mesa(g);
                long queda = Math.max(0, (m.creada + ABIERTA_MS - System.currentTimeMillis()) / 1000);
                l.add(String.join("|", "" + g.id, "" + c.id, c.nombre, c.ap1, c.ap2, c.codPais, "" + c.puntos, hms(queda),
                        hms(g.tiempoMovimiento), "" + m.puntua, m.asistir, c.idFacebook, "" + m.billingComp, cero(c.idPerfil)));
            }
            return String.join("\n", l);
        });

        // ACTION 8, ID, PARTIDA, token, email, showAds: the user takes the first free seat of an open table (the join
        // price); the table that fills starts. PartidasAbiertasActivity reads "OK", "KO|NOT_SALDO" or "KO"; the main
        // list's menu (MesasAbiertasAdapter, whose first field is PARTIDA) reads JSON, ESTADO and ESTADO_MENSAJE.
        s.on(URI_GAME_SERVLET, "8", (p, d) -> {
            boolean enJson = !"ACTION".equals(p.p.keySet().iterator().next());
            Datos.Usuario u = usuario(p, d);
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            String error = null;
            if (u == null || g == null || g.estado != Datos.ABIERTA || g.jugador(u) != null || libre(g) < 0) error = "UNKNOWN STATE";
            else if (u.coins < precio(d, 0)) error = "NOT_SALDO";
            if (error != null) return enJson ? ko(error) : error.equals("NOT_SALDO") ? "KO|NOT_SALDO" : "KO";
            u.coins -= precio(d, 0);
            sienta(s, d, g, u);
            return enJson ? "{\"ESTADO\":\"OK\"}" : "OK";
        });

        // The main list's menu (MesasAbiertasAdapter): ACTION 15, PARTIDA, ID: the creator deletes his open table (the
        // create price back, and the join price to each one seated); ACTION 16: a seated player leaves an open table (the
        // join price back; a table left empty is gone). JSON ESTADO OK, or KO with ESTADO_MENSAJE UNKNOWN STATE.
        s.on(URI_GAME_SERVLET, "15", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            if (u == null || g == null || g.estado != Datos.ABIERTA || asiento(g, u) != 0) return ko("UNKNOWN STATE");
            for (Datos.Jugador j : g.asientos) if (j != null) j.u.coins += j.u == u ? precio(d, 1) : precio(d, 0);
            d.partidas.remove(g.id);
            return "{\"ESTADO\":\"OK\"}";
        });
        s.on(URI_GAME_SERVLET, "16", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            if (u == null || g == null || g.estado != Datos.ABIERTA || asiento(g, u) < 0) return ko("UNKNOWN STATE");
            g.asientos[asiento(g, u)] = null;
            u.coins += precio(d, 0);
            if (libre(g) == 0 && Arrays.stream(g.asientos).allMatch(Objects::isNull)) d.partidas.remove(g.id);
            return "{\"ESTADO\":\"OK\"}";
        });

        // BuscarOponenteRecientesActivity: id. The users the user has shared a game with, latest game first,
        // "<br/>"-separated, 13 fields: id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|aplicacion|puntos|id_facebook|ID_PERFIL.
        s.on(URI_BUSCAR_USU_RECIENTE, "*", (p, d) -> {
            Datos.Usuario u = d.usuarios.get(p.getInt("id"));
            if (u == null) return "";
            List<Datos.Partida> todas = new ArrayList<>(d.partidas.values());
            todas.sort((a, b) -> Long.compare(b.ultimaActualizacion, a.ultimaActualizacion));
            Set<Datos.Usuario> vistos = new LinkedHashSet<>();
            for (Datos.Partida g : todas)
                if (g.jugador(u) != null)
                    for (Datos.Jugador j : g.asientos) if (j != null && j.u != u) vistos.add(j.u);
            List<String> r = new ArrayList<>();
            for (Datos.Usuario o : vistos)
                r.add(String.join("|", "" + o.id, o.nombre, o.ap1, o.ap2, o.email, o.codPais, o.comAut, o.ciudad, o.pueblo,
                        "MENTIROSO", "" + o.puntos, o.idFacebook, cero(o.idPerfil)));
            return String.join("<br/>", r);
        });

        // BuscarUsuariosOnlineActivity: ACTION 34, ID, token, email. The other users seen in the last minutes,
        // "<br/>"-separated, 13 fields: id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|puntos|id_facebook|hace|ID_PERFIL,
        // hace the seconds since they were seen; an empty answer when there is nobody.
        s.on(URI_GAME_SERVLET, "34", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            long ahora = System.currentTimeMillis();
            List<String> r = new ArrayList<>();
            for (Datos.Usuario o : d.usuarios.values())
                if (o != u && ahora - o.ultimaActividad < ONLINE_MS)
                    r.add(String.join("|", "" + o.id, o.nombre, o.ap1, o.ap2, o.email, o.codPais, o.comAut, o.ciudad, o.pueblo,
                            "" + o.puntos, o.idFacebook, "" + (ahora - o.ultimaActividad) / 1000, cero(o.idPerfil)));
            return String.join("<br/>", r);
        });

        // TableroOnlineView.refrescaPartida: ACTION 6, PARTIDA, ID, token, email. The game's state (estado()).
        s.on(URI_GAME_SERVLET, "6", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            if (u == null || g == null || g.jugador(u) == null)
                return "{\"ESTADO\":\"KO\",\"PARTIDA\":{},\"USUARIOS\":[]}";
            caduca(s, d, g);
            return json(estado(d, g, u));
        });

        // The moves, by socket: JUEGA|showAds=..|ID=..|token=..|email=..|ACTION=17|PARTIDA=..|PARAMS={"NEWMANO":n,"CARTAS":[..]}|
        // (and MIENTE with ACTION=12, DESCARTA with ACTION=13, TIME with ACTION=14), answered on the same socket
        // JUEGAACK|{"ESTADO":"OK","PARTIDA":{"SEGUNDOS":s}}, MIENTEACK|<state>, DESCARTAACK|{..SEGUNDOS..},
        // TIMEACK|{"ESTADO":"OK","ESTADO_MENSAJE":s}, or the same with "ESTADO":"KO".
        for (String cmd : List.of("JUEGA", "MIENTE", "DESCARTA", "TIME"))
            s.onSocket(cmd, (c, f, d) -> {
                Peticion p = new Peticion("socket", campos(f));
                Datos.Usuario u = usuario(p, d);
                String r = u == null || !u.token.equals(p.get("token")) ? ko("TOKEN_INACTIVE") : mueve(s, d, p, u, true);
                c.envia(cmd + "ACK|" + r);
            });

        // The same moves by HTTP when the socket is down (TableroOnlineView's codes 2, 1, 3 and 4): the same fields;
        // the play, liar call and discard answer the whole state, the time ESTADO_MENSAJE.
        for (String a : List.of("17", "12", "13", "14"))
            s.on(URI_GAME_SERVLET, a, (p, d) -> {
                Datos.Usuario u = usuario(p, d);
                return u == null ? ko("Usuario desconocido") : mueve(s, d, p, u, false);
            });

        // TableroOnlineView.enviaRendirse: ACTION 3, PARTIDA, ID, token, email, showAds. The user leaves the game
        // (RENDIDO); with one player left it ends. {"ESTADO":"OK"} or KO.
        s.on(URI_GAME_SERVLET, "3", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
            Datos.Jugador j = g == null || u == null ? null : g.jugador(u);
            if (j == null || g.estado != Datos.JUGANDO || !activo(j)) return ko("UNKNOWN STATE");
            caduca(s, d, g);
            if (g.estado != Datos.JUGANDO || !activo(j)) return ko("UNKNOWN STATE");
            Mesa m = mesa(g);
            int yo = asiento(g, u);
            j.estado = "RENDIDO";
            if (activos(g) <= 1) termina(g, siguiente(g, yo), Datos.FINALIZADA);
            else if (m.turno == yo) {
                m.turno = siguiente(g, yo);
                g.ultimaActualizacion = System.currentTimeMillis();
            }
            for (Datos.Jugador o : g.asientos)
                if (o != null && o != j) avisa(s, d, g, o.u, "FINAL", "AS|4|" + json(fin(d, g, o.u, u, null)));
            return "{\"ESTADO\":\"OK\"}";
        });
    }

    /**
     * A move of the user in the game of the request (ACTION 17 play, 12 liar call, 13 discard, 14 time), checked and
     * applied as the app applies it on its board; the other players get it. The answer for the socket (porSocket) or
     * for HTTP.
     */
    static String mueve(StandInServer s, Datos d, Peticion p, Datos.Usuario u, boolean porSocket) {
        Datos.Partida g = d.partidas.get(p.getInt("PARTIDA"));
        if (g == null || g.jugador(u) == null) return ko("UNKNOWN STATE");
        caduca(s, d, g);
        int accion = p.getInt("ACTION");
        if (accion == 14) return "{\"ESTADO\":\"OK\",\"ESTADO_MENSAJE\":" + segundos(g) + "}";
        Mesa m = mesa(g);
        int yo = asiento(g, u);
        if (g.estado != Datos.JUGANDO || m.turno != yo || !activo(g.asientos[yo])) return ko("NO_ES_TU_TURNO");
        List<int[]> mia = m.manos[yo];
        Map<String, Object> aviso = mapa("NOMBRE", u.nombre, "ID_PARTIDA", "" + g.id, "ID_JUGADOR", u.id);
        String cmd, as;
        int ganador = -1;
        if (accion == 17) {                                   // play 1 to 3 cards, the opener declaring a number
            List<int[]> cartas = cartas(p.get("PARAMS", ""));
            Matcher nm = Pattern.compile("\"NEWMANO\"\\s*:\\s*\"?(-?\\d+)").matcher(p.get("PARAMS", ""));
            int newmano = nm.find() ? Integer.parseInt(nm.group(1)) : -1;
            if (cartas.isEmpty() || cartas.size() > 3 || (m.mano == -1 && (newmano < 0 || newmano > 9))) return ko("JUGADA_NO_VALIDA");
            for (int[] c : cartas) if (busca(mia, c) < 0) return ko("CARTA_NO_ESTA");
            for (int[] c : cartas) m.centro.add(mia.remove(busca(mia, c)));
            boolean abre = m.mano == -1;
            if (abre) m.mano = newmano;
            m.ultima = cartas.size();
            m.jugada++;
            if (m.manos[anterior(g, yo)].isEmpty()) ganador = anterior(g, yo);   // the last claim was played on
            m.turno = siguiente(g, yo);
            List<Object> l = new ArrayList<>();
            for (int[] c : cartas) l.add(mapa("PALO", c[0], "NUMERO", c[1]));
            aviso.put("NEWMANO", abre ? newmano : -1);
            aviso.put("CARTAS", l);
            cmd = "JUEGA";
            as = "3";
        } else if (accion == 12) {                            // liar: the last play is checked against the number
            if (m.mano == -1 || m.ultima == 0) return ko("NADA_QUE_COMPROBAR");
            boolean miente = false;
            for (int i = m.centro.size() - m.ultima; i < m.centro.size(); i++) if (m.centro.get(i)[1] != m.mano) miente = true;
            int otro = anterior(g, yo);
            m.manos[miente ? otro : yo].addAll(m.centro);
            m.centro.clear();
            m.mano = -1;
            m.ultima = 0;
            if (!miente) {                                    // the challenger took the pile; the turn goes on
                m.jugada++;
                if (m.manos[otro].isEmpty()) ganador = otro;
                m.turno = siguiente(g, yo);
            }
            cmd = "MIENTE";
            as = "10";
        } else if (accion == 13) {                            // discard four of a kind, before opening a round
            int numero = -1;
            for (int n = 0; n < 10 && numero < 0; n++) {
                int k = 0;
                for (int[] c : mia) if (c[1] == n) k++;
                if (k == 4) numero = n;
            }
            if (m.mano != -1 || numero < 0) return ko("NO_HAY_CUATRO");
            final int num = numero;
            mia.removeIf(c -> c[1] == num);
            if (mia.isEmpty()) ganador = yo;
            aviso.put("NUMERO", numero);
            cmd = "DESCARTA";
            as = "11";
        } else return ko("UNKNOWN ACTION");
        g.ultimaActualizacion = System.currentTimeMillis();
        if (ganador >= 0) {                                   // the move that ends the game: everybody gets the end
            termina(g, ganador, Datos.FINALIZADA);
            for (Datos.Jugador o : g.asientos)
                if (o != null) avisa(s, d, g, o.u, "FINAL", "AS|4|" + json(fin(d, g, o.u, g.asientos[ganador].u, null)));
        } else
            for (Datos.Jugador o : g.asientos)
                if (o != null && o.u != u) avisa(s, d, g, o.u, cmd, "AS|" + as + "|" + json(aviso));
        if (!porSocket || accion == 12) return json(estado(d, g, u));
        return json(mapa("ESTADO", "OK", "PARTIDA", mapa("SEGUNDOS", segundos(g))));
    }

    /** The game's state as the board loads it (TableroOnlineView.refrescaPartida), for one of its players. */
    static Map<String, Object> estado(Datos d, Datos.Partida g, Datos.Usuario para) {
        Mesa m = mesa(g);
        Map<String, Object> pa = mapa("JUGADORES", g.numJug, "TURNO", m.turno, "MANO", m.mano, "ESTADO", g.estado, "JUGADA", m.jugada);
        for (int i = 0; i < 4; i++) pa.put("CARTAS_" + (i + 1), i < g.numJug && m.manos != null ? cartas(m.manos[i], "" + m.manos[i].size()) : "0");
        pa.put("CARTAS_CENTRO", cartas(m.centro, m.centro.size() + "#" + m.ultima));
        pa.put("NOREADMSJ", "" + d.chatNoLeidos.getOrDefault(g.id + "|" + para.id, 0));
        pa.put("PRIVADA", g.privada);
        pa.put("TIEMPO_MOVIMIENTO", g.tiempoMovimiento);
        pa.put("SEGUNDOS", segundos(g));
        for (int i = 0; i < 4; i++) {
            Datos.Jugador j = i < g.numJug ? g.asientos[i] : null;
            pa.put("ESTADOJUGADOR_" + (i + 1), j == null ? "WAIT" : j.estado);
            pa.put("PUNTOS_OBT_" + (i + 1), j == null ? 0 : j.puntosObt);
        }
        List<Object> us = new ArrayList<>();
        for (Datos.Jugador j : g.asientos) {
            Datos.Usuario o = j == null ? new Datos.Usuario() : j.u;
            us.add(mapa("ID", o.id, "NOMBRE", j == null ? "NO EXISTE" : o.nombre, "APELLIDO1", o.ap1, "APELLIDO2", o.ap2, "EMAIL", "" + o.email,
                    "PAIS", o.pais, "CODPAIS", o.codPais, "COMAUT", o.comAut, "CIUDAD", o.ciudad, "PUEBLO", o.pueblo, "CP", o.cp,
                    "PUNTOS", o.puntos, "IDFACEBOOK", o.idFacebook, "ID_PERFIL", cero(o.idPerfil)));
        }
        return mapa("ESTADO", "OK", "PARTIDA", pa, "USUARIOS", us);
    }

    /** The end or expiry push (AS|4, AS|2): the state with the name of who it is about. */
    static Map<String, Object> fin(Datos d, Datos.Partida g, Datos.Usuario para, Datos.Usuario quien, Boolean eresTu) {
        Map<String, Object> e = estado(d, g, para);
        Map<String, Object> r = mapa("NOMBRE", quien.nombre, "ID_PARTIDA", "" + g.id, "PARTIDA", e.get("PARTIDA"), "USUARIOS", e.get("USUARIOS"));
        if (eresTu != null) r.put("ERES_TU", eresTu);
        return r;
    }

    /** A hand or the pile as the board reads it: the head fields, then "index palo numero" per card, "#"-separated. */
    static String cartas(List<int[]> l, String cabeza) {
        StringBuilder b = new StringBuilder(cabeza);
        for (int i = 0; i < l.size(); i++) b.append('#').append(i + 1).append(' ').append(l.get(i)[0]).append(' ').append(l.get(i)[1]);
        return b.toString();
    }

    /** The cards of a play's PARAMS, {"PALO":p,"NUMERO":n} each. */
    static List<int[]> cartas(String params) {
        List<int[]> l = new ArrayList<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(params);
        while (m.find()) {
            Matcher pa = Pattern.compile("\"PALO\"\\s*:\\s*\"?(\\d+)").matcher(m.group());
            Matcher nu = Pattern.compile("\"NUMERO\"\\s*:\\s*\"?(\\d+)").matcher(m.group());
            if (pa.find() && nu.find()) l.add(new int[] {Integer.parseInt(pa.group(1)), Integer.parseInt(nu.group(1))});
        }
        return l;
    }

    static int busca(List<int[]> l, int[] c) {
        for (int i = 0; i < l.size(); i++) if (l.get(i)[0] == c[0] && l.get(i)[1] == c[1]) return i;
        return -1;
    }

    /** A game's Mesa, dealt if the game is being played and has not been dealt yet. */
    static Mesa mesa(Datos.Partida g) {
        if (g.mesa == null) g.mesa = new Mesa();
        if (g.estado == Datos.JUGANDO && g.mesa.manos == null) empieza(g);
        return g.mesa;
    }

    /** A new table with the user in its first seat. */
    static Datos.Partida nueva(Datos d, Datos.Usuario u, int numJug, int tiempo, boolean privada, Peticion p) {
        Datos.Partida g = d.nuevaPartida(numJug, privada, Datos.ABIERTA, u);
        g.tiempoMovimiento = tiempo;
        Mesa m = mesa(g);
        m.puntua = !"false".equals(p.get("PUNTUA"));
        m.billingComp = "true".equals(p.get("BILLING_COMP"));
        m.asistir = p.get("ASISTIR", "NA");
        return g;
    }

    /** The user takes the first free seat; the others seated are told (AS|6), and a full table starts. */
    static void sienta(StandInServer s, Datos d, Datos.Partida g, Datos.Usuario u) {
        g.asientos[libre(g)] = new Datos.Jugador(u);
        if (libre(g) < 0) empieza(g);
        g.ultimaActualizacion = System.currentTimeMillis();
        for (Datos.Jugador j : g.asientos)
            if (j != null && j.u != u) d.push(j.u, "GCM|AS|6|" + json(apuntado(g, u)));
    }

    /** The AS|6 push: the table as the main list shows it, its state, and who joined. */
    static Map<String, Object> apuntado(Datos.Partida g, Datos.Usuario quien) {
        Map<String, Object> m = Principal.fila(g, 0);
        m.put("ESTADO", g.estado);
        m.put("NUM_JUG", g.numJug);
        m.put("ID_PARTIDA", "" + g.id);
        m.put("NOMBRE", quien.nombre);
        return m;
    }

    /** The game starts: the 40 cards dealt one by one from a seat drawn at random, which has the first move. */
    @SuppressWarnings("unchecked")
    public static void empieza(Datos.Partida g) {
        if (g.mesa == null) g.mesa = new Mesa();
        Mesa m = g.mesa;
        List<int[]> baraja = new ArrayList<>();
        for (int palo = 0; palo < 4; palo++) for (int n = 0; n < 10; n++) baraja.add(new int[] {palo, n});
        Collections.shuffle(baraja, azar);
        m.manos = new List[g.numJug];
        for (int i = 0; i < g.numJug; i++) m.manos[i] = new ArrayList<>();
        m.turno = azar.nextInt(g.numJug);
        for (int i = 0; i < baraja.size(); i++) m.manos[(m.turno + i) % g.numJug].add(baraja.get(i));
        m.centro.clear();
        m.mano = -1;
        m.ultima = 0;
        m.jugada = 1;
        g.estado = Datos.JUGANDO;
        g.ultimaActualizacion = System.currentTimeMillis();
    }

    /** Seconds left of the move in turn. */
    static int segundos(Datos.Partida g) {
        if (g.estado != Datos.JUGANDO) return 0;
        return (int) Math.max(0, g.tiempoMovimiento - (System.currentTimeMillis() - g.ultimaActualizacion) / 1000);
    }

    /** Time out: the player whose move's time is over leaves the game (EXPIRED); with one left it ends. Everybody is told (AS|2). */
    static void caduca(StandInServer s, Datos d, Datos.Partida g) {
        while (g.estado == Datos.JUGANDO && segundos(g) == 0) {
            Mesa m = mesa(g);
            Datos.Jugador j = g.asientos[m.turno];
            j.estado = "EXPIRED";
            if (activos(g) <= 1) termina(g, siguiente(g, m.turno), Datos.CADUCADA);
            else m.turno = siguiente(g, m.turno);
            g.ultimaActualizacion = System.currentTimeMillis();
            for (Datos.Jugador o : g.asientos)
                if (o != null) avisa(s, d, g, o.u, "EXPIRA", "AS|2|" + json(fin(d, g, o.u, j.u, o == j)));
        }
    }

    /**
     * The end: the winner gets the number of players x 10 plus the cards of the seat before his, as the offline game
     * counts them; each other player loses his cards, times the number of players if he surrendered or ran out of
     * time. The points go to the players' ranking points.
     */
    static void termina(Datos.Partida g, int ganador, int estado) {
        Mesa m = mesa(g);
        for (int i = 0; i < g.numJug; i++) {
            Datos.Jugador j = g.asientos[i];
            int cartas = m.manos[i].size();
            j.puntosObt = i == ganador ? g.numJug * 10 + m.manos[anterior(g, i)].size() : activo(j) ? -cartas : -g.numJug * cartas;
            j.u.puntos += j.puntosObt;
        }
        g.estado = estado;
        g.ultimaActualizacion = System.currentTimeMillis();
    }

    /** A move or an end for another player: on his socket when he has this game's board open, else a push. */
    static void avisa(StandInServer s, Datos d, Datos.Partida g, Datos.Usuario para, String cmd, String msg) {
        boolean enMesa = false;
        for (StandInServer.Conexion c : s.conexiones)
            if (c.usuario == para.id && ("" + g.id).equals(c.partida)) {
                c.envia(cmd + "|" + msg);
                enMesa = true;
            }
        if (!enMesa) d.push(para, "GCM|" + msg);
    }

    static boolean activo(Datos.Jugador j) { return j != null && !j.estado.equals("EXPIRED") && !j.estado.equals("RENDIDO"); }

    static int activos(Datos.Partida g) {
        int k = 0;
        for (Datos.Jugador j : g.asientos) if (activo(j)) k++;
        return k;
    }

    /** The next seat still playing, and the one before (tablero.Partida.calculaTurnoPlus / Minus). */
    static int siguiente(Datos.Partida g, int t) {
        int r = t;
        for (int i = 0; i < g.numJug; i++) {
            r = (r + 1) % g.numJug;
            if (activo(g.asientos[r])) break;
        }
        return r;
    }

    static int anterior(Datos.Partida g, int t) {
        int r = t;
        for (int i = 0; i < g.numJug; i++) {
            r = (r + g.numJug - 1) % g.numJug;
            if (activo(g.asientos[r])) break;
        }
        return r;
    }

    static int asiento(Datos.Partida g, Datos.Usuario u) {
        for (int i = 0; i < g.numJug; i++) if (g.asientos[i] != null && g.asientos[i].u == u) return i;
        return -1;
    }

    static int libre(Datos.Partida g) {
        for (int i = 0; i < g.numJug; i++) if (g.asientos[i] == null) return i;
        return -1;
    }

    /** The join price (0) or the create price (1), from COINS_X_PARTIDAS_CS "join x create". */
    static int precio(Datos d, int cual) {
        try { return Integer.parseInt(d.parametros.get("COINS_X_PARTIDAS_CS").split("x")[cual].trim()); } catch (RuntimeException e) { return 0; }
    }

    static String hms(long seg) { return seg / 3600 + ":" + seg % 3600 / 60 + ":" + seg % 60; }

    private static String cero(String s) { return s == null || s.isEmpty() ? "0" : s; }

    private static Map<String, Object> mapa(Object... kv) { return Principal.mapa(kv); }

    private static String ko(String mensaje) { return json(mapa("ESTADO", "KO", "ESTADO_MENSAJE", mensaje)); }
}
