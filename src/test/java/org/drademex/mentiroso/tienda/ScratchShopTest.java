package org.drademex.mentiroso.tienda;

import android.widget.ImageView;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShopTest {
    @Test
    public void scratch() throws Exception {
        StandIn.loggedIn("scratch@tienda.es");
        StandIn.server().log = true;
        Phone phone = TiendaActivityTest.mainScreen();
        phone.tap("btnshop");
        phone.waitSeconds(4);
        ImageView iv = (ImageView) phone.top().findViewById(R.id.list_image);
        System.out.println("SCR " + iv.getDrawable());
        java.io.File dir = new java.io.File(phone.top().getCacheDir(), "imagenes");
        for (java.io.File f : dir.listFiles()) System.out.println("SCR " + f + " " + f.length() + " " + android.graphics.BitmapFactory.decodeFile(f.getPath()));
        org.drademex.mentiroso.util.listview.ImageLoader il = new org.drademex.mentiroso.util.listview.ImageLoader(phone.top());
        java.lang.reflect.Method m = il.getClass().getDeclaredMethod("getBitmap", String.class); m.setAccessible(true);
        System.out.println("SCR gb " + m.invoke(il, "http://127.0.0.1:9700/imagenes/bil_robot.png"));
        for (java.io.File f : dir.listFiles()) System.out.println("SCR2 " + f + " " + f.length());
        try {
            java.io.File f = new java.io.File(dir, "x");
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:9700/imagenes/bil_robot.png").openConnection();
            conn.setConnectTimeout(30000); conn.setReadTimeout(30000); conn.setInstanceFollowRedirects(true);
            System.out.println("SCR code " + conn.getResponseCode());
            java.io.InputStream is = conn.getInputStream();
            java.io.OutputStream os = new java.io.FileOutputStream(f);
            byte[] buffer = new byte[4096]; int count;
            while ((count = is.read(buffer)) != -1) os.write(buffer, 0, count);
            os.close(); is.close();
            System.out.println("SCR f " + f.length() + " " + android.graphics.BitmapFactory.decodeFile(f.getPath()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        byte[] b = new java.net.URL("http://127.0.0.1:9700/imagenes/bil_robot.png").openStream().readAllBytes();
        System.out.println("SCR http " + b.length + " " + android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length));
    }
}
