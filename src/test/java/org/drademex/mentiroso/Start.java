package org.drademex.mentiroso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server, then the launcher activity under Robolectric, driven by typed lines.
 * Not a test (surefire doesn't pick it up); README says how to run it.
 *
 *   tap NAME            a shown view by id name or by its text (screen, dialog, sliding menu)
 *   type NAME TEXT      text into a field by id name
 *   pick [NAME] N       item N of a list or spinner (the first shown one without NAME)
 *   pull NAME           pull a view down from its top (pull-to-refresh)
 *   swipe NAME [back]   slide a pager to its next page (back: the previous one)
 *   touch X Y           touch the screen at a point, in the pixels of the step's PNG (the boards)
 *   drag X1 Y1 X2 Y2    drag a finger from one point to another (a card to the pile)
 *   back | wait N | quit
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The server is started before JUnit runs. A BindException means the port is already taken,
     * which is read as another running instance already serving.
     */
    public static void main(String[] args) throws Exception {
        try {
            server.StandInServer.start(java.net.URI.create(System.getProperty("mentiroso.server", "http://127.0.0.1:8180/")).getPort(),
                    Integer.getInteger("mentiroso.socket.port", 8181));
        } catch (java.net.BindException e) {
            System.out.println("(a second phone: the stand-in server of the first one is used)");
        }
        // Running through JUnit gives run() the Robolectric environment and the config above. The
        // exit status is 0 only if it passed.
        org.junit.runner.Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        // Step screenshots are written here, to "target/screens" unless the "screens" property is
        // set.
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        // The native graphics set up their JNI class references at the first call that needs them, unsafely when two
        // threads come at once (the shop's picture loaders did: "JniConstants: Class not found", an abort); done here first.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // What a phone gives: its own Android id, and the Google accounts given as a setting (comma-separated).
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                System.getProperty("android.id", Long.toHexString(new java.util.Random().nextLong())));
        // An empty setting splits into one empty string, which the check below skips.
        for (String email : System.getProperty("google.accounts", "").split(",")) {
            if (!email.trim().isEmpty()) {
                org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(app))
                        .addAccount(new android.accounts.Account(email.trim(), "com.google"));
            }
        }
        phone.start(MentirosoActivity.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The lines are read aside: while none is typed the phone runs on, as a phone does (moves of the other phones arrive).
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // Any end of input or read error still queues "quit", so the loop below always ends.
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (java.io.IOException e) {
                System.out.println("! " + e);
            }
            lines.add("quit");
        });
        // A daemon thread, so a readLine still blocked when the loop ends does not keep the JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        int step = 0;
        // The first pass only waits, so the first screenshot shows the launched screen.
        String line = "wait 2";
        do {
            // The limit keeps spaces in the last field. "type nombre Juan Pérez" gives [type,
            // nombre, Juan Pérez], and drag needs its four numbers as fields 1 to 4.
            String[] w = line.trim().split("\\s+", line.trim().startsWith("drag") ? 5 : 3);
            try {
                switch (w[0]) {
                    // The whole rest of the line is the name, so texts with spaces work, such as
                    // "Consejos de ayuda".
                    case "tap": phone.tap(line.trim().substring(4).trim()); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    // "pick 2" has two fields, so the name is null and the index is read from the
                    // last field.
                    case "pick": phone.pick(w.length > 2 ? w[1] : null, Integer.parseInt(w[w.length - 1])); break;
                    case "pull": phone.pull(w[1]); break;
                    // The pager moves forward unless the third field is exactly "back".
                    case "swipe": phone.swipe(w[1], !(w.length > 2 && w[2].equals("back"))); break;
                    case "touch": phone.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                    case "drag": phone.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                    case "back": phone.back(); break;
                    case "wait": phone.waitSeconds(Double.parseDouble(w[1])); break;
                    // An empty line does nothing but print the screen again.
                    case "": break;
                    default: System.out.println("? tap NAME | type NAME TEXT | pick [NAME] N | pull NAME | swipe NAME [back] | touch X Y | drag X1 Y1 X2 Y2 | back | wait N | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // This lets work posted by the command settle before the screenshot.
            phone.waitSeconds(0.3);
            // No top activity means the app finished, and the session ends without waiting for
            // "quit".
            if (phone.top() == null) {
                System.out.println("[the app has closed]");
                return;
            }
            File png = new File(dir, "step-" + (step++) + ".png");
            phone.png(png.getPath());
            System.out.println(phone.screen() + phone.news() + "\n(" + png + ")");
            // Waiting in small steps keeps the phone's clock and looper running while no line is
            // typed.
            while ((line = lines.poll()) == null) {
                phone.waitSeconds(0.1);
            }
        } while (!line.trim().equals("quit"));
    }
}
