package org.drademex.mentiroso;

import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.robolectric.RuntimeEnvironment;

/**
 * The app from its launcher with the login StandIn.loggedIn saved, the once-only prompts (what's
 * new, tutorial offer, complete profile) already seen, once the splash is gone.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static Phone start() throws Exception {
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        // The version saved as already seen is the installed one, so the what's-new prompt stays
        // closed.
        conf.setNuevaVersion(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        // SplashActivity's statics are reset, so a start does not carry an earlier start's state.
        SplashActivity.veces = 10000;
        SplashActivity.result = 0;
        SplashActivity.refrescado = false;
        SplashActivity.parametros = false;
        MentirosoActivity.fromMenuLogin = false;
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        return phone;
    }

    /** Stops the main screen's own threads (the tables' refresh, the recharge clock) and takes the screens down. */
    public static void stop(Phone phone) {
        MentirosoActivity main = GlobalBean.activity;
        // These threads outlive the screen and would otherwise keep using the server during the
        // next test.
        if (main != null && main.actMesas != null) main.actMesas.setRunning(false);
        if (main != null && main.rec != null) main.rec.setRunning(false);
        if (phone != null) phone.closeAll();
    }
}
