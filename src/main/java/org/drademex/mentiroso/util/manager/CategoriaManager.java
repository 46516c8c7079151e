/*
 * Maps a points score to one of twelve rank tiers and returns either the tier's drawable icon or
 * its name string. Both methods use the same lower bounds: 6000, 5300, 4700, 4000, 3200, 2700,
 * 2300, 2000, 1800, 1600 and 1400.
 */
package org.drademex.mentiroso.util.manager;

import org.drademex.mentiroso.R;

/**
 * Manager que obtiene la categoria dependiendo de los puntos del usuario
 */
public class CategoriaManager {

    /**
     * Obtenemos el código del recurso drawable de la categoría
     * @param puntos Puntos para evaluarla
     * @return El código del recurso de la categoría o un valor por defecto
     */
    public static int getCodigoCategoria(int puntos) {
        // Conditions are tested from the top down and each lower bound is inclusive, so 5000 fails
        // the 6000 and 5300 tests and stops at plata, 4700 is also plata, and anything under 1400,
        // negatives included, falls to novato.
        return puntos>=6000?R.drawable.icono_categoria_gm_oro:
                puntos<6000 && puntos>=5300?R.drawable.icono_categoria_gm_diamante:
                puntos<5300 && puntos>=4700?R.drawable.icono_categoria_gm_plata:
                puntos<4700 && puntos>=4000?R.drawable.icono_categoria_gm_platino:
                puntos<4000 && puntos>=3200?R.drawable.icono_categoria_gm_bronce:
                puntos<3200 && puntos>=2700?R.drawable.icono_categoria_gm:
                puntos<2700 && puntos>=2300?R.drawable.icono_categoria_maestro:
                puntos<2300 && puntos>=2000?R.drawable.icono_categoria_experto:
                puntos<2000 && puntos>=1800?R.drawable.icono_categoria_avanzado:
                puntos<1800 && puntos>=1600?R.drawable.icono_categoria_amateur:
                puntos<1600 && puntos>=1400?R.drawable.icono_categoria_principiante:
                R.drawable.icono_categoria_novato;
    }

    /**
     * Must stay in step with getCodigoCategoria so the name and icon shown for a score belong to
     * the same tier; for example 2300 gives categoria_maestro here and icono_categoria_maestro
     * there.
     */
    public static int getNombreCategoria(int puntos) {
        return puntos>=6000?R.string.categoria_gm_oro:
                puntos<6000 && puntos>=5300?R.string.categoria_gm_diamante:
                puntos<5300 && puntos>=4700?R.string.categoria_gm_plata:
                puntos<4700 && puntos>=4000?R.string.categoria_gm_platino:
                puntos<4000 && puntos>=3200?R.string.categoria_gm_bronce:
                puntos<3200 && puntos>=2700?R.string.categoria_gm:
                puntos<2700 && puntos>=2300?R.string.categoria_maestro:
                puntos<2300 && puntos>=2000?R.string.categoria_experto:
                puntos<2000 && puntos>=1800?R.string.categoria_avanzado:
                puntos<1800 && puntos>=1600?R.string.categoria_amateur:
                puntos<1600 && puntos>=1400?R.string.categoria_principiante:
                R.string.categoria_novato;
    }
}
