/*
 * Stand-in for the state of the game's own server (which can't be had): users and their tokens,
 * friends and blocks, games with their players, mailbox messages, the shop's catalogue, the
 * parameters it hands out and the pushes waiting for each device. Held in memory only; tests
 * reach it through StandInServer.datos and change it directly (for example the maintenance flag).
 * Every access goes through "synchronized (datos)" (the HTTP handler, the socket and the recharge
 * clock all take that lock).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.*;

public class Datos {

    public static class Usuario {
        public int id;
        public String token, email, pass = "", androidId = "";
        public String nombre = "", ap1 = "", ap2 = "", pais = "", codPais = "", comAut = "", ciudad = "", pueblo = "", cp = "";
        public String partAuto = "y", idFacebook = "0", idPerfil = "0", birthday = "", genero = "";
        public int puntos = 1000, puntosOffline = 1000, coins;
        public long ultimaActividad = System.currentTimeMillis();
        public final Set<Integer> amigos = new LinkedHashSet<>(), bloqueados = new LinkedHashSet<>();
        public final Set<String> regIds = new LinkedHashSet<>(), comprados = new LinkedHashSet<>();
        /** Facebook ids of the user's Facebook friends (ADDAMIGOSFACEBOOK); those who don't play are GETAMIGOSNOJUEGAN. */
        public final Set<String> amigosFacebook = new LinkedHashSet<>();
        /** Facebook ids of the friends the user has invited (invitar amigos facebook servlet), each rewarded once. */
        public final Set<String> invitadosFacebook = new LinkedHashSet<>();
        /** When each offline game ended (the offline servlet fills it); read by the achievements. */
        public final List<Long> partidasOffline = new ArrayList<>();
        /** The points each of those offline games gave (PUNTOS), in the same order; read by the statistics. */
        public final List<Integer> puntosPartidasOffline = new ArrayList<>();
        /** UUIDs of the offline games started (offline servlet ACTION 3) and not yet scored. */
        public final Set<String> partidasOfflineAbiertas = new HashSet<>();

        /** The 18 fields of a login reply, in the order the app parses them (MenuLoginActivity.LoginTask). */
        public String datosLogin() {
            return String.join("|", token, "" + id, nombre, ap1, ap2, email, pass, pais, codPais, comAut, ciudad, pueblo, cp,
                    partAuto, "" + puntos, "" + puntosOffline, idFacebook, idPerfil);
        }
    }

    /** A seat of a game. */
    public static class Jugador {
        public final Usuario u;
        public String estado = "WAIT"; // "EXPIRED", "RENDIDO", or "WAIT" while it plays
        public int puntosObt;
        public boolean borrada;        // the player deleted the finished game from the list (ACTION 10)
        public Jugador(Usuario u) { this.u = u; }
    }

    /** Game states, as the app reads ESTADO. */
    public static final int FINALIZADA = 0, INVITACION = 1, JUGANDO = 2, CADUCADA = 3, ABIERTA = 7;

    public static class Partida {
        public int id, numJug, estado = ABIERTA, tiempoMovimiento = 86400;
        public boolean privada;
        public long ultimaActualizacion = System.currentTimeMillis();
        public final Jugador[] asientos; // null = free seat
        /** The cards, the turn and the round while it is played (Juego); null before the deal. */
        public Juego.Mesa mesa;
        public Partida(int id, int numJug) { this.id = id; this.numJug = numJug; asientos = new Jugador[numJug]; }

        public Jugador jugador(Usuario u) {
            for (Jugador j : asientos) if (j != null && j.u == u) return j;
            return null;
        }
        public boolean terminada() { return estado == FINALIZADA || estado == CADUCADA; }
    }

    /** A mailbox message: tag "tag_dar_coins" (a gift) or "tag_pedir_coins" (a request). */
    public static class Mensaje {
        public int id, de, para;
        public String tag;
        public Mensaje(int id, int de, int para, String tag) { this.id = id; this.de = de; this.para = para; this.tag = tag; }
    }

    /** A shop item, as GETCOMPLEMENTOS lists it: id$tag$imagen$tipo$precio$minVer$activo. */
    public static class Complemento {
        public int id, precio, minVer;
        public String tag, imagen, tipo, activo;
        public Complemento(int id, String tag, String tipo, int precio, String activo) {
            this.id = id; this.tag = tag; this.imagen = tag + ".png"; this.tipo = tipo; this.precio = precio; this.activo = activo;
        }
        public String linea() { return id + "$" + tag + "$" + imagen + "$" + tipo + "$" + precio + "$" + minVer + "$" + activo; }
    }

    public final Map<Integer, Usuario> usuarios = new LinkedHashMap<>();
    public final Map<Integer, Partida> partidas = new LinkedHashMap<>();
    public final List<Mensaje> mensajes = new ArrayList<>();
    /** Chat lines a user has not read: "<game id>|<user id>" until ACTION 21, "<from id>-><user id>" (direct) until the user answers. */
    public final Map<String, Integer> chatNoLeidos = new HashMap<>();
    public final List<Complemento> catalogo = new ArrayList<>(List.of(
            new Complemento(1, "bil_publi", "c", 300, "y"),
            new Complemento(2, "bil_foto", "c", 100, "y"),
            new Complemento(3, "bil_robot", "c", 200, "y"),
            new Complemento(4, "bil_partida", "c", 0, "y"),
            new Complemento(5, "bil_ver_oponente", "f", 20, "y"),
            new Complemento(6, "bil_volver_carta", "f", 10, "y"),
            new Complemento(7, "bil_volver_carta_centro", "f", 10, "y")));
    /** Pushes waiting for each device (registration id), each one the "msg" extra of a GCM message. */
    public final Map<String, List<String>> pushes = new LinkedHashMap<>();
    /** Error reports the app posted (error servlet), and the reminder mails "sent" (remember password). */
    public final List<Map<String, String>> errores = new ArrayList<>();
    public final List<String> correos = new ArrayList<>();
    /** Devices (Android ids) refused at start: the parameters answer KO2. */
    public final Set<String> dispositivosBloqueados = new HashSet<>();

    /** Maintenance: the parameters say MAINTENANCE=YES and every other request gets MAINTENANCE_MODE. */
    public boolean mantenimiento;
    /** The server is down: every HTTP request gets its connection closed without an answer. */
    public boolean caido;
    /** The next caidas HTTP requests get their connection closed without an answer, as when the server is down. */
    public int caidas;
    /** The e-mail/password login answers in the old 16-field format (before partauto and the offline points). */
    public boolean loginAntiguo;
    /** Coins of a new user (setting standin.coins), and the recharge: every periodoRecarga seconds of the server's day, each user below limiteRecarga gets coinsRecarga. */
    public int coinsIniciales = Integer.getInteger("standin.coins", 50), periodoRecarga = 600, limiteRecarga = 100, coinsRecarga = 10;
    /** Coins of a mailbox gift or request, and of each Facebook friend invited while the balance stays under limiteInvitaciones. */
    public int coinsMensaje = 10, limiteInvitaciones = 200;
    /** Points of each Facebook friend invited who doesn't play (InvitarAmigosFacebookActivity). */
    public int puntosInvitacion = 10;
    /** The latest version of the app (APP_VER); null: the version the app itself sent. */
    public String versionApp;
    /** Message of the day, "dd/MM/yyyy k:m:s$dd/MM/yyyy k:m:s$text" (MSG_SERVIDOR); null: none. */
    public String mensajeDelDia;
    /** The parameters handed out besides the computed ones (MAINTENANCE, APP_VER, RECARGA_HSLC, MSG_SERVIDOR). */
    public final Map<String, String> parametros = new LinkedHashMap<>();
    {
        parametros.put("MIN_VER", "0");
        parametros.put("BILLING", "SI");
        parametros.put("SOCKET_ACTIVO", "SI");
        parametros.put("TIEMPO_REFRESCA_MESA", "30");
        parametros.put("EVALUA", "10");
        parametros.put("TIPO_PUBLI", "ADMOB");
        parametros.put("COINS_X_PARTIDAS_CS", "5x10");
        parametros.put("MARKET_URL", "https://play.google.com/store/apps/details?id=org.drademex.mentiroso");
        parametros.put("MARKET_URL_INTERNA", "market://details?id=org.drademex.mentiroso");
        parametros.put("MARKET_URL_NO_ADS", "market://details?id=org.drademex.mentiroso");
        // Odds "1 in N": the ads always, the prompts (practically) never; a test sets "1" to see one.
        for (String k : List.of("PROB_PUBLI_PPAL", "PROB_PUBLI_AYUDA", "PROB_PUBLI_TABLERO", "PROB_PUBLI_MOV",
                "PROB_PUBLI_TRANS", "PROB_PUBLI_RANK", "PROB_PUBLI_CHAT"))
            parametros.put(k, "1");
        for (String k : List.of("PROB_FACE_NOJUEGA", "PROB_PEDIR_COINS", "PROB_FACE_BUZON", "PROB_VIDEO", "PROB_FACE_INVITADOS"))
            parametros.put(k, "1000000000");
        parametros.replaceAll((k, v) -> System.getProperty("standin." + k, v)); // the setting standin.<NAME> changes one
    }

    private int siguienteUsuario = 1, siguientePartida = 1, siguienteMensaje = 1;

    public Usuario nuevoUsuario(String email) {
        Usuario u = new Usuario();
        u.id = siguienteUsuario++;
        u.email = email;
        u.nombre = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        if (u.nombre.length() > 15) u.nombre = u.nombre.substring(0, 15);
        u.coins = coinsIniciales;
        u.token = nuevoToken();
        usuarios.put(u.id, u);
        return u;
    }

    public String nuevoToken() { return UUID.randomUUID().toString().replace("-", ""); }

    public Usuario porEmail(String email) {
        for (Usuario u : usuarios.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public Usuario porFacebook(String idFacebook) {
        for (Usuario u : usuarios.values()) if (u.idFacebook.equals(idFacebook)) return u;
        return null;
    }

    /** The user's session ends as if it had logged in elsewhere: its token stops being accepted (TOKEN_INACTIVE). */
    public void caducaToken(String email) { porEmail(email).token = nuevoToken(); }

    /** A game with the given users in its first seats (the rest free); tests place games in each state with it. */
    public Partida nuevaPartida(int numJug, boolean privada, int estado, Usuario... jugadores) {
        Partida p = new Partida(siguientePartida++, numJug);
        p.privada = privada;
        p.estado = estado;
        for (int i = 0; i < jugadores.length; i++) p.asientos[i] = new Jugador(jugadores[i]);
        partidas.put(p.id, p);
        return p;
    }

    /** A mailbox message from one user to another. */
    public Mensaje nuevoMensaje(Usuario de, Usuario para, String tag) {
        Mensaje m = new Mensaje(siguienteMensaje++, de.id, para.id, tag);
        mensajes.add(m);
        return m;
    }

    /** Queues a push (the "msg" extra, "GCM|AS|13|text" and the like) for every device of the user. */
    public void push(Usuario u, String msg) {
        for (String r : u.regIds) pushes.computeIfAbsent(r, k -> new ArrayList<>()).add(msg);
    }

    /** Hands over and forgets the pushes waiting for a device. */
    public List<String> tomaPushes(String regId) {
        List<String> l = pushes.remove(regId);
        return l == null ? new ArrayList<>() : l;
    }

    /** The server's clock as the app reads it (SERVIDOR.SEGUNDOS, RECARGA_HSLC): seconds of the day. */
    public static int segundosDelDia() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    public static String fecha(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    /** A recharge tick: every user below the limit gets its coins and a push (GCM command 13). */
    public void recarga() {
        for (Usuario u : usuarios.values())
            if (u.coins >= 0 && u.coins < limiteRecarga) {
                u.coins += coinsRecarga;
                push(u, "GCM|AS|13|+" + coinsRecarga + " coins");
            }
    }
}
