package org.drademex.mentiroso.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.tablero.TableroOnlineActivity;
import org.drademex.mentiroso.util.listview.ImageLoader;

/**
 * Image helpers (download, crop, rounded corners, profile pictures) and the opening of the online
 * board.
 */
public class ImageUtil {

    /**
     * Downloads an image (a Facebook or profile picture URL). Returns null when it cannot be read.
     */
    public static Bitmap getImageBitmapFromFacebook(String url) {
        Bitmap ret = null;
        HttpURLConnection con = null;
        try {
            // An http or https URL gives an HttpURLConnection; any other scheme fails the cast,
            // which the catch below turns into null.
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(GlobalBean.getConnectionTime());
            con.setReadTimeout(GlobalBean.getSocketTime());
            // HttpURLConnection follows redirects only within the same protocol; an http to https
            // redirect ends with no image.
            con.setInstanceFollowRedirects(true);
            InputStream in = con.getInputStream();
            // decodeStream returns null for data that is not an image, so null covers that case as
            // well as errors.
            ret = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // Any failure, timeouts included, only reaches the debug log; the caller just gets
            // null.
            GlobalBean.d("Error descargando imagen " + url + ": " + e);
        } finally {
            if (con != null) {
                // Runs also when an exception skipped in.close() above.
                con.disconnect();
            }
        }
        return ret;
    }

    /** Scales the bitmap to cover ancho x alto and crops the centre. */
    public static Bitmap cropBitmap(Bitmap bitmap, int ancho, int alto) {
        // Keeps the aspect ratio: 200x100 to 50x50 scales to 100x50 and keeps the middle 50
        // columns.
        return ThumbnailUtils.extractThumbnail(bitmap, ancho, alto);
    }

    /**
     * A copy of the bitmap with corners rounded by the given radius in pixels; with redondea false
     * the bitmap is returned as it is.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radio, boolean redondea) {
        if (bitmap == null || !redondea) {
            return bitmap;
        }
        // ARGB_8888 so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // A transparent start, so pixels outside the rounded rectangle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radio, radio, paint);
        // SRC_IN keeps the bitmap only where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Same as the Bitmap form, for a drawable (drawn at its own size). */
    public static Bitmap getRoundedCornerBitmap(Drawable drawable, int radio, boolean redondea) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            // With redondea false this drawable's own bitmap is returned, not a copy.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without a size report -1 (a plain colour, for example); at least 1 keeps
            // createBitmap from throwing.
            int ancho = Math.max(drawable.getIntrinsicWidth(), 1);
            int alto = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, ancho, alto);
            drawable.draw(canvas);
        }
        return getRoundedCornerBitmap(bitmap, radio, redondea);
    }

    /**
     * Shows a player's picture: the uploaded profile picture when idPerfil is set, otherwise the
     * Facebook picture; with neither the view keeps its image.
     */
    public static void pintaImagen(String idPerfil, String idFacebook, ImageView imagen,
            ImageLoader imageLoader) {
        if (esId(idPerfil)) {
            imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idPerfil, imagen);
        } else if (esId(idFacebook)) {
            imageLoader.DisplayImage(FacebookUtil.getUrlById(idFacebook, "square"), imagen);
        }
    }

    private static boolean esId(String id) {
        // Blank, "0" and "null" count as no id; the "0" check is not trimmed, so " 0 " counts as
        // an id.
        return id != null && !"".equals(id.trim()) && !"0".equals(id) && !"null".equals(id);
    }

    /**
     * Puts the players of a table that has just filled up (push AS|6) in the GlobalBean seats,
     * relative to the user, with the keys the open-tables list uses (ID_JUGADOR_n,
     * NOMBRE_JUGADOR_n, PUNTOS_JUGADOR_n, COD_PAIS_n, ID_FACEBOOK_Jn, ID_PERFIL_Jn). The board
     * reloads them from the server when it opens.
     */
    public static void cargaJugadores(String idPartida, int numJug, JSONObject params) {
        UsuarioBean[] lista = new UsuarioBean[numJug];
        // Stays -1 if the user is not among the players; then no index is skipped below.
        int pos = -1;
        for (int i = 0; i < numJug; i++) {
            // The JSON keys are numbered from 1, the array from 0.
            int n = i + 1;
            lista[i] = new UsuarioBean(params.optInt("ID_JUGADOR_" + n),
                    params.optString("NOMBRE_JUGADOR_" + n), "", "", null, "",
                    params.optString("COD_PAIS_" + n), params.optString("COD_PAIS_" + n), "", "",
                    "", "", GlobalBean.getAplicacion(), null,
                    params.optInt("PUNTOS_JUGADOR_" + n), 0,
                    params.optString("ID_FACEBOOK_J" + n, "0"), "",
                    params.optString("ID_PERFIL_J" + n, "0"));
            if (GlobalBean.getUsuario() != null
                    && lista[i].getId() == GlobalBean.getUsuario().getId()) {
                pos = i;
            }
        }
        for (int i = 0; i < numJug; i++) {
            if (i != pos) {
                int posI = Partida.transformaPos(i - pos, numJug);
                // Seat 0 is never written, so the user's own UsuarioBean is kept.
                if (posI != 0) {
                    GlobalBean.setUsuario(posI, lista[i]);
                }
            }
        }
    }

    /** Opens the online board of a game. */
    public static void openTablero(Activity act, String idPartida, int numJug) {
        // act must not be null; the board gets only the game id and the number of players.
        Intent intent = new Intent(act, TableroOnlineActivity.class);
        intent.putExtra(TableroOnlineActivity.ID_PARTIDA, idPartida);
        intent.putExtra(TableroOnlineActivity.NUM_JUG, numJug);
        act.startActivity(intent);
    }
}
