package org.drademex.mentiroso.util.thread;

/**
 * An error report, sent by ErrorHilo through ConnectionManager.postDataError as PARTIDA, CLASE,
 * METODO, MENSAJE and PILA.
 */
public class ErrorBean {

    private String partida;
    private String clase;
    private String metodo;
    private String mensaje;
    private String pila;

    public ErrorBean(String partida, String clase, String metodo, String mensaje, String pila) {
        this.partida = partida;
        this.clase = clase;
        this.metodo = metodo;
        this.mensaje = mensaje;
        this.pila = pila;
    }

    public String getPartida() {
        return partida;
    }

    public String getClase() {
        return clase;
    }

    public String getMetodo() {
        return metodo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getPila() {
        return pila;
    }
}
