/*
 * Holds one shop item. The constructor stores all seven reply fields with no setters or checks,
 * and only tag, image, price and activo can be read back, so id, tipo and minVer stay inside the
 * object.
 */
package org.drademex.mentiroso.tienda;

/**
 * A shop item from the GETCOMPLEMENTOS reply (id$tag$img$tipo$precio$minVer$activo). Tipo "c" is
 * a complemento, anything else a caracteristica.
 */
public class ComplementoBean {

    private int id;
    private String tag;
    private String imagen;
    private String tipo;
    private int precio;
    private int minVer;
    private String activo;

    public ComplementoBean(int id, String tag, String imagen, String tipo, int precio, int minVer,
            String activo) {
        this.id = id;
        this.tag = tag;
        this.imagen = imagen;
        this.tipo = tipo;
        this.precio = precio;
        this.minVer = minVer;
        this.activo = activo;
    }

    /**
     * The shop decides whether the user owns an item by comparing tags, not ids.
     */
    public String getTag() {
        return tag;
    }

    public String getImagen() {
        return imagen;
    }

    public int getPrecio() {
        return precio;
    }

    public String getActivo() {
        return activo;
    }
}
