package org.drademex.mentiroso.util.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.login.RankingActivity;
import org.drademex.mentiroso.tienda.TiendaActivityTest;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

/** The coins of the recharge and of a rewarded video, and the ads of the screens (AdManager), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Every read or change of d below is made under its lock, since the server answers from this
     * same data.
     */
    private final Datos d = StandIn.datos();

    private static void assertShows(Phone phone, String... texts) {
        // The whole screen text goes into the failure message, so a missing text shows what was
        // there instead.
        String screen = phone.screen();
        for (String t : texts) assertTrue(t + " in " + screen, screen.contains(t));
    }

    /** The banners (ad views) the app put into the screen's ad strip. */
    private static int banners(Phone phone, Class<?> tipo) {
        // Only direct children of the strip are counted. isInstance also counts subclasses of the
        // class given.
        ViewGroup strip = (ViewGroup) phone.top().findViewById(R.id.internLayout2);
        int n = 0;
        for (int i = 0; i < strip.getChildCount(); i++) if (tipo.isInstance(strip.getChildAt(i))) n++;
        return n;
    }

    /** The ranking, which asks for an interstitial by its odds; the number of interstitials asked for meanwhile. */
    private static int interstitialsOfTheRanking(Phone phone) {
        // A difference of the counter, so interstitials asked for by earlier tests or screens
        // don't count.
        int antes = InterstitialAd.pedidos;
        phone.tap("letraranking");
        // Half a second for the ranking to come up and ask before the counter is read again.
        phone.waitSeconds(0.5);
        assertEquals(RankingActivity.class, phone.top().getClass());
        // Back to the main screen, so a second call starts from the same place.
        phone.back();
        return InterstitialAd.pedidos - antes;
    }

    // Job 3
    @Test
    public void theRechargeCountdownRunsAndAWatchedVideoCreditsItsCoins() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("video@anuncios.es"); // 50 coins: under the recharge limit and under 200
        // With odds this high no video comes while the countdown text is checked. The value 1
        // below gives one each time.
        GlobalBean.setProbVideo(1000000000); // the server's odds (PROB_VIDEO) as the screen comes up
        try {
            Phone phone = TiendaActivityTest.mainScreen();
            // (?s) lets .* cross the lines of the screen text. The time is minutes and two-digit
            // seconds, e.g. "+10 coins - 4:59".
            assertTrue(phone.screen(), phone.screen().matches("(?s).*tiemposumacoins: \\+10 coins - \\d+:\\d\\d.*"));

            GlobalBean.setProbVideo(1); // a video each time
            // Regaining the focus is what makes the screen try its video again, now with odds 1.
            phone.top().onWindowFocusChanged(true); // the screen has the focus back (a dialog or a screen over it gone)
            phone.waitSeconds(2);

            assertTrue(ShadowToast.showedToast("OK 1")); // the stand-in's video rewards 1 coin
            assertShows(phone, "coinusuario: Coins: 51");
            synchronized (d) {
                assertEquals(51, u.coins);
            }
        } finally {
            // Restored even on failure, so no later test gets a video it did not expect.
            GlobalBean.setProbVideo(1000000000);
        }
    }

    // Job 4
    @Test
    public void theScreensAskForTheirAdsUntilTheAdsAreBought() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("anuncios@anuncios.es");
        Phone phone = TiendaActivityTest.mainScreen();
        assertTrue(phone.find("internLayout2").isShown());
        assertTrue(banners(phone, AdView.class) > 0);
        assertEquals(1, interstitialsOfTheRanking(phone));

        synchronized (d) {
            u.comprados.add("bil_publi");
        }
        // A new main screen, so the ads are decided again with the bought item in place.
        phone = TiendaActivityTest.mainScreen();
        assertFalse(phone.top().findViewById(R.id.internLayout2).isShown());
        assertEquals(0, interstitialsOfTheRanking(phone));
    }

    @Test
    public void theOddsCanSkipTheAdsAndTheAudienceNetworkTypeGetsItsBanner() throws Exception {
        StandIn.loggedIn("suerte@anuncios.es");
        synchronized (d) {
            // Odds this high skip both the banner and the ranking's interstitial.
            d.parametros.put("PROB_PUBLI_PPAL", "1000000000");
            d.parametros.put("PROB_PUBLI_RANK", "1000000000");
        }
        try {
            Phone phone = TiendaActivityTest.mainScreen();
            assertEquals(0, banners(phone, AdView.class));
            assertEquals(0, interstitialsOfTheRanking(phone));

            synchronized (d) {
                d.parametros.put("PROB_PUBLI_PPAL", "1");
                d.parametros.put("TIPO_PUBLI", "FACEBOOK");
            }
            phone = TiendaActivityTest.mainScreen();
            assertTrue(banners(phone, com.facebook.ads.AdView.class) > 0);
        } finally {
            synchronized (d) {
                // The server data outlives this test, so the usual odds and ad type go back even
                // on failure.
                d.parametros.put("PROB_PUBLI_PPAL", "1");
                d.parametros.put("PROB_PUBLI_RANK", "1");
                d.parametros.put("TIPO_PUBLI", "ADMOB");
            }
            // The app's own ad type is reset too, not only the server's.
            GlobalBean.setTipoPubli("ADMOB");
        }
    }
}
