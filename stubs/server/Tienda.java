/*
 * Stand-in for the game server's shop requests (part of StandInServer): a purchase with the game's
 * own coins (tienda servlet CONSUME), the pictures of the catalogue's items (imagenes/<imagen>) and
 * the coins of a rewarded video (game servlet ACTION 37). The catalogue and the balance are the
 * ones GETCOMPLEMENTOS hands out (Principal).
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

import static server.StandInServer.*;

class Tienda {

    static void registra(StandInServer s) {

        // ComplementosAdapter.ConsumeTask: tagComp, id, token, email. The item's price comes off the user's coins and
        // an add-on (tipo "c") becomes the user's; a feature is paid on each use. "OK" (nothing more: the app appends
        // "|tag" and reads the tag back), "KO3" an add-on the user already owns, "KO|..." coins short of the price.
        s.on(URI_TIENDA_SERVLET, "CONSUME", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            if (u == null) return "-1|Usuario desconocido";
            Datos.Complemento c = null;
            for (Datos.Complemento o : d.catalogo) if (o.tag.equals(p.get("tagComp"))) c = o;
            if (c == null) return "-1|Complemento desconocido";
            if ("c".equals(c.tipo) && u.comprados.contains(c.tag)) return "KO3";
            if (u.coins < c.precio) return "KO|Saldo insuficiente";
            u.coins -= c.precio;
            if ("c".equals(c.tipo)) u.comprados.add(c.tag);
            return "OK";
        });

        // ComplementosAdapter.getView (ImageLoader): GlobalBean.getUrlImagenes() + "/" + imagen. A PNG, a coin of a colour
        // of its own for each item (the answer's bytes travel as ISO-8859-1 characters).
        for (Datos.Complemento c : s.datos.catalogo) s.on("imagenes/" + c.imagen, "*", (p, d) -> imagen(c.tag));

        // AndrositoRewardedListener.lanzaRecarga (JSONAsyncTask adds ID, token, email): CANTIDAD, the coins of the video
        // the user watched. They go to the user's coins. JSON ESTADO ("OK") and CANTIDAD, the coins given.
        s.on(URI_GAME_SERVLET, "37", (p, d) -> {
            Datos.Usuario u = usuario(p, d);
            int cantidad = p.getInt("CANTIDAD");
            if (u == null || cantidad <= 0) return json(Principal.mapa("ESTADO", "KO", "CANTIDAD", "0"));
            u.coins += cantidad;
            return json(Principal.mapa("ESTADO", "OK", "CANTIDAD", "" + cantidad));
        });
    }

    private static String imagen(String tag) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color color = Color.getHSBColor((tag.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        g.setColor(color.darker());
        g.fillOval(2, 2, 60, 60);
        g.setColor(color);
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
