/*
 * Tests the offline game setup. From the main screen it chooses three players and a rule, then
 * checks the TableroOfflineActivity that opens, the deal, and that the game's uuid was recorded
 * for the user on the server. After that, play passes to TableroOfflineActivityTest.turnoHumano.
 * The second test opens a board through TableroOfflineActivityTest.empieza and checks that going
 * back lands on the main screen, not on the setup screen.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.tablerooffline.PartidaOffline;
import org.drademex.mentiroso.tablerooffline.TableroOfflineActivity;
import org.drademex.mentiroso.tablerooffline.TableroOfflineActivityTest;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class CrearPartidaOfflineActivityTest {

    @Test
    public void threePlayersAndARuleStartABoardDealtAmongThreeSeatsAndRegisteredOnTheServer() {
        Datos.Usuario u = StandIn.loggedIn("offline.crea@x.es");
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);

        phone.tap("letraoffline");
        assertEquals(CrearPartidaOfflineActivity.class, phone.top().getClass());
        phone.pick("game_level_spinner", 0); // 3 players
        phone.pick("game_regla_spinner", 0);
        phone.tap("game_letra_crearpartida");

        TableroOfflineActivity a = (TableroOfflineActivity) phone.top();
        assertEquals("NA", a.getIntent().getStringExtra(TableroOfflineActivity.KEY_ASISTIR));
        Partida p = a.getTableroview().partida;
        assertEquals(3, p.getNUM_JUG());
        // Forty cards over three seats give 13 each, with one left over for the seat that starts.
        // With turn 1, for example, the sizes are 13, 14, 13.
        for (int j = 0; j < 3; j++) { // the seat that starts takes the 40th card
            assertEquals(j == p.getTurno() ? 14 : 13, p.cartas_mesa[j].size());
        }
        // The server learns of the game after the board opens, hence the wait before reading the
        // user's list under the store's lock.
        phone.waitSeconds(1);
        synchronized (StandIn.datos()) {
            assertTrue(u.partidasOfflineAbiertas.contains(p.getUuid()));
        }
        TableroOfflineActivityTest.turnoHumano(phone, (PartidaOffline) p);
    }

    @Test
    public void leavingTheBoardClosesTheSetupToo() {
        Phone phone = new Phone();
        assertEquals(TableroOfflineActivity.class, TableroOfflineActivityTest.empieza(phone, StandIn.loggedIn("offline.sale@x.es"), 0).getClass());
        // Back from the board must skip the setup screen, which has been closed.
        phone.back();
        assertEquals(MentirosoActivity.class, phone.top().getClass());
    }
}
