package org.drademex.mentiroso.tienda;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.ComplementosAdapter;

/**
 * The shop: the user's coin balance and the active add-ons (complementos) followed by the active
 * pay-per-use features (caracteristicas), as loaded by GETCOMPLEMENTOS. Tapping a row is handled
 * by ComplementosAdapter, which checks the coins, asks the server and then updates the balance in
 * tienda_usu_saldo. It is a plain Activity because the adapter's photo request codes do not fit
 * in the 16 bits a FragmentActivity allows.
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
        txtSaldo.setText(billing.getCoins() + "");

        ArrayList<ComplementoBean> lista = new ArrayList<ComplementoBean>();
        lista.addAll(billing.getComplementosVisibles());
        lista.addAll(billing.getCaracteristicasVisibles());

        ComplementosAdapter adapter = new ComplementosAdapter(this, lista, GlobalBean.getDim());
        ListView listView = (ListView) findViewById(R.id.tienda_lista);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Pantalla~TiendaActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
