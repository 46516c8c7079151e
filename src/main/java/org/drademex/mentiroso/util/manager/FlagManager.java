package org.drademex.mentiroso.util.manager;

import java.util.Locale;

import org.drademex.mentiroso.R;

/**
 * Country flags: getFlag gives the flag drawable of a country code, getFlagCode the code of a
 * country name as listed in R.array.countries.
 */
public class FlagManager {

    private static final String[] CODIGOS = {
        "ES", "MX", "AR", "CO", "CL", "PE", "US", "GB", "IT", "FR", "PT", "DE"
    };

    private static final int[] BANDERAS = {
        R.drawable.flag_es, R.drawable.flag_mx, R.drawable.flag_ar, R.drawable.flag_co,
        R.drawable.flag_cl, R.drawable.flag_pe, R.drawable.flag_us, R.drawable.flag_gb,
        R.drawable.flag_it, R.drawable.flag_fr, R.drawable.flag_pt, R.drawable.flag_de
    };

    /** The languages the app is translated to; a country name may come in any of them. */
    private static final Locale[] IDIOMAS = {
        new Locale("es"), Locale.ENGLISH, Locale.ITALIAN
    };

    /**
     * Flag drawable of a country code. Some lists send the country name instead of the code; null,
     * blank and unknown values give the neutral flag.
     */
    public static int getFlag(String codPais) {
        if (codPais != null) {
            String cod = codPais.trim();
            if (cod.length() > 2) {
                cod = getFlagCode(cod);
            }
            for (int i = 0; i < CODIGOS.length; i++) {
                if (CODIGOS[i].equalsIgnoreCase(cod)) {
                    return BANDERAS[i];
                }
            }
        }
        return R.drawable.flag_none;
    }

    /**
     * Code of a country name, matched as the device's language writes it (the way UpdateUserActivity
     * looks the name up) or in Spanish, English or Italian; "" when unknown.
     */
    public static String getFlagCode(String pais) {
        if (pais != null) {
            String nombre = pais.trim();
            for (String cod : CODIGOS) {
                Locale l = new Locale("", cod);
                if (nombre.equalsIgnoreCase(l.getDisplayCountry())) {
                    return cod;
                }
                for (Locale idioma : IDIOMAS) {
                    if (nombre.equalsIgnoreCase(l.getDisplayCountry(idioma))) {
                        return cod;
                    }
                }
            }
        }
        return "";
    }
}
