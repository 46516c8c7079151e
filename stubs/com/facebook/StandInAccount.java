// Part of the stand-in for the Facebook SDK 3.x, a sign-in service not rebuilt here: the account
// the stand-ins sign in as and its friends, read from the facebook.properties resource, and whether
// the user has signed in (by the LoginButton) in this process.
package com.facebook;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class StandInAccount {

    private static Properties propiedades;

    private StandInAccount() {
    }

    /**
     * A value of facebook.properties, e.g. "user.id". The setting facebook.user (a friend's id in that file)
     * signs this phone in as that friend instead: its friends are then the file's user and the other friends.
     */
    public static synchronized String get(String clave) {
        if (propiedades == null) {
            Properties p = new Properties();
            InputStream in = StandInAccount.class.getResourceAsStream("/facebook.properties");
            if (in == null) {
                throw new IllegalStateException("facebook.properties is not on the classpath");
            }
            try {
                p.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("facebook.properties cannot be read", e);
            }
            String cuenta = System.getProperty("facebook.user");
            String usuario = p.getProperty("user.id");
            if (cuenta != null && !cuenta.equals(usuario)) {
                if (p.getProperty("friend." + cuenta + ".name") == null) {
                    throw new IllegalStateException("facebook.user " + cuenta + " is no friend in facebook.properties");
                }
                String amigos = usuario;
                for (String id : p.getProperty("friends", "").split(",")) {
                    if (id.trim().length() > 0 && !id.trim().equals(cuenta)) {
                        amigos += "," + id.trim();
                    }
                }
                p.setProperty("friend." + usuario + ".name", p.getProperty("user.name"));
                p.setProperty("user.id", cuenta);
                p.setProperty("user.name", p.getProperty("friend." + cuenta + ".name"));
                p.setProperty("friends", amigos);
            }
            propiedades = p;
        }
        return propiedades.getProperty(clave);
    }

    /** The Facebook ids of the user's friends. */
    public static List<String> friendIds() {
        List<String> ids = new ArrayList<String>();
        String lista = get("friends");
        if (lista != null) {
            for (String id : lista.split(",")) {
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** True once the user has signed in with the LoginButton (and not signed out since). */
    public static boolean isSignedIn() {
        Session s = Session.activa;
        return s != null && s.isOpened();
    }
}
