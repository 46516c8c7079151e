/*
 * Carries the settings for one screen: an image, a message, accept, cancel and share labels, click
 * handlers for share, accept and cancel, and flags for showing lose, win, clock and chat elements.
 * Both constructors start with every flag false except muestraChat, and leave the labels and share
 * text null. limpia resets every field, loading the default labels from string resources, so an
 * instance can be reused.
 */
package org.drademex.mentiroso.util;

import android.graphics.Bitmap;
import android.view.View;

import org.drademex.mentiroso.R;

public class ParametrosActivityBean {

    Bitmap bitmap;
    String texto;
    String textoAceptar;
    String textoCancelar;
    View.OnClickListener onCompartir;
    View.OnClickListener onAceptar;
    View.OnClickListener onCancel;
    /**
     * These three flags default to false; muestraChat below defaults to true.
     */
    boolean muestraPierde;
    boolean muestraGana;
    boolean muestraReloj;
    boolean muestraChat;
    /**
     * Text for the share action; null until it is set or limpia runs.
     */
    String textoCompartir;

    public ParametrosActivityBean() {
        muestraPierde = false;
        muestraGana = false;
        muestraReloj = false;
        muestraChat = true;
    }

    /**
     * Fills the image, the message and the three handlers; the labels are not set, so
     * getTextoAceptar, getTextoCancelar and getTextoCompartir return null until they are set or
     * limpia runs.
     */
    public ParametrosActivityBean(Bitmap b, String txt, View.OnClickListener oncom, View.OnClickListener onacept, View.OnClickListener oncanc) {
        muestraPierde = false;
        muestraGana = false;
        muestraReloj = false;
        muestraChat = true;
        bitmap = b;
        texto = txt;
        onCompartir = oncom;
        onAceptar = onacept;
        onCancel = oncanc;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Same effect as setBitmap(null).
     */
    public void unsetBitmap() {
        bitmap = null;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public View.OnClickListener getOnCompartir() {
        return onCompartir;
    }

    public void setOnCompartir(View.OnClickListener onCompartir) {
        this.onCompartir = onCompartir;
    }

    public View.OnClickListener getOnAceptar() {
        return onAceptar;
    }

    public void setOnAceptar(View.OnClickListener onAceptar) {
        this.onAceptar = onAceptar;
    }

    public View.OnClickListener getOnCancel() {
        return onCancel;
    }

    public void setOnCancel(View.OnClickListener onCancel) {
        this.onCancel = onCancel;
    }

    public void setMuestraGana(boolean muestra) {
        muestraGana = muestra;
    }

    public void setMuestraPierde(boolean muestra) {
        muestraPierde = muestra;
    }

    public boolean isMuestraGana() {
        return muestraGana;
    }

    public boolean isMuestraPierde() {
        return muestraPierde;
    }

    public String getTextoAceptar() {
        return textoAceptar;
    }

    public void setTextoAceptar(String textoAceptar) {
        this.textoAceptar = textoAceptar;
    }

    public String getTextoCancelar() {
        return textoCancelar;
    }

    public void setTextoCancelar(String textoCancelar) {
        this.textoCancelar = textoCancelar;
    }

    /**
     * Unlike the constructors, sets texto to an empty string and fills the three labels, reading
     * them through GlobalBean.getDim().getRes(), so that resource holder must be available when
     * this runs.
     */
    public void limpia() {
        bitmap = null;
        texto = "";
        muestraPierde = false;
        muestraGana = false;
        muestraReloj = false;
        textoAceptar = GlobalBean.getDim().getRes().getString(R.string.user_accept_label);
        textoCancelar = GlobalBean.getDim().getRes().getString(R.string.user_cancel_label);
        onCompartir = null;
        onAceptar = null;
        onCancel = null;
        textoCompartir = GlobalBean.getDim().getRes().getString(R.string.mijugada);
        muestraChat = true;
    }

    public String getTextoCompartir() {
        return textoCompartir;
    }

    public void setTextoCompartir(String textoCompartir) {
        this.textoCompartir = textoCompartir;
    }

    public boolean isMuestraReloj() {
        return muestraReloj;
    }

    public void setMuestraReloj(boolean muestraReloj) {
        this.muestraReloj = muestraReloj;
    }

    public boolean isMuestraChat() {
        return muestraChat;
    }

    public void setMuestraChat(boolean muestraChat) {
        this.muestraChat = muestraChat;
    }

}
