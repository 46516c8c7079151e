package org.drademex.mentiroso.tienda;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Iterator;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.ComplementosAdapter;

/**
 * The shop: the user's coin balance and the active add-ons (complementos, the owned ones marked)
 * followed by the active pay-per-use features (caracteristicas), as loaded by GETCOMPLEMENTOS.
 * Tapping a row is handled by ComplementosAdapter, which checks the coins, asks the server and then
 * updates the balance in tienda_usu_saldo. It is a plain Activity because the adapter's photo
 * request codes do not fit in the 16 bits a FragmentActivity allows.
 */
public class TiendaActivity extends Activity {

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tienda_activity);

        TextView txtCabecera = (TextView) findViewById(R.id.tienda_cabecera);
        txtCabecera.setTypeface(GlobalBean.getFont());
        txtCabecera.setText(getString(R.string.text_tienda));

        TextView txtLblSaldo = (TextView) findViewById(R.id.tienda_lbl_saldo);
        txtLblSaldo.setText(getString(R.string.text_coins));

        BillingBean billing = GlobalBean.getUsuario().getBilling();
        TextView txtSaldo = (TextView) findViewById(R.id.tienda_usu_saldo);
        // Appended to "" so the int is shown as text; setText(int) would treat it as a string
        // resource id.
        txtSaldo.setText(billing.getCoins() + "");

        // Complementos first, then caracteristicas; the list is built once, so later changes to
        // the billing lists do not add or remove rows.
        ArrayList<ComplementoBean> lista = new ArrayList<ComplementoBean>();
        lista.addAll(billing.getComplementosVisibles());
        lista.addAll(billing.getCaracteristicasVisibles());

        // Each row also says whether the user owns that add-on.
        final ComplementosAdapter adapter = new ComplementosAdapter(this, lista, GlobalBean.getDim()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the owned marker must be set both ways on every bind, or a
                // reused view keeps the previous row's state.
                View vi = super.getView(position, convertView, parent);
                vi.findViewById(R.id.adquirido).setVisibility(
                        adquirido((ComplementoBean) getItem(position)) ? View.VISIBLE : View.GONE);
                return vi;
            }
        };
        ListView listView = (ListView) findViewById(R.id.tienda_lista);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // A purchase ends by writing the new balance here; the rows then show what is owned now.
        txtSaldo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Re-runs getView for the visible rows, so adquirido is checked again against the
                // updated owned list.
                adapter.notifyDataSetChanged();
            }
        });

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Set in onCreate, which always runs before onResume, so mTracker is not null there.
        mTracker = application.getDefaultTracker();
    }

    /** Whether the user owns an add-on with the item's tag. */
    private static boolean adquirido(ComplementoBean comp) {
        // A linear scan per row; with no owned items nothing is marked.
        Iterator it = GlobalBean.getUsuario().getBilling().getComplementosAdquiridos().iterator();
        while (it.hasNext()) {
            if (comp.getTag().equals(((ComplementoBean) it.next()).getTag())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to the shop counts as a new screen view.
        mTracker.setScreenName("Pantalla~TiendaActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
