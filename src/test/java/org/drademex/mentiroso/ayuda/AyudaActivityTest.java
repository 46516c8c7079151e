/*
 * Drives the help screen reached from the left menu, after StandIn.loggedIn saves a user and
 * MainScreen starts the app. One test follows the three page links out of the app, checks the help
 * tips that appear when the main screen comes back, and checks that turning tips off in the
 * settings stops new ones. The other sends a suggestion and checks the mail intent and the toast
 * shown once the mail app returns. help() sets phone in each test, and stop() hands it to
 * MainScreen.stop.
 */
package org.drademex.mentiroso.ayuda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Help (AyudaActivity, from the left menu): its pages, the help tips, and the suggestions by e-mail (SugessActivity). */
@RunWith(RobolectricTestRunner.class)
public class AyudaActivityTest {

    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
    }

    /**
     * Must come first in each test: the login is saved before MainScreen.start so the app opens
     * logged in, and the help screen is then reached by taps, failing early if it did not open.
     */
    private void help(String email) throws Exception {
        StandIn.loggedIn(email);
        phone = MainScreen.start();
        phone.tap("btnmenuizq");
        phone.tap("Ayuda");
        assertEquals(AyudaActivity.class, phone.top().getClass());
    }

    /** The texts of the help tips shown so far (toasts of a picture and a text). */
    private static List<String> tips() {
        List<String> l = new ArrayList<String>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts whose view is a group of at least two children count, and only when the
            // second child is a TextView; plain text toasts are skipped.
            if (t.getView() instanceof ViewGroup && ((ViewGroup) t.getView()).getChildCount() > 1) {
                View v = ((ViewGroup) t.getView()).getChildAt(1);
                if (v instanceof TextView) l.add(((TextView) v).getText().toString());
            }
        }
        return l;
    }

    // Job 3
    @Test
    public void pagesInTheLanguageOfTheAppAndTipsWhileTheSettingAllowsThem() throws Exception {
        help("ayuda1@cuenta.es");
        phone.tap("txtinstrucciones");
        phone.tap("letraterminos");
        phone.tap("txtpoliticas");
        String l = GlobalBean.getLocale();
        // Each link is expected to leave the app with a URL made of the server base, the page name
        // and the locale code, e.g. instrucciones_ plus the code plus .html; outside holds them in
        // the order they were tapped.
        assertEquals(GlobalBean.getServidor() + "instrucciones_" + l + ".html", phone.outside.get(0).getDataString());
        assertEquals(GlobalBean.getServidor() + "terminosdeuso_" + l + ".html", phone.outside.get(1).getDataString());
        assertEquals(GlobalBean.getServidor() + "politicaprivacidad_" + l + ".html", phone.outside.get(2).getDataString());

        phone.back();
        phone.waitSeconds(4); // a tip comes 3 seconds after the main screen is back
        Activity main = phone.top();
        // The list holds every tip toast shown so far; at least one must exist, and each must be
        // one of the three main-screen tips.
        List<String> tips = tips();
        assertTrue(tips.toString(), tips.size() > 0);
        for (String tip : tips) {
            assertTrue(tip, tip.equals(main.getString(R.string.hm_asa_0)) || tip.equals(main.getString(R.string.hm_asa_1))
                    || tip.equals(main.getString(R.string.hm_asa_2)));
        }

        phone.tap("Ayuda"); // the left menu is still open
        phone.tap("txtconfiguracion");
        // With the tips turned off here, coming back to the main screen must add no tip, which the
        // final comparison with the earlier list checks.
        phone.tap("Consejos de ayuda");
        phone.back();
        phone.back();
        phone.waitSeconds(4);
        assertEquals(MentirosoActivity.class, phone.top().getClass());
        assertEquals(tips, tips());
    }

    // Job 3
    @Test
    public void aSuggestionGoesToTheMailAppWithTheChosenSubject() throws Exception {
        help("ayuda2@cuenta.es");
        phone.tap("txtsugerencias");
        assertEquals(SugessActivity.class, phone.top().getClass());
        // Item 1 of the subject list is expected to give the subject "Error" followed by the app
        // version.
        phone.pick("sugess_subject_spinner", 1);
        phone.type("sugess_content_text", "No veo mis partidas");
        phone.tap("sugess_send_button");

        Intent mail = phone.outside.get(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"sugerencias@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Error " + GlobalBean.getVersion(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("No veo mis partidas", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // the mail app comes back (canceled, as many do after sending)
        shadowOf(phone.top()).receiveResult(shadowOf(phone.top()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(phone.top().getString(R.string.text_message_ok)));
    }
}
