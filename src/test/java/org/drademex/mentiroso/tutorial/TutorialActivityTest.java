/*
 * Walks the tutorial opened from the main screen: the first page, sixteen forward taps to page 17
 * of 17, one page back, then the back key to the main screen. At each stop it checks the footer, a
 * page string from resources, and which arrows can be found. shown turns the
 * IllegalArgumentException from find into false. The phone is kept in a field so that stop can
 * close it after each test.
 */
package org.drademex.mentiroso.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tutorial (TutorialActivity, from the main screen): its pages, forward and back, and its end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
    }

    /**
     * Relies on find throwing IllegalArgumentException when no view has that name.
     */
    private boolean shown(String name) {
        try {
            phone.find(name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // Job 3
    @Test
    public void goesThroughItsPagesToTheLastAndBack() throws Exception {
        StandIn.loggedIn("tutorial1@cuenta.es");
        phone = MainScreen.start();
        phone.tap("btntutorial");
        assertEquals(TutorialActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("txt_pie: 1/17") && screen.contains(phone.top().getString(R.string.tuto1_tit)));
        assertTrue(shown("img_tutorial_delante") && !shown("img_tutorial_atras"));

        // Sixteen taps go from page 1 to page 17.
        for (int i = 0; i < 16; i++) phone.tap("img_tutorial_delante");
        screen = phone.screen();
        assertTrue(screen, screen.contains("txt_pie: 17/17") && screen.contains(phone.top().getString(R.string.tuto17_det)));
        // On the last page the forward arrow can no longer be found.
        assertTrue(!shown("img_tutorial_delante") && shown("img_tutorial_atras")); // the end: no page further

        phone.tap("img_tutorial_atras");
        screen = phone.screen();
        assertTrue(screen, screen.contains("txt_pie: 16/17") && screen.contains(phone.top().getString(R.string.tuto16_tit)));
        phone.back();
        assertEquals(MentirosoActivity.class, phone.top().getClass());
    }
}
