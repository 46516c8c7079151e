package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLoginActivityTest {

    @Test
    public void firstStartOpensLoginAndGuestLoginRestartsIntoTheMainScreen() {
        StandIn.server();
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2); // the splash
        assertEquals(MenuLoginActivity.class, phone.top().getClass());

        phone.tap("txtlogin");
        phone.waitSeconds(3);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertTrue(new ConfiguracionManager(phone.top()).getLogado());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("nomusuario: guest"));
        assertTrue(screen, screen.contains("Puntos: 1000"));
        assertTrue(screen, screen.contains("Coins: 50"));
    }
}
