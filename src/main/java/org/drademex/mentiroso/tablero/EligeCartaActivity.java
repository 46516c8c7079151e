package org.drademex.mentiroso.tablero;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tablerooffline.TableroOfflineActivity;

/**
 * Chooser of the number declared when a round is opened. It shows the numbers the open board
 * still lists, and returns the index of the chosen one in that list as the result code, which
 * is how the boards read it (request 101). The extra "NUM" is the number of cards played.
 * Back does nothing: every way out of this screen is a choice, since result 0 would play the
 * first number.
 */
public class EligeCartaActivity extends Activity {

    private static final int[] BOTONES = {R.id.eligecarta_num0, R.id.eligecarta_num1, R.id.eligecarta_num2,
            R.id.eligecarta_num3, R.id.eligecarta_num4, R.id.eligecarta_num5, R.id.eligecarta_num6,
            R.id.eligecarta_num7, R.id.eligecarta_num8, R.id.eligecarta_num9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eligecarta);

        // Without the extra, 1 is used, and the names come out singular.
        int num = getIntent().getIntExtra("NUM", 1);
        ((TextView) findViewById(R.id.eligecarta_titulo)).setText(getString(R.string.tiro) + num);

        CharSequence[] lista;
        // tablero_activity must be one of the two board activities. Any other class throws
        // ClassCastException; null reaches the else branch and fails there.
        if (GCMIntentService.tablero_activity instanceof TableroOnlineActivity) {
            lista = ((TableroOnlineActivity) GCMIntentService.tablero_activity).getTableroview().getListaNumeros();
        } else {
            lista = ((TableroOfflineActivity) GCMIntentService.tablero_activity).getTableroview().getListaNumeros();
        }

        // Only the first ten numbers of the list get a button. Buttons beyond the end of the list
        // are hidden.
        for (int i = 0; i < BOTONES.length; i++) {
            Button boton = (Button) findViewById(BOTONES[i]);
            if (i < lista.length) {
                String numero = lista[i].toString();
                // For the list entry "8" with NUM 2, the label is "8 - sotas".
                boton.setText(numero + " - " + Carta.traduceCarta(Carta.destraduceCarta(numero), num));
                final int indice = i;
                boton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result code is the index into the list, not the card number.
                        setResult(indice);
                        finish();
                    }
                });
            } else {
                boton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
    }
}
