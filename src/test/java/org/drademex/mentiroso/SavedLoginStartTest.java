/*
 * Checks that a login saved on the phone by StandIn.loggedIn takes a fresh start through the
 * splash to the main screen, showing that user's name, points and coins.
 */
package org.drademex.mentiroso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedLoginStartTest {

    private final Phone phone = new Phone();

    @After
    public void close() {
        // Closes what the test opened, so no activity is left over for the next test.
        phone.closeAll();
    }

    /** The splash's state as a new process has it. */
    static void freshSplash() {
        SplashActivity.veces = 10000;
        SplashActivity.result = 0;
        SplashActivity.refrescado = false;
        SplashActivity.parametros = false;
    }

    @Test
    public void startAgainWithTheSavedLogin() {
        StandIn.loggedIn("rosa.inicio@correo.es");
        // The splash keeps these values in static fields, so a value left by an earlier test could
        // change how it behaves; they are reset before the start.
        freshSplash();

        phone.start(MentirosoActivity.class);
        assertEquals(SplashActivity.class, phone.top().getClass());
        phone.waitSeconds(4);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertTrue(SplashActivity.parametros);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("nomusuario: rosa.inicio"));
        assertTrue(screen, screen.contains("Puntos: 1000"));
        assertTrue(screen, screen.contains("Coins: 50"));
    }
}
