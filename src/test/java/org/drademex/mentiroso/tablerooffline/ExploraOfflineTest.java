package org.drademex.mentiroso.tablerooffline;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ExploraOfflineTest {
    @Test
    public void explora() throws Exception {
        StandIn.server().log = true;
        StandIn.loggedIn("exoff@x.es");
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        System.out.println("S1 " + phone.screen());
        phone.tap("letraoffline");
        System.out.println("S2 " + phone.screen());
        phone.pick("game_level_spinner", 1);
        phone.tap("game_letra_crearpartida");
        phone.waitSeconds(1);
        System.out.println("S3 " + phone.screen());
        TableroOfflineActivity a = (TableroOfflineActivity) phone.top();
        PartidaOffline p = (PartidaOffline) a.getTableroview().partida;
        System.out.println("turno " + p.getTurno() + " sizes " + p.cartas_mesa[0].size() + " " + p.cartas_mesa[1].size()+ " " + p.cartas_mesa[2].size()+ " " + p.cartas_mesa[3].size());
        new java.io.File("target/screens").mkdirs();
        phone.png("target/screens/off1.png");
        phone.waitSeconds(10);
        System.out.println("turno " + p.getTurno() + " sizes " + p.cartas_mesa[0].size() + " " + p.cartas_mesa[1].size()+ " " + p.cartas_mesa[2].size()+ " " + p.cartas_mesa[3].size() + " centro " + p.cartas_centro.size() + " mano " + p.getMano());
        phone.png("target/screens/off2.png");
        org.drademex.mentiroso.Dimension dim = org.drademex.mentiroso.util.GlobalBean.getDim();
        System.out.println("dim " + dim.getWidth() + "x" + dim.getHeight() + " view " + a.getTableroview().getWidth() + "x" + a.getTableroview().getHeight() + " dorso " + dim.dorso);
        for (int j = 0; j < 4; j++) for (org.drademex.mentiroso.tablero.Carta c : p.cartas_mesa[j]) System.out.print(" " + j + ":" + c.getX() + "," + c.getY());
        System.out.println();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas cv = new android.graphics.Canvas(bm);
        org.drademex.mentiroso.tablero.Carta c0 = p.cartas_mesa[0].get(0);
        c0.draw(cv);
        android.graphics.Bitmap d = org.drademex.mentiroso.util.GlobalBean.getDim().dorso;
        System.out.println("dorso " + d.getWidth() + "x" + d.getHeight() + " px " + Integer.toHexString(d.getPixel(d.getWidth()/2, d.getHeight()/2)) + " cfg " + d.getConfig());
        android.graphics.Bitmap t1 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(t1).drawBitmap(d, null, new android.graphics.RectF(0, 0, 50, 75), null);
        System.out.println("t1 " + Integer.toHexString(t1.getPixel(25, 37)));
        android.graphics.Bitmap t2 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(t2).drawBitmap(d, 0, 0, null);
        System.out.println("t2 " + Integer.toHexString(t2.getPixel(25, 37)));
        android.graphics.Bitmap t3 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c3 = new android.graphics.Canvas(t3); c3.translate(50, 50); c3.drawBitmap(d, null, new android.graphics.RectF(-20, -30, 20, 30), new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.ANTI_ALIAS_FLAG));
        android.graphics.Bitmap t4 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(t4).drawBitmap(d, new android.graphics.Rect(0, 0, 100, 150), new android.graphics.RectF(0, 0, 50, 75), null);
        System.out.println("t4 " + Integer.toHexString(t4.getPixel(25, 37)));
        android.graphics.Bitmap t5 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(t5).drawBitmap(d, null, new android.graphics.Rect(0, 0, 50, 75), null);
        System.out.println("t5 " + Integer.toHexString(t5.getPixel(25, 37)));
        android.graphics.Bitmap t6 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Matrix m = new android.graphics.Matrix(); m.setScale(0.5f, 0.5f); m.postTranslate(10, 10);
        new android.graphics.Canvas(t6).drawBitmap(d, m, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG | android.graphics.Paint.ANTI_ALIAS_FLAG));
        System.out.println("t6 " + Integer.toHexString(t6.getPixel(35, 47)));
        android.graphics.Bitmap t7 = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c7 = new android.graphics.Canvas(t7); c7.scale(0.5f, 0.5f); c7.drawBitmap(d, 0, 0, null);
        System.out.println("t7 " + Integer.toHexString(t7.getPixel(25, 37)));
        System.out.println("t3 " + Integer.toHexString(t3.getPixel(50, 50)));
        System.out.println("pixel at card " + Integer.toHexString(bm.getPixel(c0.getX(), c0.getY())) + " drawingcache " + a.getTableroview().isDrawingCacheEnabled());
        android.graphics.Bitmap bm2 = android.graphics.Bitmap.createBitmap(320, 417, android.graphics.Bitmap.Config.ARGB_8888);
        a.getTableroview().draw(new android.graphics.Canvas(bm2));
        System.out.println("pixel via view " + Integer.toHexString(bm2.getPixel(c0.getX(), c0.getY())));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/off3.png")) { bm2.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
    }
}
