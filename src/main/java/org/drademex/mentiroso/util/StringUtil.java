/*
 * Static helpers: random numbers, lenient integer parsing, an e-mail format check, word wrapping
 * into four lines, density-dependent truncation, DES encryption and decryption, and flattening
 * name/value pairs. Truncation reads the density from GlobalBean.getDim(), which must be set
 * first. Ciphertext travels as text: a bracketed, comma-separated byte list that getByteArray
 * parses before descifrar decrypts it with the same key derivation cifrar uses.
 */
package org.drademex.mentiroso.util;

import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.message.BasicNameValuePair;

import org.drademex.mentiroso.Dimension;

public class StringUtil {

    /**
     * For positive max the cast gives 0..max-1, so the result is 1..max inclusive; with max 6, a
     * random value of 0.99 gives 5 + 1 = 6.
     */
    public static int getAlea(int max) {
        return (int) (Math.random() * max) + 1;
    }

    public static int parseInt(String val) {
        // -1 stands for null, blank or non-numeric input, so a failure can't be told apart from a
        // real "-1".
        int ret = -1;
        try {
            ret = Integer.parseInt(val);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String subString(String cad, String bus) {
        // Skips exactly one character past the first match, so subString("id=42", "=") gives "42";
        // when bus is absent indexOf gives -1 and the whole string comes back.
        return cad.substring(cad.indexOf(bus) + 1, cad.length());
    }

    public static boolean validarMail(String mail) {
        boolean valido = false;

        int pos1 = 0, pos2 = 0, i = 0, x = 0;

        if (mail.indexOf("@") >= 0 && mail.indexOf(".") >= 0
                && mail.indexOf("\n") < 0) {
            char c1 = mail.charAt(0);
            if (c1 != '@' && c1 != '.') {
                // pos1 and pos2 end on the last '@' and the last '.', and they split the address
                // into local part, domain and ending.
                for (i = 1; i < mail.length(); i++) {
                    if (mail.charAt(i) == '@') {
                        pos1 = i;
                    }
                }

                for (i = 1; i < mail.length(); i++) {
                    if (mail.charAt(i) == '.') {
                        pos2 = i;
                    }
                }

                String cadena1 = mail.substring(0, pos1);
                String cadena2 = mail.substring(pos1 + 1, pos2);
                String cadena3 = mail.substring(pos2 + 1, mail.length());
                int a1, a2, a3;

                // Each part counts its allowed characters by ASCII code: digits and letters
                // everywhere, plus '.', '-' and '_' in the local part, plus '.' and '-' in the
                // domain, and only letters and digits after the dot.
                for (i = 0; i < cadena1.length(); i++) {
                    a1 = cadena1.codePointAt(i);
                    if ((a1 > 47 && a1 < 58) || (a1 > 64 && a1 < 91)
                            || (a1 > 96 && a1 < 123) || (a1 == 46) || (a1 == 45) || (a1 == 95))
                        x++;
                }

                for (i = 0; i < cadena2.length(); i++) {
                    a2 = cadena2.codePointAt(i);
                    if ((a2 > 47 && a2 < 58) || (a2 > 64 && a2 < 91)
                            || (a2 > 96 && a2 < 123) || (a2 == 46) || (a2 == 45))
                        x++;
                }

                for (i = 0; i < cadena3.length(); i++) {
                    a3 = cadena3.codePointAt(i);
                    if ((a3 > 47 && a3 < 58) || (a3 > 64 && a3 < 91)
                            || (a3 > 96 && a3 < 123))
                        x++;
                }

                if (x == mail.length() - 2) {
                    if (pos1 != 0 && pos2 != 0 && pos1 + 2 < pos2) {
                        valido = mail.length() - 1 >= pos2 + 2;
                    } else {
                        valido = false;
                    }
                } else {
                    valido = false;
                }

            } else {
                valido = false;
            }
        } else {
            valido = false;
        }

        return valido;
    }

    public static String replaceCharAt(String s, int pos, char c) {
        return s.substring(0, pos) + c + s.substring(pos + 1);
    }

    /**
     * Obtiene un array de String donde cada componente contiene una frase del
     * original. El numero de componentes es 4, del 0 al 3.
     *
     * @param ori Original
     * @param limite Numero maximo de caracteres por linea
     */
    public static String[] getFrases(String ori, int limite) {

        String arrRet[] = new String[4];
        arrRet[0] = "";
        arrRet[1] = "";
        arrRet[2] = "";
        arrRet[3] = "";

        String arrOri[] = ori.split(" ");
        int act = 0;
        int iret = 0;
        for (int i = 0; i < arrOri.length; i++) {
            act = act + arrOri[i].length() + 1;
            if (act > limite) {
                if (iret <= 2) {
                    iret++;
                    arrRet[iret] = arrRet[iret] + arrOri[i] + " ";
                    act = arrOri[i].length() + 1;
                }
            } else {
                arrRet[iret] = arrRet[iret] + arrOri[i] + " ";
            }
        }
        return arrRet;
    }

    /**
     * Recorta un string a un numero de caracteres segun la densidad de
     * pantalla (17 por defecto) y añade "..." o
     * devuelve el mismo String en caso de no pasarse
     */
    public static String recorta(String nombre) {
        String ret;
        int longitud = 17;
        switch (GlobalBean.getDim().getDensidad()) {
            case Dimension.LDPI:
                longitud = 16;
                break;
            case Dimension.MDPI:
                longitud = 19;
                break;
            case Dimension.HDPI:
                longitud = 19;
                break;
            case Dimension.XHDPI:
                longitud = 25;
                break;
            case Dimension.XXHDPI:
                longitud = 25;
                break;
        }
        // A cut landing just after a space gets no "..."; with longitud 16, "Antonio Fernandez
        // Lopez" becomes "Antonio Fernande...".
        if (nombre.length() >= longitud) {
            if (nombre.charAt(longitud - 1) == ' ') {
                ret = nombre.substring(0, longitud);
            } else {
                ret = nombre.substring(0, longitud) + "...";
            }
        } else {
            ret = nombre;
        }
        return ret;
    }

    /**
     * Recorta un string a longi caracteres (ajustado segun la densidad de
     * pantalla) y añade "..." o
     * devuelve el mismo String en caso de no pasarse
     */
    public static String recorta(String nombre, int longi) {
        String ret;
        int longitud = longi;

        // Unlike the one-argument version, XXHDPI and any unlisted density keep longi unchanged.
        switch (GlobalBean.getDim().getDensidad()) {
            case Dimension.LDPI:
                longitud = longi - 1;
                break;
            case Dimension.MDPI:
                longitud = longi + 2;
                break;
            case Dimension.HDPI:
                longitud = longi + 2;
                break;
            case Dimension.XHDPI:
                longitud = longi + 8;
                break;
        }
        if (nombre.length() >= longitud) {
            if (nombre.charAt(longitud - 1) == ' ') {
                ret = nombre.substring(0, longitud);
            } else {
                ret = nombre.substring(0, longitud) + "...";
            }
        } else {
            ret = nombre;
        }
        return ret;
    }

    public static String descifrar(String texto, String clave) throws Exception {
        byte[] byteCifrado = getByteArray(texto);
        String textoDescifrado = descifrar(byteCifrado, clave);
        return textoDescifrado;
    }

    public static byte[] getByteArray(String arr) {
        String response = arr;
        // Strips the first and last characters, splits on commas and parses each trimmed value as
        // a signed byte: "[12, -3]" gives {12, -3}, while "[]" throws NumberFormatException on its
        // single empty token.
        String[] byteValues = response.substring(1, response.length() - 1).split(",");
        byte[] bytes = new byte[byteValues.length];
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] = Byte.valueOf(byteValues[i].trim());
        }
        return bytes;
    }

    public static byte[] cifrar(String txt, String clave) throws Exception {
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        // The key uses the first 8 bytes of clave in the default charset, and a shorter key fails
        // here. Setup errors propagate to the caller, while errors inside the try are logged and
        // return null.
        DESKeySpec kspec = new DESKeySpec(clave.getBytes());
        SecretKey ks = skf.generateSecret(kspec);
        Cipher cifrado = Cipher.getInstance("DES");
        cifrado.init(Cipher.ENCRYPT_MODE, ks);
        String s1;
        String s2;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so joining both parts and encoding
            // them back rebuilds the ciphertext unchanged.
            s1 = new String(cifrado.update(txt.getBytes()), "ISO-8859-1");
            s2 = new String(cifrado.doFinal(), "ISO-8859-1");
        } catch (Exception e) {
            GlobalBean.d("Excepcion controlada cifrando: " + e.toString());
            return null;
        }
        return (s1 + s2).getBytes("ISO-8859-1");
    }

    public static String descifrar(byte[] bufferCifrado, String clave) throws Exception {
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        DESKeySpec kspec = new DESKeySpec(clave.getBytes());
        SecretKey ks = skf.generateSecret(kspec);
        Cipher cifrado = Cipher.getInstance("DES");
        cifrado.init(Cipher.DECRYPT_MODE, ks);
        String s1;
        String s2;

        try {
            // Failures here are logged to standard error and yield null; the plaintext is decoded
            // as ISO-8859-1, one char per byte.
            s1 = new String(cifrado.update(bufferCifrado), "ISO-8859-1");
            s2 = new String(cifrado.doFinal(), "ISO-8859-1");
        } catch (Exception e) {
            System.err.println("Excepcion controlada descifrando: " + e.toString());
            return null;
        }

        return s1 + s2;
    }

    public static String capitalizeFirstLetter(String original) {
        // "hola mundo" gives "Hola mundo"; empty input is returned as it is.
        if (original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    public static String listToString(List lista) {
        // Each element must be a BasicNameValuePair or the cast throws; {a=1, b=2} gives
        // "a=1|b=2|", and an empty list gives "".
        StringBuffer ret = new StringBuffer();
        Iterator itLista = lista.iterator();
        while (itLista.hasNext()) {
            BasicNameValuePair par = (BasicNameValuePair) itLista.next();
            ret.append(par.getName() + "=" + par.getValue() + "|");
        }
        return ret.toString();
    }
}
