package org.drademex.mentiroso.tablero;

/**
 * One slot of the deck: the card (palo, numero) dealt into it, and whether the shuffle has
 * already filled it. A new slot is not listed.
 */
public class TuplaCarta {

    private int palo;
    private int numero;
    /**
     * An unfilled slot also reads palo 0 and numero 0, like a real card, so listada is the only
     * mark that the shuffle filled it.
     */
    private boolean listada = false;

    public TuplaCarta() {
    }

    public int getPalo() {
        return palo;
    }

    public void setPalo(int palo) {
        this.palo = palo;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public boolean isListada() {
        return listada;
    }

    public void setListada(boolean listada) {
        this.listada = listada;
    }
}
