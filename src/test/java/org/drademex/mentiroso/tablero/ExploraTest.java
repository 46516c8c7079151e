package org.drademex.mentiroso.tablero;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class ExploraTest {

    @Test
    public void explora() throws Exception {
        Datos d = StandIn.datos();
        Datos.Usuario a = StandIn.loggedIn("exploa@x.es");
        Datos.Usuario b, c;
        Datos.Partida g;
        synchronized (d) {
            b = d.nuevoUsuario("explob@x.es");
            c = d.nuevoUsuario("exploc@x.es");
            g = d.nuevaPartida(3, true, Datos.JUGANDO, a, b, c);
            g.tiempoMovimiento = 60;
        }
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        conf.setVerTuto(1);
        conf.setEvaluado(1);
        SplashActivity.veces = 10000;
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(4);
        System.out.println("SCREEN1 " + phone.screen());
        phone.pick("lista_mesasabiertas", 0);
        phone.waitSeconds(3);
        System.out.println("SCREEN2 " + phone.screen());
        phone.png("target/screens/explora-board.png");
        if (phone.top() instanceof TableroOnlineActivity) {
            TableroOnlineView v = ((TableroOnlineActivity) phone.top()).getTableroview();
            Partida p = v.getPartida();
            System.out.println("TURNO " + p.getTurno() + " mano " + p.getMano() + " jugada " + p.getJugada() + " seg " + p.getSegundos());
            for (int i = 0; i < 3; i++) System.out.println("MESA " + i + " " + p.cartas_mesa[i].size() + " x " + p.cartas_mesa[i].get(0).getX() + " y " + p.cartas_mesa[i].get(0).getY());
            System.out.println("DIM " + v.dim.getWidth() + "x" + v.dim.getHeight() + " view " + v.getWidth() + "x" + v.getHeight() + " global " + org.drademex.mentiroso.util.GlobalBean.getDim().getWidth());
            android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(v.dim.getWidth(), v.dim.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            v.draw(new android.graphics.Canvas(bm));
            Carta c0 = p.cartas_mesa[0].get(0);
            java.lang.reflect.Field f = Carta.class.getDeclaredField("bitmap"); f.setAccessible(true);
            android.graphics.Bitmap cb = (android.graphics.Bitmap) f.get(c0);
            System.out.println("CARTA bitmap " + (cb == null ? "null" : cb.getWidth() + "x" + cb.getHeight()) + " dorso " + org.drademex.mentiroso.util.GlobalBean.getDim().dorso + " pixel " + Integer.toHexString(bm.getPixel(c0.getX(), c0.getY())));
            java.lang.reflect.Field fv = Carta.class.getDeclaredField("visible"); fv.setAccessible(true);
            System.out.println("VISIBLE " + fv.get(c0));
            android.graphics.Bitmap bm2 = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas cv2 = new android.graphics.Canvas(bm2);
            c0.draw(cv2);
            System.out.println("SOLO " + Integer.toHexString(bm2.getPixel(c0.getX(), c0.getY())) + " " + Integer.toHexString(bm2.getPixel(c0.getX()-10, c0.getY()-20)));
            cv2.drawBitmap(cb, null, new android.graphics.RectF(0, 0, 50, 75), null);
            System.out.println("DIRECT " + Integer.toHexString(bm2.getPixel(25, 37)));
            cv2.drawBitmap(cb, new android.graphics.Rect(0, 0, 100, 150), new android.graphics.RectF(0, 0, 50, 75), null);
            System.out.println("DIRECTSRC " + Integer.toHexString(bm2.getPixel(25, 37)));
            cv2.drawBitmap(cb, null, new android.graphics.Rect(200, 0, 250, 75), null);
            System.out.println("DIRECTRECT " + Integer.toHexString(bm2.getPixel(225, 37)));
            android.graphics.Matrix mx = new android.graphics.Matrix(); mx.setScale(0.5f, 0.5f); mx.postTranslate(200, 200);
            cv2.drawBitmap(cb, mx, null);
            System.out.println("MATRIX " + Integer.toHexString(bm2.getPixel(225, 237)));
            cv2.drawBitmap(cb, null, new android.graphics.RectF(0, 200, 100, 350), null);
            System.out.println("SAMESIZE " + Integer.toHexString(bm2.getPixel(50, 275)));
            android.graphics.Bitmap sc = android.graphics.Bitmap.createScaledBitmap(cb, 50, 75, true);
            cv2.drawBitmap(sc, 250, 300, null);
            System.out.println("SCALEDBMP " + Integer.toHexString(bm2.getPixel(275, 337)));
            cv2.save(); cv2.translate(250, 400); cv2.drawBitmap(sc, 0, 0, null); cv2.restore();
            System.out.println("TRANSLATED " + Integer.toHexString(bm2.getPixel(275, 437)));
            cv2.save(); cv2.scale(0.5f, 0.5f); cv2.drawBitmap(cb, 0, 0, null); cv2.restore();
            System.out.println("CANVASSCALE " + Integer.toHexString(bm2.getPixel(25, 37)));
            cv2.drawBitmap(cb, 100, 100, null);
            System.out.println("DIRECT2 " + Integer.toHexString(bm2.getPixel(150, 175)));
            try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/screens/explora-view.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
}
