/*
 * Checks the shop against the server data from StandIn.datos(): the list with prices, owned marks
 * and balance; a purchase; and three refusals that charge nothing. Each test sets the user's coins
 * and owned add-ons under the data's lock before opening the screens, so the phone loads those
 * values. It then compares the screen text, the toasts and the server data. mainScreen is public
 * and also serves other test classes.
 */
package org.drademex.mentiroso.tienda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

/** The shop (TiendaActivity) from the main screen, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TiendaActivityTest {

    /**
     * The data is shared with the app's requests, so every read and write below holds its lock.
     */
    private final Datos d = StandIn.datos();

    /** The main screen from the launcher with the saved login, the splash and the once-only prompts behind. */
    public static Phone mainScreen() throws Exception {
        // Both fields are static and outlive a test, so they are reset before each start.
        GlobalBean.setTiempoRefrescaMesas(0);
        GCMIntentService.tablero_activity = null;
        return MainScreen.start();
    }

    private static Phone shop() throws Exception {
        Phone phone = mainScreen();
        phone.tap("btnshop");
        assertEquals(TiendaActivity.class, phone.top().getClass());
        return phone;
    }

    private static void assertShows(Phone phone, String... texts) {
        String screen = phone.screen();
        for (String t : texts) assertTrue(t + " in " + screen, screen.contains(t));
    }

    // Job 1
    @Test
    public void showsTheAddOnsWithTheirPricesTheOwnedOnesAndTheBalance() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("escaparate@tienda.es");
        synchronized (d) {
            u.coins = 350;
            u.comprados.add("bil_robot");
        }
        Phone phone = shop();

        assertShows(phone, "tienda_usu_saldo: 350",
                "title: Quitar publicidad\n  artist: Juega sin anuncios.\n  puntos: 300",
                "title: Robot\n  artist: Un robot te acompaña en el tablero de tus partidas online.\n"
                        + "  adquirido: Ya adquirido\n  puntos: 200",
                "title: Partida offline\n  artist: Juega contra el móvil sin conexión.\n  puntos: 0");
        // Counts the owned marks: split leaves one more piece than there are matches, and only
        // Robot is owned here.
        assertEquals(1, phone.screen().split("adquirido: ").length - 1);
    }

    // Job 2
    @Test
    public void buyingAnAddOnTakesItsPriceMarksItOwnedAndTheAdsGo() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("compra@tienda.es");
        synchronized (d) {
            u.coins = 400;
        }
        Phone phone = mainScreen();
        // The ad strip shows before the purchase and is hidden after it.
        assertTrue(phone.top().findViewById(R.id.internLayout2).isShown()); // the ads
        phone.tap("btnshop");

        phone.tap("Quitar publicidad");
        assertShows(phone, "¿Quieres quitar la publicidad por 300 coins?");
        phone.tap("Aceptar");
        // Gives the purchase request time to return before the screen is checked.
        phone.waitSeconds(2);

        assertShows(phone, "tienda_usu_saldo: 100", "title: Quitar publicidad\n  artist: Juega sin anuncios.\n  adquirido: Ya adquirido");
        assertTrue(ShadowToast.showedToast("Adquirido"));
        synchronized (d) {
            assertEquals(100, u.coins);
            assertTrue(u.comprados.contains("bil_publi"));
        }
        phone.back();
        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertFalse(phone.top().findViewById(R.id.internLayout2).isShown());
    }

    @Test
    public void tooFewCoinsAnOwnedAddOnOrTheServersRefusalChargeNothing() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("rechazo@tienda.es");
        synchronized (d) {
            u.coins = 250;
            u.comprados.add("bil_foto");
        }
        Phone phone = shop();

        // 250 coins is below the price of 300, so the refusal comes before any confirmation.
        phone.tap("Quitar publicidad"); // 300 coins
        assertShows(phone, "alertTitle: Saldo insuficiente", "No tienes coins suficientes para comprar este complemento.");
        phone.tap("Aceptar");

        // 100 coins is within the balance, so this refusal appears only after the confirmation and
        // the wait.
        phone.tap("Foto de perfil"); // 100 coins, already owned
        phone.tap("Aceptar");
        phone.waitSeconds(2);
        assertShows(phone, "alertTitle: Ya adquirido", "Ya tienes este complemento.");
        phone.tap("Aceptar");

        // The server's 150 is below the Robot's 200 while the phone still shows 250, so only the
        // server refuses, and its reply text appears in the toast.
        synchronized (d) { // coins spent elsewhere since the shop loaded: the server has fewer than the phone
            u.coins = 150;
        }
        phone.tap("Robot"); // 200 coins
        phone.tap("Aceptar");
        phone.waitSeconds(2);
        assertTrue(ShadowToast.showedToast("Error AdquiridoKO|Saldo insuficiente|bil_robot"));

        // After the refusal, the phone's balance and its owned marks keep their earlier values.
        assertShows(phone, "tienda_usu_saldo: 250");
        assertEquals(250, GlobalBean.getUsuario().getBilling().getCoins());
        assertEquals(1, phone.screen().split("adquirido: ").length - 1);
        synchronized (d) {
            assertEquals(150, u.coins);
            assertFalse(u.comprados.contains("bil_robot"));
        }
    }
}
