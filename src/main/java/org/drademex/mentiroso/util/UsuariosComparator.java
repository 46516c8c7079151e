/*
 * Orders rows, each a HashMap<String, String>, by the string stored under campo ("nombre" unless
 * one is given): ascending, or descending when inverso is set. Any other element type fails the
 * cast.
 */
package org.drademex.mentiroso.util;

import java.util.Comparator;
import java.util.HashMap;

public class UsuariosComparator implements Comparator {

    boolean inverso = false;
    String campo = "nombre";

    public UsuariosComparator() {
    }

    public UsuariosComparator(String campo) {
        this.campo = campo;
    }

    public UsuariosComparator(String campo, boolean inverso) {
        this.campo = campo;
        this.inverso = inverso;
    }

    @Override
    public int compare(Object object1, Object object2) {
        if (!inverso) {//normal
            String obj1Value = ((HashMap<String, String>) object1).get(campo);
            String obj2Value = ((HashMap<String, String>) object2).get(campo);
            // String.compareTo is case-sensitive, so "Zoe" sorts before "ana"; a row lacking campo
            // throws NullPointerException.
            return obj1Value.compareTo(obj2Value);
        } else {//reverse
            String obj1Value = ((HashMap<String, String>) object1).get(campo);
            String obj2Value = ((HashMap<String, String>) object2).get(campo);
            return obj2Value.compareTo(obj1Value);
        }
    }
}
