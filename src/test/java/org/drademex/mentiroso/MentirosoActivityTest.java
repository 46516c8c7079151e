/*
 * Robolectric tests of the main screen, MentirosoActivity. Each test starts the app from its
 * launcher with a saved login and with server data set up beforehand in the shared Datos under its
 * monitor. start resets the splash's, GlobalBean's and the push service's static state so each
 * launch behaves like a first one. seen marks the once-only prompts as shown so only the dialog
 * under test appears; tests that want a prompt change one of seen's settings afterwards. The
 * screen is read through Phone.screen, a dump that pairs view ids with their texts such as
 * "nomusuario: estado1", and driven by taps, picks and pulls. Tests that change shared server
 * values restore them in finally blocks, and @After stops the refresh and recharge threads the
 * main screen leaves running.
 */
package org.drademex.mentiroso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.drademex.mentiroso.ayuda.AyudaActivity;
import org.drademex.mentiroso.buzon.MensajesActivity;
import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.login.BuscarAmigosActivity;
import org.drademex.mentiroso.login.CrearPartidaActivity;
import org.drademex.mentiroso.login.CrearPartidaOfflineActivity;
import org.drademex.mentiroso.login.EstadisticasActivity;
import org.drademex.mentiroso.login.RankingActivity;
import org.drademex.mentiroso.login.UpdateUserActivity;
import org.drademex.mentiroso.tablero.TableroOnlineActivity;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.tutorial.TutorialActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.drademex.mentiroso.util.paneles.EligeFacebookActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;
import server.StandInServer;

/** The main screen (MentirosoActivity) from the launcher, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MentirosoActivityTest {

    /**
     * The same server data the app uses, shared by every test in the JVM.
     */
    private final Datos d = StandIn.datos();

    @After
    public void stopsTheScreensThreads() {
        // GlobalBean.activity holds the last main screen; its list-refresh and recharge threads
        // would keep running into later tests if they were not stopped.
        MentirosoActivity main = GlobalBean.activity;
        if (main != null && main.actMesas != null) main.actMesas.setRunning(false);
        if (main != null && main.rec != null) main.rec.setRunning(false);
    }

    private static ConfiguracionManager conf() {
        return new ConfiguracionManager(RuntimeEnvironment.getApplication());
    }

    /** The once-only prompts (what's new of this version, tutorial offer, complete profile) as already seen. */
    private static void seen() throws Exception {
        // Stores the installed versionName as the last version seen, so the what's new popup stays
        // hidden.
        ConfiguracionManager conf = conf();
        conf.setNuevaVersion(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
        conf.setVerTuto(1);
        // Evaluado at 1 shows no prompt. In the tests below, 0 brings the complete-profile prompt
        // and the server's EVALUA plus one brings the rating prompt.
        conf.setEvaluado(1);
    }

    /** The app from its launcher with the saved login, once the splash is gone. */
    private static Phone start() {
        // Resets the statics an earlier launch in the same JVM leaves set, so every launch takes
        // the same path through the splash.
        SplashActivity.veces = 10000;
        SplashActivity.result = 0;
        SplashActivity.refrescado = false;
        SplashActivity.parametros = false;
        MentirosoActivity.fromMenuLogin = false;
        GlobalBean.setTiempoRefrescaMesas(0);
        GlobalBean.setCarruselLogros(0);
        GlobalBean.setVistoModificarUsuario(false);
        // Drops the push service's references to chat and board screens left over from other
        // tests.
        GCMIntentService.chat_activity = null;
        GCMIntentService.tablero_activity = null;
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        // Gives the splash three seconds to pass and the main screen to load its lists.
        phone.waitSeconds(3);
        return phone;
    }

    /**
     * Creates a further user on the server under its monitor.
     */
    private Datos.Usuario player(String email) {
        synchronized (d) {
            return d.nuevoUsuario(email);
        }
    }

    /**
     * Taps view and expects screen on top, with the view name as the failure message. It then goes
     * back and expects the main screen again, so calls can be chained.
     */
    private void opens(Phone phone, String view, Class<?> screen) {
        phone.tap(view);
        assertEquals(view, screen, phone.top().getClass());
        phone.back();
        assertEquals(MentirosoActivity.class, phone.top().getClass());
    }

    /**
     * Checks each text against the whole screen dump and puts the dump in the failure message.
     */
    private static void assertShows(Phone phone, String... texts) {
        String screen = phone.screen();
        for (String t : texts) assertTrue(t + " in " + screen, screen.contains(t));
    }

    // Job 1
    @Test
    public void showsTheOwnStatusTheGamesInEachStateAndARowOpensItsBoard() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("estado1@main.es");
        // The country is also written into the saved login data so the flag shows ES.
        u.codPais = "ES";
        conf().setDatosLogin(u.datosLogin());
        Datos.Usuario o = player("rival1m@main.es");
        Datos.Partida enJuego;
        synchronized (d) {
            // These points should read "Puntos: 1600 (Off:1250)".
            u.puntos = 1600;
            u.puntosOffline = 1250;
            // A private three-seat table u opened and still waiting for players, shown as
            // "Privada" with "LIBRE" seats.
            d.nuevaPartida(3, true, Datos.ABIERTA, u);
            enJuego = d.nuevaPartida(2, false, Datos.JUGANDO, u, o);
            enJuego.ultimaActualizacion += 1000; // the latest: the list's first row
            // The unread count is keyed "gameId|userId"; the 2 shows as "+2" on the game's row.
            d.chatNoLeidos.put(enJuego.id + "|" + u.id, 2);
            // A finished game in which u won 25 points, shown as "Has ganado 25 puntos".
            d.nuevaPartida(2, false, Datos.FINALIZADA, u, o).asientos[0].puntosObt = 25;
            // An expired seat, shown as "¡Tiempo agotado! Resultado: 0 puntos".
            d.nuevaPartida(2, false, Datos.CADUCADA, u, o).asientos[0].estado = "EXPIRED";
        }
        seen();
        Phone phone = start();

        // A new login starts at 50 coins.
        assertShows(phone, "nomusuario: estado1", "punusuario: Puntos: 1600 (Off:1250)", "coinusuario: Coins: 50",
                "buscar_categoria: Amateur", "mesasabiertasinscribirse", "mesasabiertas: Partidas en juego",
                "txt_jug2_nombre: rival1m", "+2", "Privada", "LIBRE", "Partidas terminadas", "txt_resultado: Has ganado 25 puntos",
                "txt_resultado: ¡Tiempo agotado! Resultado: 0 puntos", "txt_restousuariologro");
        ImageView flag = (ImageView) phone.find("imagenflag");
        // The flag's drawable must come from the resource FlagManager gives for ES.
        assertEquals(FlagManager.getFlag("ES"), shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Row 0 is the in-play game because its update time was moved latest.
        phone.pick("lista_mesasabiertas", 0);
        assertEquals(TableroOnlineActivity.class, phone.top().getClass());
        // The board receives the game id as a string extra.
        assertEquals("" + enJuego.id, phone.top().getIntent().getStringExtra(TableroOnlineActivity.ID_PARTIDA));
    }

    @Test
    public void theCreatorDeletesHisPrivateTableFromTheRowsMenu() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("borra.mesa@main.es");
        Datos.Partida mesa;
        synchronized (d) {
            // A private open table whose creator is u.
            mesa = d.nuevaPartida(3, true, Datos.ABIERTA, u);
        }
        seen();
        Phone phone = start();

        // Picking the row opens its menu, which has the delete entry.
        phone.pick("lista_mesasabiertas", 0);
        phone.tap("Eliminar");
        phone.waitSeconds(2);

        synchronized (d) {
            assertFalse(d.partidas.containsKey(mesa.id));
            // 50 starting coins plus the 10 returned for the table give 60.
            assertEquals(50 + 10, u.coins); // the create price back (COINS_X_PARTIDAS_CS 5x10)
        }
        assertShows(phone, "coinusuario: Coins: 60");
    }

    @Test
    public void withNoGameInPlayShowsTheOpenTablesOrAnEmptyRowThatCreatesAGame() throws Exception {
        StandIn.loggedIn("vacio@main.es");
        Datos.Usuario o = player("abre1m@main.es");
        List<Datos.Partida> otras = new ArrayList<>();
        synchronized (d) { // the open tables of earlier tests, out of sight meanwhile
            // Every public open table is made private so the list is empty for this user; finally
            // turns them public again.
            for (Datos.Partida g : d.partidas.values()) if (g.estado == Datos.ABIERTA && !g.privada) otras.add(g);
            for (Datos.Partida g : otras) g.privada = true;
        }
        try {
            seen();
            Phone phone = start();
            // With no game to show, the list shows one row that invites the user to create a game.
            assertShows(phone, "mesasabiertas: Mesas abiertas", "No hay partidas. Pulsa aquí para crear una.");
            phone.tap("No hay partidas. Pulsa aquí para crear una.");
            assertEquals(CrearPartidaActivity.class, phone.top().getClass());
            phone.back();
            phone.waitSeconds(1); // the return refreshes the list: the refresh buttons are back with its answer

            synchronized (d) {
                // A public four-seat open table by o, which only the refresh below brings in.
                d.nuevaPartida(4, false, Datos.ABIERTA, o);
            }
            phone.tap("btnrefrescar");
            phone.waitSeconds(1);
            assertShows(phone, "mesasabiertas: Mesas abiertas", "txt_jug1_nombre: abre1m", "LIBRE");
            // The empty row is gone once a real table is listed.
            assertFalse(phone.screen().contains("No hay partidas"));
        } finally {
            synchronized (d) {
                for (Datos.Partida g : otras) g.privada = false;
            }
        }
    }

    // Job 2
    @Test
    public void refreshesWithBothButtonsAndThePull() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("refresca@main.es");
        Datos.Usuario a = player("refa2m@main.es"), b = player("refb2m@main.es"), c = player("refc2m@main.es");
        synchronized (d) { // the second button heads the finished games
            d.nuevaPartida(2, false, Datos.FINALIZADA, u, player("reft2m@main.es"));
        }
        seen();
        Phone phone = start();

        synchronized (d) {
            // Each game is added only after the screen has loaded, so it shows up only through the
            // refresh that follows.
            d.nuevaPartida(2, false, Datos.JUGANDO, u, a);
        }
        phone.tap("btnrefrescar");
        phone.waitSeconds(1);
        assertShows(phone, "txt_jug2_nombre: refa2m");

        synchronized (d) {
            d.nuevaPartida(2, false, Datos.JUGANDO, u, b);
        }
        // The second refresh button belongs to the finished-games section created above.
        phone.tap("btnrefrescar2");
        phone.waitSeconds(1);
        assertShows(phone, "txt_jug2_nombre: refb2m");

        synchronized (d) {
            d.nuevaPartida(2, false, Datos.JUGANDO, u, c);
        }
        // The pull-to-refresh on the scroll view loads the third game.
        phone.pull("pull_refresh_scrollview");
        phone.waitSeconds(1);
        assertShows(phone, "txt_jug2_nombre: refc2m");
    }

    @Test
    public void refreshesByItselfOnlyWhileNoGameIsInPlay() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("periodico@main.es");
        Datos.Usuario a = player("pera2m@main.es"), b = player("perb2m@main.es");
        synchronized (d) {
            // A refresh period of 1, checked with 2.5-second waits; finally puts back 30 for the
            // other tests.
            d.parametros.put("TIEMPO_REFRESCA_MESA", "1");
        }
        try {
            seen();
            Phone phone = start();

            synchronized (d) {
                d.nuevaPartida(2, false, Datos.JUGANDO, u, a);
            }
            // No game is in play yet, so the screen refreshes by itself and picks up the first
            // game.
            phone.waitSeconds(2.5);
            assertShows(phone, "mesasabiertas: Partidas en juego", "txt_jug2_nombre: pera2m");

            synchronized (d) {
                d.nuevaPartida(2, false, Datos.JUGANDO, u, b);
            }
            phone.waitSeconds(2.5);
            // Once a game is in play the screen stops refreshing itself, so the second game stays
            // out of sight.
            assertFalse(phone.screen().contains("perb2m"));
        } finally {
            synchronized (d) {
                d.parametros.put("TIEMPO_REFRESCA_MESA", "30");
            }
        }
    }

    // Job 3
    @Test
    public void deletesTheFinishedGamesAfterConfirming() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("borra@main.es");
        Datos.Usuario o = player("borr3m@main.es");
        Datos.Partida terminada;
        synchronized (d) {
            terminada = d.nuevaPartida(2, false, Datos.FINALIZADA, u, o);
        }
        seen();
        Phone phone = start();
        assertShows(phone, "Partidas terminadas", "txt_jug2_nombre: borr3m");

        // The delete button asks for confirmation before anything is removed.
        phone.tap("btnborrar");
        assertShows(phone, "Borrar partidas", "¿Quieres borrar de la lista tus partidas terminadas?");
        phone.tap("Aceptar");
        phone.waitSeconds(1);

        assertFalse(phone.screen().contains("Partidas terminadas"));
        assertFalse(phone.screen().contains("borr3m"));
        synchronized (d) {
            // The server marks u's seat as deleted instead of removing the game.
            assertTrue(terminada.jugador(u).borrada);
        }
    }

    // Job 4
    @Test
    public void theBottomButtonsAndEntriesOpenTheirScreens() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("botones@main.es");
        Datos.Usuario o = player("remite4m@main.es");
        synchronized (d) {
            // One message to u, which makes the mailbox badge read "1".
            d.nuevoMensaje(o, u, "tag_dar_coins");
        }
        seen();
        // VerTuto at 0 brings back the tutorial offer on this launch.
        conf().setVerTuto(0);
        Phone phone = start();

        assertShows(phone, "Tutorial", "¿Quieres aprender a jugar con el tutorial?"); // the offer, with 1500 points or fewer
        phone.tap("Aceptar");
        assertEquals(TutorialActivity.class, phone.top().getClass());
        phone.back();

        // Once the tutorial is closed, the main screen is on top again.
        MentirosoActivity main = (MentirosoActivity) phone.top();
        assertShows(phone, "txtbuzon: Buzón");
        // The badge must be both visible and showing the single message.
        assertTrue(main.badge.isShown());
        assertEquals("1", main.badge.getText().toString());

        opens(phone, "letracrearpartida", CrearPartidaActivity.class);
        opens(phone, "letraoffline", CrearPartidaOfflineActivity.class);
        opens(phone, "letraamigos", BuscarAmigosActivity.class);
        opens(phone, "letraranking", RankingActivity.class);
        opens(phone, "btnshop", TiendaActivity.class);
        opens(phone, "txtshop", TiendaActivity.class);
        opens(phone, "btnbuzon", MensajesActivity.class);
        opens(phone, "txttutorial", TutorialActivity.class);
    }

    // Job 5
    @Test
    public void theLeftMenuOpensItsEntriesAndTheRightOneTheFriendsAndChats() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("menus@main.es");
        Datos.Usuario amigo = player("amigo5m@main.es"), sugerido = player("jugo5m@main.es"), nuevo = player("nuevo5m@main.es");
        synchronized (d) {
            u.amigos.add(amigo.id);
            // The seat is deleted and the game is moved back 48 hours.
            Datos.Partida g = d.nuevaPartida(2, false, Datos.FINALIZADA, u, sugerido); // played together long ago: a suggestion
            g.asientos[0].borrada = true;
            g.ultimaActualizacion -= 48 * 3600 * 1000L;
        }
        seen();
        Phone phone = start();

        phone.tap("btnmenuizq");
        phone.tap("Perfil");
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        // The profile entry opens the statistics of the user's own id.
        assertEquals("" + u.id, phone.top().getIntent().getStringExtra("org.drademex.mentiroso.EstadisticasActivity.id"));
        phone.back();
        phone.pick("content_frame", 1); // "Tienda", also the name of the screen's own shop button
        assertEquals(TiendaActivity.class, phone.top().getClass());
        phone.back();
        opens(phone, "Ayuda", AyudaActivity.class);
        opens(phone, "Facebook", EligeFacebookActivity.class);
        // The three sharing entries start outside intents, which Phone.outside records in tap
        // order at indices 0, 1 and 2.
        phone.tap("Compartir");
        phone.tap("Twitter");
        phone.tap("Brisca 2");
        assertEquals(Intent.ACTION_CHOOSER, phone.outside.get(0).getAction());
        Intent shared = phone.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a text that ends with a space followed by the market URL.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + GlobalBean.getUrlHttpMarket()));
        assertEquals(GlobalBean.getUriTwitter(), phone.outside.get(1).getDataString());
        assertEquals(GlobalBean.getUriMarketBrisca(), phone.outside.get(2).getDataString());
        // Closes the left menu before opening the right one.
        phone.tap("btnmenuizq");

        phone.tap("btnmenuder");
        assertShows(phone, "row_title: Amigos", "row_title: amigo5m", "row_title: Sugeridos", "row_title: jugo5m");
        synchronized (d) {
            // A friend added on the server appears only after pulling the friends list.
            u.amigos.add(nuevo.id);
        }
        phone.pull("frag_ptr_list");
        phone.waitSeconds(1);
        assertShows(phone, "row_title: nuevo5m");

        // A chat line from the friend arrives by push: the unread badge, and a chat row above the friends.
        StandIn.request(StandInServer.URI_GAME_SERVLET, "ACTION", "20", "FROM", "" + amigo.id, "TO", "" + u.id, "MSJ", "hola",
                "PARTIDA", "", "token", amigo.token, "email", amigo.email);
        phone.waitSeconds(2.5);
        MentirosoActivity main = (MentirosoActivity) phone.top();
        // The chat badge counts one unread line.
        assertTrue(main.badgeChat.isShown());
        assertEquals("1", main.badgeChat.getText().toString());
        assertShows(phone, "row_title: Chats");
        phone.tap("amigo5m"); // the chat row comes first
        assertEquals(ChatActivity.class, phone.top().getClass());
        // The chat opens with the friend as idOponente.
        assertEquals("" + amigo.id, phone.top().getIntent().getStringExtra("idOponente"));
        phone.back();
        // A tap on the suggestion opens that player's statistics.
        phone.tap("jugo5m");
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        assertEquals("" + sugerido.id, phone.top().getIntent().getStringExtra("org.drademex.mentiroso.EstadisticasActivity.id"));
    }

    // Job 5: the left menu's title row view, reused as the list scrolls, shows an entry's icon and
    // size again.
    @Test
    public void theLeftMenusTitleRowViewServesAnEntryAgain() throws Exception {
        StandIn.loggedIn("titulo5m@main.es");
        seen();
        Phone phone = start();
        phone.tap("btnmenuizq");
        // Starts from the row whose title is "Otros juegos" and walks up to the row view and its
        // list.
        TextView titulo = (TextView) phone.find("Otros juegos");
        View fila = (View) titulo.getParent();
        ListView menu = (ListView) fila.getParent();
        // Asks the adapter for the next entry and passes the same row view in for reuse, as
        // happens when the list scrolls.
        menu.getAdapter().getView(menu.getPositionForView(fila) + 1, fila, menu);
        assertEquals("Brisca 2", titulo.getText().toString());
        // The reused row must show this entry's size and icon, not the title row's.
        assertEquals(phone.top().getResources().getDimension(R.dimen.texto18), titulo.getTextSize(), 0.01);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.row_icon).getVisibility());
    }

    // Job 6
    @Test
    public void showsWhatsNewTheMessageOfTheDayTheRechargeCountdownAndTheAdFreeOffer() throws Exception {
        StandIn.loggedIn("avisos@main.es");
        // k is the hour from 1 to 24; the server text uses this same pattern.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy k:m:s");
        long now = System.currentTimeMillis();
        synchronized (d) {
            // "from$to$text" with a window from one hour before now to one hour after.
            d.mensajeDelDia = f.format(new Date(now - 3600_000)) + "$" + f.format(new Date(now + 3600_000)) + "$Torneo esta noche";
        }
        try {
            seen();
            // A last seen version of "0.9" makes the what's new popup appear, expected here as
            // "Version: 1.0".
            conf().setNuevaVersion("0.9");
            Phone phone = start();

            // The message of the day comes first; the what's new popup follows once it is
            // accepted.
            assertShows(phone, "Atención!", "Torneo esta noche");
            phone.tap("Aceptar");
            assertShows(phone, "location_name: Version: 1.0", "location_description: Novedades");
            phone.tap("hide_popup_button");
            assertFalse(phone.screen().contains("location_name"));

            // The countdown reads like "+10 coins - 4:59", minutes then two-digit seconds.
            assertTrue(phone.screen(), phone.screen().matches("(?s).*tiemposumacoins: \\+10 coins - \\d+:\\d\\d.*"));
            assertTrue(phone.find("imgclock").isShown());

            phone.tap("Descubre otros juegos");
            // The ad-free offer opens the server's MARKET_URL_NO_ADS.
            assertEquals(d.parametros.get("MARKET_URL_NO_ADS"), phone.outside.get(0).getDataString());
        } finally {
            synchronized (d) {
                d.mensajeDelDia = null;
            }
        }
    }

    @Test
    public void theMessageOfTheDayWaitsForItsDatesAndShowsOnceLikeWhatsNew() throws Exception {
        StandIn.loggedIn("mensaje@main.es");
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy k:m:s");
        // The window opens five seconds after now.
        long desde = System.currentTimeMillis() + 5000;
        synchronized (d) {
            d.mensajeDelDia = f.format(new Date(desde)) + "$" + f.format(new Date(desde + 3600_000)) + "$Llega la version 2";
        }
        try {
            seen();
            conf().setNuevaVersion("0.9");
            Phone phone = start();
            // Before its start the message is hidden and only what's new shows.
            assertFalse(phone.screen().contains("Llega la version 2"));
            assertShows(phone, "location_name: Version: 1.0");

            while (System.currentTimeMillis() < desde + 1000) phone.waitSeconds(0.5);
            // Relaunches once the window has opened.
            phone = start();
            assertShows(phone, "Atención!", "Llega la version 2");
            phone.tap("Aceptar");
            // What's new does not show again, because the earlier launch already showed it.
            assertFalse(phone.screen().contains("location_name"));

            phone = start();
            // A third launch does not repeat the message either.
            assertFalse(phone.screen().contains("Llega la version 2"));
        } finally {
            synchronized (d) {
                d.mensajeDelDia = null;
            }
        }
    }

    @Test
    public void theRechargeCountdownGoesOnAfterARefreshAndStopsAtTheLimit() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("recarga@main.es");
        synchronized (d) {
            // Half a recharge below the limit: with a limit of 100 and a recharge of 10, that
            // gives 95 coins. One recharge then lifts the coins past the limit.
            u.coins = d.limiteRecarga - d.coinsRecarga / 2;
        }
        seen();
        Phone phone = start();
        View clock = phone.find("tiemposumacoins");

        phone.tap("btnrefrescar");
        phone.waitSeconds(1.5);
        // A refresh must not stop the countdown while the coins are under the limit.
        assertTrue(clock.isShown());

        synchronized (d) { // the server's recharge tick, which reaches the phone by push
            d.recarga();
        }
        phone.waitSeconds(2.5);
        // After one recharge the coins stand above the limit and the clock hides.
        assertShows(phone, "coinusuario: Coins: " + (d.limiteRecarga - d.coinsRecarga / 2 + d.coinsRecarga));
        assertFalse(clock.isShown());
    }

    @Test
    public void asksToCompleteTheProfileThenToRateThenToUpdate() throws Exception {
        StandIn.loggedIn("perfil@main.es");
        seen();
        // Evaluado at 0 brings the complete-profile prompt.
        conf().setEvaluado(0);
        Phone phone = start();
        assertShows(phone, "Completa tu perfil");
        phone.tap("Aceptar");
        assertEquals(UpdateUserActivity.class, phone.top().getClass());

        // One above the server's EVALUA brings the rating prompt.
        conf().setEvaluado(Integer.parseInt(d.parametros.get("EVALUA")) + 1);
        phone = start();
        assertShows(phone, "¿Qué te parece Mentiroso?");
        phone.tap("Me gusta");
        assertEquals(d.parametros.get("MARKET_URL_INTERNA"), phone.outside.get(0).getDataString());

        synchronized (d) {
            // A server version above the app's brings the update prompt; finally clears it.
            d.versionApp = "2.0";
        }
        try {
            phone = start();
            assertShows(phone, "Hay una nueva versión de Mentiroso. ¿Quieres actualizar ahora?");
            phone.tap("Sí");
            assertEquals(d.parametros.get("MARKET_URL_INTERNA"), phone.outside.get(0).getDataString());
            phone = start();
            // Once answered, the update prompt does not come back on the next launch.
            assertNull(phone.dialog());
        } finally {
            synchronized (d) {
                d.versionApp = null;
            }
        }
    }

    @Test
    public void aDuplicateUserOrABannedDeviceClosesTheApp() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("duplicado@main.es");
        synchronized (d) {
            u.androidId = "otro-movil"; // the account's last login came from another phone
        }
        seen();
        Phone phone = start();
        // The server answers the start with a duplicate-user notice; accepting closes every
        // screen.
        assertShows(phone, "Usuario duplicado");
        phone.tap("Aceptar");
        assertNull(phone.top());

        StandIn.loggedIn("vetado@main.es");
        // Gives this device the ANDROID_ID the server lists as blocked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "movil-vetado");
        synchronized (d) {
            d.dispositivosBloqueados.add("movil-vetado");
        }
        phone = start();
        assertShows(phone, "Acceso prohibido");
        // Back does not close the block notice; only Aceptar does, and it shuts the app.
        phone.back();
        assertShows(phone, "Acceso prohibido");
        phone.tap("Aceptar");
        assertNull(phone.top());
    }
}
