/*
 * Stand-in for the game's own server, which can't be had: its servlets (form posts or GETs to the
 * paths that util.GlobalBean's getUri...() getters name, most with an ACTION parameter) and its
 * line-based game socket (client.ClienteJuegos). A plain JDK program (com.sun.net.httpserver and a
 * ServerSocket) listening on 127.0.0.1, holding its state in memory (Datos) and computing each
 * answer from what the app sent and what it holds, in the format the app parses.
 *
 * Requests are dispatched per servlet path and ACTION: each area has a class whose registra(s)
 * registers its answers with on(path, action, ...) and is called from the constructor (see Cuentas
 * and Principal); socket lines are dispatched by their first field, registered with onSocket(...).
 * Unknown requests answer "-1|Peticion desconocida..." and are printed to stderr.
 *
 * Run: java server.StandInServer [httpPort [socketPort]]   (defaults 8180 and 8181)
 * Tests: StandInServer s = StandInServer.start(8180, 8181); ... s.datos ...; s.stop();
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class StandInServer {

    // Servlet paths: the values of util.GlobalBean's getters of the same name (without a leading "/").
    public static final String URI_LOGIN_SERVLET = "LoginServlet";           // getUriLoginServlet()
    public static final String URI_LOGIN = "Login";                          // getUriLogin()
    public static final String URI_CREATE_USER = "CreateUser";               // getUriCreateUser()
    public static final String URI_REMEMBER_PASS = "RememberPass";           // getUriRememberPass()
    public static final String URI_PARAM_SERVLET = "ParamServlet";           // getUriParamServlet()
    public static final String URI_GAME_SERVLET = "GameServlet";             // getUriGameServlet()
    public static final String URI_AMIGOS_SERVLET = "AmigosServlet";         // getUriAmigosServlet()
    public static final String URI_TIENDA_SERVLET = "TiendaServlet";         // getUriTiendaServlet()
    public static final String URI_GCM = "GCMServlet";                       // getUriGCM()
    public static final String URI_ERROR_SERVLET = "ErrorServlet";           // getUriErrorServlet()

    /** A request as the servlet sees it: its path and form fields (a repeated field keeps its first value). */
    public static class Peticion {
        public final String path;
        public final Map<String, String> p;
        Peticion(String path, Map<String, String> p) { this.path = path; this.p = p; }

        public String get(String k) { return p.get(k); }
        public String get(String k, String def) { String v = p.get(k); return v == null ? def : v; }
        public int getInt(String k) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return -1; }
        }
    }

    public interface Accion { String responde(Peticion p, Datos d) throws Exception; }

    /** A socket connection: the game and player it registered for. */
    public static class Conexion {
        public String partida;
        public int usuario = -1;
        final Socket s;
        final PrintWriter out;
        Conexion(Socket s) throws IOException {
            this.s = s;
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        }
        public void envia(String linea) { out.println(linea); }
    }

    public interface Comando { void ejecuta(Conexion c, String[] campos, Datos d) throws Exception; }

    public final Datos datos = new Datos();
    private final Map<String, Accion> acciones = new HashMap<>();
    private final Map<String, Comando> comandos = new HashMap<>();
    public final List<Conexion> conexiones = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ServerSocket socket;
    private Timer reloj;
    public boolean log;

    public StandInServer() {
        Cuentas.registra(this);
        Principal.registra(this);
        Offline.registra(this);
        Chat.registra(this);
        Buzon.registra(this);
        Jugadores.registra(this);
        Juego.registra(this);
        Tienda.registra(this);
        Perfil.registra(this);
        onSocket("REGISTRAR", (c, f, d) -> {   // REGISTRAR|<id_partida>|<userId>, sent on every (re)connect
            c.partida = f.length > 1 ? f[1] : null;
            c.usuario = f.length > 2 ? Integer.parseInt(f[2].trim()) : -1;
        });
    }

    /** Registers the answer to a servlet path and ACTION ("*": any ACTION, or none). */
    public void on(String path, String action, Accion a) { acciones.put(sinBarra(path) + "#" + action, a); }

    /** Registers the handler of a socket line by its first field. */
    public void onSocket(String comando, Comando c) { comandos.put(comando, c); }

    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        StandInServer s = new StandInServer();
        s.arranca(httpPort, socketPort);
        return s;
    }

    private void arranca(int httpPort, int socketPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", ex -> {
            try (ex) {
                synchronized (datos) { if (datos.caido || datos.caidas > 0 && datos.caidas-- > 0) return; }
                Map<String, String> p = new LinkedHashMap<>();
                formulario(ex.getRequestURI().getRawQuery(), p);
                formulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
                byte[] b = responde(ex.getRequestURI().getPath(), p).getBytes(StandardCharsets.ISO_8859_1);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
        });
        http.setExecutor(Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; }));
        http.start();

        socket = new ServerSocket(socketPort, 50, lo);
        Thread acepta = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Conexion c = new Conexion(socket.accept());
                    conexiones.add(c);
                    Thread t = new Thread(() -> lee(c), "standin-socket");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) { /* closed */ }
            }
        }, "standin-accept");
        acepta.setDaemon(true);
        acepta.start();

        reloj = new Timer("standin-recarga", true);
        reloj.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (datos) {
                    if (datos.periodoRecarga > 0 && Datos.segundosDelDia() % datos.periodoRecarga == 0) datos.recarga();
                }
            }
        }, 1050 - System.currentTimeMillis() % 1000, 1000);
    }

    public int puertoHttp() { return http.getAddress().getPort(); }
    public int puertoSocket() { return socket.getLocalPort(); }

    public void stop() {
        reloj.cancel();
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
        try { socket.close(); } catch (IOException e) { }
        for (Conexion c : conexiones) try { c.s.close(); } catch (IOException e) { }
        conexiones.clear();
    }

    /** The answer to one request, computed under the state's lock. */
    String responde(String path, Map<String, String> p) {
        Peticion pet = new Peticion(sinBarra(path), p);
        String action = p.getOrDefault("ACTION", "");
        String r;
        synchronized (datos) {
            Accion a = acciones.getOrDefault(pet.path + "#" + action, acciones.get(pet.path + "#*"));
            try {
                if (a == null) r = "-1|Peticion desconocida: " + pet.path + " ACTION=" + action;
                else if (datos.mantenimiento && !pet.path.equals(URI_PARAM_SERVLET) && !pet.path.equals(URI_ERROR_SERVLET)) r = "MAINTENANCE_MODE";
                else if (!tokenValido(pet)) r = "TOKEN_INACTIVE";
                else r = a.responde(pet, datos);
            } catch (Exception e) {
                e.printStackTrace();
                r = "-1|" + e;
            }
            Datos.Usuario u = usuario(pet, datos);
            if (u != null) u.ultimaActividad = System.currentTimeMillis();
        }
        if (log || r.startsWith("-1|Peticion desconocida")) System.err.println("[standin] " + pet.path + " " + p + " -> " + r);
        return r;
    }

    /** A request that carries a token (all but the login itself) must carry its user's current one. */
    private boolean tokenValido(Peticion pet) {
        if (!pet.p.containsKey("token") || pet.path.equals(URI_LOGIN_SERVLET) && "LOGIN".equals(pet.get("ACTION"))) return true;
        if (pet.path.equals(Perfil.URI_UPDATE_USER)) return true; // the user is the token's: the e-mail may be a new one
        Datos.Usuario u = usuario(pet, datos);
        return u != null && u.token.equals(pet.get("token"));
    }

    /** The user a request is about: its ID (or id) field, else its email. */
    public static Datos.Usuario usuario(Peticion pet, Datos d) {
        String id = pet.p.containsKey("ID") ? "ID" : pet.p.containsKey("id") ? "id" : null;
        if (id != null) return d.usuarios.get(pet.getInt(id));
        return pet.get("email") == null ? null : d.porEmail(pet.get("email"));
    }

    private void lee(Conexion c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.s.getInputStream(), StandardCharsets.UTF_8))) {
            String linea;
            while ((linea = in.readLine()) != null) {
                String[] f = linea.split("\\|");
                Comando cmd = comandos.get(f[0].trim());
                if (log || cmd == null) System.err.println("[standin] socket " + linea + (cmd == null ? " (sin manejador)" : ""));
                if (cmd != null) synchronized (datos) {
                    try { cmd.ejecuta(c, f, datos); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        } catch (IOException e) { /* closed */ }
        conexiones.remove(c);
    }

    /** Sends a line to the sockets registered for a game and player. */
    public void enviaSocket(String partida, int usuario, String linea) {
        for (Conexion c : conexiones) if (usuario == c.usuario && partida.equals(c.partida)) c.envia(linea);
    }

    /** The NAME=VALUE fields of a socket line after its command (StringUtil.listToString); a repeated name keeps its first value. */
    public static Map<String, String> campos(String[] f) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 1; i < f.length; i++) {
            int k = f[i].indexOf('=');
            if (k > 0) m.putIfAbsent(f[i].substring(0, k), f[i].substring(k + 1));
        }
        return m;
    }

    static void formulario(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            int k = par.indexOf('=');
            String n = URLDecoder.decode(k < 0 ? par : par.substring(0, k), StandardCharsets.ISO_8859_1);
            p.putIfAbsent(n, k < 0 ? "" : URLDecoder.decode(par.substring(k + 1), StandardCharsets.ISO_8859_1));
        }
    }

    private static String sinBarra(String s) { return s.startsWith("/") ? s.substring(1) : s; }

    /** JSON text of maps, lists, strings, numbers and booleans (characters outside Latin-1 escaped). */
    public static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0xff) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        int h = args.length > 0 ? Integer.parseInt(args[0]) : 8180, so = args.length > 1 ? Integer.parseInt(args[1]) : 8181;
        StandInServer s = start(h, so);
        s.log = true;
        System.err.println("[standin] game server stand-in on http://127.0.0.1:" + s.puertoHttp() + "/ and socket 127.0.0.1:" + s.puertoSocket());
        Thread.currentThread().join();
    }
}
