package org.drademex.mentiroso.tablero;

import org.drademex.mentiroso.R;

/**
 * Maps a card to its drawable: palo 0..3 (oros, copas, espadas, bastos) and numero 0..9, drawn
 * as the cards 1..10 of that palo (e.g. palo 3, numero 9 is bastos10_c). Palo 4 is the back.
 */
public class ValoresBaraja {

    /**
     * The row is palo and the column is numero, and column n holds card n+1. For example, [0][6]
     * is oros7_c.
     */
    private static final int[][] CARTAS = {
            {R.drawable.oros1_c, R.drawable.oros2_c, R.drawable.oros3_c, R.drawable.oros4_c, R.drawable.oros5_c,
                    R.drawable.oros6_c, R.drawable.oros7_c, R.drawable.oros8_c, R.drawable.oros9_c, R.drawable.oros10_c},
            {R.drawable.copas1_c, R.drawable.copas2_c, R.drawable.copas3_c, R.drawable.copas4_c, R.drawable.copas5_c,
                    R.drawable.copas6_c, R.drawable.copas7_c, R.drawable.copas8_c, R.drawable.copas9_c, R.drawable.copas10_c},
            {R.drawable.espadas1_c, R.drawable.espadas2_c, R.drawable.espadas3_c, R.drawable.espadas4_c, R.drawable.espadas5_c,
                    R.drawable.espadas6_c, R.drawable.espadas7_c, R.drawable.espadas8_c, R.drawable.espadas9_c, R.drawable.espadas10_c},
            {R.drawable.bastos1_c, R.drawable.bastos2_c, R.drawable.bastos3_c, R.drawable.bastos4_c, R.drawable.bastos5_c,
                    R.drawable.bastos6_c, R.drawable.bastos7_c, R.drawable.bastos8_c, R.drawable.bastos9_c, R.drawable.bastos10_c}
    };

    public ValoresBaraja() {
    }

    public int getBitmapCarta(int palo, int numero) {
        // Palo 4 returns the back whatever numero is. Any other palo outside 0..3, or numero
        // outside 0..9, throws.
        if (palo == 4) {
            return R.drawable.dorso;
        }
        return CARTAS[palo][numero];
    }
}
