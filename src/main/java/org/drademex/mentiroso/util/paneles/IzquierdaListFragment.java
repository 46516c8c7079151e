/*
 * Hosts the app's left side menu as a list. cargaLista builds a new MenuAdapter with a fixed set
 * of entries in display order, with a title row separating the other games, and makes that adapter
 * both the list adapter and the item-click listener. It runs from onActivityCreated and again from
 * EligeFacebookActivity after a Facebook link, so the rows re-read the current global user.
 */
package org.drademex.mentiroso.util.paneles;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.drademex.mentiroso.R;

public class IzquierdaListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getListView in cargaLista relies on this layout containing the list view that
		// ListFragment looks up.
		return inflater.inflate(R.layout.list, null);
	}
	
    /**
     * Each call replaces the adapter, so entries never accumulate across reloads.
     */
    public void cargaLista(){
		MenuAdapter adapter = new MenuAdapter(getActivity());
	    adapter.add(new MenuItem(MenuItem.PERFIL, getActivity().getString(R.string.text_perfil), R.drawable.no_user_image)  );	
	    adapter.add(new MenuItem(MenuItem.TIENDA, getActivity().getString(R.string.text_tienda), R.drawable.shop)  );	
	    adapter.add(new MenuItem(MenuItem.AYUDA, getActivity().getString(R.string.text_ayuda), R.drawable.ic_menu_help)  );	
		adapter.add(new MenuItem(MenuItem.COMPARTIR, getActivity().getString(R.string.text_compartir), R.drawable.ic_menu_share));		
			adapter.add(new MenuItem(MenuItem.VINCULAR, "Facebook", R.drawable.botonfacebook)  );
			adapter.add(new MenuItem(MenuItem.TWITTER, "Twitter", R.drawable.twitter)  );
			adapter.add(new MenuItem(MenuItem.GOOGLE, "Google +1", R.drawable.gmas)  );
		adapter.add(new MenuItem(MenuItem.TITULO, getActivity().getString(R.string.text_otros_juegos), android.R.drawable.ic_menu_search));
		adapter.add(new MenuItem(MenuItem.BRISCADOS, "Brisca 2", R.drawable.briscados)  );
		adapter.add(new MenuItem(MenuItem.TUTEADOS, "Tute 2", R.drawable.tuteados)  );
		adapter.add(new MenuItem(MenuItem.APALILLADOS, "Apalillados", R.drawable.apalillados)  );
		adapter.add(new MenuItem(MenuItem.CINQUILLADOS, "Cinquillo", R.drawable.cinquillados)  );
		
		setListAdapter(adapter);
		
		// Clicks go to the adapter, which switches on each item's id; this needs the list view, so
		// it can only run once the view exists.
		getListView().setOnItemClickListener(adapter);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cargaLista();
	}

}
