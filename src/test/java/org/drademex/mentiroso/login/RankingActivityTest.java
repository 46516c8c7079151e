package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    /**
     * A logged-in player of Cusco, Peru, 13th of the 25 Peruvians (the others rk1..rk24 of the same e-mail, rk1
     * the best; the even ones of Cusco), 7th of the 13 of Cusco, with rk1 as his only friend.
     */
    private static void peruano(String email) {
        // Points are 90000 - 100 * i, so rk1 has 89900 and rk24 has 87600. The player's 88750
        // falls between rk12 (88800) and rk13 (88700), making them 13th of 25. In Cusco (the even
        // i plus the player) six players rank higher, rk2 to rk12, giving 7th of 13.
        Datos.Usuario yo = StandIn.loggedIn(email);
        synchronized (StandIn.datos()) {
            for (int i = 1; i <= 24; i++) {
                Datos.Usuario o = StandIn.datos().nuevoUsuario("rk" + i + "." + email);
                o.codPais = "PE";
                o.ciudad = i % 2 == 0 ? "Cusco" : "Lima";
                o.puntos = 90000 - i * 100;
                if (i == 1) {
                    yo.amigos.add(o.id);
                }
            }
            yo.codPais = "PE";
            yo.ciudad = "Cusco";
            yo.puntos = 90000 - 1250;
        }
        // Saved after the data above is set, so the login the app reads already carries the
        // country, city and points.
        new ConfiguracionManager(RuntimeEnvironment.getApplication()).setDatosLogin(yo.datosLogin());
    }

    private static Phone ranking() {
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        phone.tap("letraranking");
        phone.waitSeconds(1);
        assertEquals(RankingActivity.class, phone.top().getClass());
        return phone;
    }

    /**
     * Asserts each text appears in the screen dump; the failure message includes the whole dump.
     */
    private static void muestra(Phone phone, String... textos) {
        String s = phone.screen();
        for (String t : textos) {
            assertTrue(t + " in " + s, s.contains(t));
        }
    }

    @Test
    public void eachRankingPagesAndShowsTheOwnPositionAndARowOpensThatProfile() {
        peruano("rk.yo@x.es");
        Phone phone = ranking();
        muestra(phone, "ranking_mypos: Mi posición: ", "viewflowindic: 1 / ");

        phone.tap("ranking_bt_top_local");
        phone.waitSeconds(1);
        // The page starts at rows 1, 11 and 21, which means ten rows a page, so 25 players make 3
        // pages.
        muestra(phone, "ranking_mypos: Mi posición: 13", "viewflowindic: 1 / 3", "ranking_pos: 1\n  buscar_username: rk1.rk.yo");
        // The own-position button jumps to the page holding position 13, which is page 2.
        phone.tap("ranking_bt_propio");
        phone.waitSeconds(1);
        muestra(phone, "viewflowindic: 2 / 3", "ranking_pos: 11\n  buscar_username: rk11.rk.yo");
        phone.swipe("viewflow", true);
        // Position 21 is rk20, not rk21, because the player takes position 13 and pushes rk13
        // onwards down by one.
        muestra(phone, "viewflowindic: 3 / 3", "ranking_pos: 21\n  buscar_username: rk20.rk.yo");
        phone.swipe("viewflow", false);
        phone.swipe("viewflow", false);
        muestra(phone, "viewflowindic: 1 / 3");
        phone.tap("ranking_bt_fin");
        phone.waitSeconds(1);
        muestra(phone, "viewflowindic: 3 / 3");
        phone.tap("ranking_bt_inicio");
        phone.waitSeconds(1);
        muestra(phone, "viewflowindic: 1 / 3");

        phone.tap("ranking_bt_top_provincia");
        phone.waitSeconds(1);
        // The 13 players of Cusco fill 2 pages, and rk2 is the best of them.
        muestra(phone, "ranking_mypos: Mi posición: 7", "viewflowindic: 1 / 2", "buscar_username: rk2.rk.yo");
        phone.tap("ranking_bt_top_offline");
        phone.waitSeconds(1);
        // The player has no offline games, so the offline ranking gives position 0.
        muestra(phone, "ranking_mypos: Mi posición: 0");
        phone.tap("ranking_bt_top_facebook_friends");
        phone.waitSeconds(1);
        // Only rk1 and the player are in the friends ranking, on one page, and rk1's higher points
        // put the player second.
        muestra(phone, "ranking_mypos: Mi posición: 2", "viewflowindic: 1 / 1");

        phone.tap("rk1.rk.yo");
        phone.waitSeconds(1);
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        // rk1 has odd i, so its city is Lima, and its points are 90000 - 100.
        muestra(phone, "buscar_username: rk1.rk.yo", "buscar_puntos: Puntos: 89900", "buscar_ubicacion: Lima");
        ImageView bandera = (ImageView) phone.find("buscar_imagenflag");
        // The flag is checked through the resource id its drawable was made from.
        assertEquals(R.drawable.flag_pe, shadowOf(bandera.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPlayerOutOfTheRankingStillPagesThroughIt() {
        synchronized (StandIn.datos()) {
            // Eleven offline players with falling offline points, off1 the best: one more than a
            // page, so row 11 opens page 2.
            for (int i = 1; i <= 11; i++) {
                Datos.Usuario o = StandIn.datos().nuevoUsuario("off" + i + ".rk@x.es");
                o.partidasOffline.add(System.currentTimeMillis());
                o.puntosPartidasOffline.add(10);
                o.puntosOffline = 95000 - i;
            }
        }
        // This user has no offline games, so the list is paged without an own row in it.
        StandIn.loggedIn("rk.sinoffline@x.es");
        Phone phone = ranking();
        phone.tap("ranking_bt_top_offline");
        phone.waitSeconds(1);
        muestra(phone, "ranking_mypos: Mi posición: 0", "ranking_pos: 1\n  buscar_username: off1.rk");

        phone.swipe("viewflow", true);
        muestra(phone, "viewflowindic: 2 / ", "ranking_pos: 11\n");
    }
}
