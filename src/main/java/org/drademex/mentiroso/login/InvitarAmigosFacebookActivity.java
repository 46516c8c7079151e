/*
 * Facebook invitation screen. onCreate shows a progress bar and asks FacebookUtil for the friends,
 * who arrive through the handler. The handler sorts them, installs an InvitarAmigosAdapter and
 * hides the bar; hiding the bar is what lets onClick act on the select-all, deselect-all and
 * invite buttons. Each row's selection is kept in a "selected" entry of its map. Inviting runs
 * HiloInvitarAmigosFacebook on the list under a progress dialog. The thread posts progress
 * messages that rename the dialog, then a final reply that reports the count and points and adds
 * the points to the global user.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.UsuariosComparator;
import org.drademex.mentiroso.util.listview.InvitarAmigosAdapter;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.HiloInvitarAmigosFacebook;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class InvitarAmigosFacebookActivity extends Activity implements View.OnClickListener {
    
    ListView lista_buscaramigos;
	MensajesManager msg = new MensajesManager( this );
	/**
	 * Kept as a field so that INVITANDO messages from the invite thread can change the text of the
	 * dialog opened by the invite button.
	 */
	ProgressDialog pg;
	/**
	 * Visible until the friend list has been installed. onClick ignores every button while it is
	 * visible.
	 */
	ProgressBar progressbar;
	private Tracker mTracker;
	
    /** Acciones al crear la aplicación, montar todo el interface.
    */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.invitaramigosfacebook);
   
        Typeface font = GlobalBean.getFont();
        TextView txtCabBuscarAmigos = (TextView) findViewById(R.id.cabeceraamigosfacebook); 
        lista_buscaramigos = (ListView) findViewById(R.id.lista_invitaramigos);
        Button btInvitar = (Button) findViewById(R.id.btinvitaramigos);
        Button btSel = (Button) findViewById(R.id.btseleccionartodos);
        Button btDesel = (Button) findViewById(R.id.btdeseleccionartodos);
        
        txtCabBuscarAmigos.setTypeface(font);
        btInvitar.setOnClickListener(this);
        btSel.setOnClickListener(this);
        btDesel.setOnClickListener(this);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Shown before the request so that the buttons stay inert until the list arrives.
        progressbar.setVisibility(View.VISIBLE);
        // The Facebook friends who don't play come to the handler as action 21
        FacebookUtil.amigosFacebook(this, handler, false);

        // Para adaptar la lista a que no tenga las líneas de separación y eso
        lista_buscaramigos.setDivider(null);
        
        
        // En un principio no ponemos ninguna cosa y lo mismo en el click, luego ya señalizaremos todo con el listadapter
	    InvitarAmigosAdapter adapter = new InvitarAmigosAdapter ( this, new ArrayList<HashMap<String, String>>(), null );
		// The empty placeholder is only registered as the click listener, not as the list's
		// adapter, so getAdapter() stays null until the handler installs the real one.
		lista_buscaramigos.setOnItemClickListener(adapter);
        
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
	public void onClick(View v) {
	    
 	    // INVISIBLE is set only in the BUSCAUSUARIOFACEBOOK branch, right after the real adapter
 	    // is installed. Every button press before that is dropped, which keeps the select loops
 	    // from reading a null adapter.
 	    if (progressbar.getVisibility()==View.INVISIBLE)
	      switch (v.getId()) {
    	    case R.id.btseleccionartodos:
    	    	// Indicamos en el array de la lista que todos estan seleccionados
    	    	for (int i=0, total=lista_buscaramigos.getAdapter().getCount();i<total;i++) {
    	    		((HashMap<String,String>)lista_buscaramigos.getAdapter().getItem(i)).put("selected", "true");
    	    	}
    	    	// Se lo mostramos a los visibles
    	    	for (int i=0,total=lista_buscaramigos.getChildCount();i<total;i++) {
					// getChildCount counts only the row views currently laid out, so this loop
					// changes only the checkboxes on screen. The map loop above is what holds the
					// state for the other rows. Each row root is cast to RelativeLayout, so the
					// row layout has to keep that type.
					RelativeLayout itemLayout = (RelativeLayout)lista_buscaramigos.getChildAt(i);
					((CheckBox)itemLayout.findViewById(R.id.buscar_invite_check)).setChecked(true);
				}
    	    	
    	    	break;
    	    case R.id.btdeseleccionartodos:
    	    	// Indicamos en el array de la lista que ninguno esta seleccionado
    	    	for (int i=0, total=lista_buscaramigos.getAdapter().getCount();i<total;i++) {
    	    		((HashMap<String,String>)lista_buscaramigos.getAdapter().getItem(i)).put("selected", "false");
    	    	}
    	    	// Se lo mostramos a los visibles
    	    	for (int i=0,total=lista_buscaramigos.getChildCount();i<total;i++) {
					// Same two-step update as select-all, writing "false" into every map and
					// unchecking the visible rows.
					RelativeLayout itemLayout = (RelativeLayout)lista_buscaramigos.getChildAt(i);
					((CheckBox)itemLayout.findViewById(R.id.buscar_invite_check)).setChecked(false);
				}
    	    	break;
    	    case R.id.btinvitaramigos:
    	    	// Assigned to the field rather than a local so that the INVITANDO branch of the
    	    	// handler can rewrite its message while the thread runs.
    	    	pg = ProgressDialog.show(this, "", this.getString(R.string.envia_invita));


        		// Enviamos las invitaciones en un hilo
        	    String url = GlobalBean.getUriInvitarAmigosFacebook();
        	    
        	    // The thread gets the ListView itself along with the dialog, and it reports back
        	    // through handler under MensajeHilo.INVITARAMIGOS.
        	    HiloInvitarAmigosFacebook ha = new HiloInvitarAmigosFacebook( pg, lista_buscaramigos, this, handler, url, MensajeHilo.INVITARAMIGOS );
        	    ha.start();   
    	        
    	    	break;

    	}
	}  

    
    
    /**
     * Posts the search field text and the logged-in user's id to the nick-or-email search URI on a
     * HiloHtml thread, with the reply tagged BUSCAUSUARIONICKEMAIL. It opens its own local
     * progress dialog, not the field.
     */
    private void buscar() {

		EditText edNombre;
		
		edNombre = (EditText) findViewById(R.id.buscar_nameonick_edit);
	    
	    String nombre = edNombre.getText().toString();

		// Progress Bar
		ProgressDialog pg = ProgressDialog.show(this, "", this.getString(R.string.buscando_usuarios));
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nombre", nombre));
		// GlobalBean.getUsuario() must already be set, because its id is sent with the search.
		params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario().getId())));
		
		String url = GlobalBean.getUriBuscarUsuByNickOrEmail();
	    
	    GlobalBean.d("Buscar en "+url);
	    
	    HiloHtml hh = new HiloHtml ( pg, this, handler, url, params, MensajeHilo.BUSCAUSUARIONICKEMAIL );
	    hh.start();
    }

	/**
	 * Runs on the main thread that created the activity, so every view and dialog update from the
	 * background threads goes through here. Actions with no branch below are ignored.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message men) {
	        
	        super.handleMessage(men);

	        MensajeHilo mh = (MensajeHilo) men.obj;
	        
	        ConfiguracionManager conf = new ConfiguracionManager(InvitarAmigosFacebookActivity.this);
	        MensajesManager msg = new MensajesManager(InvitarAmigosFacebookActivity.this);
	        
	        String arrRes[];
	        String res;
	        int puntos;
	        switch (mh.getAccion()) {
	        	case MensajeHilo.BUSCAUSUARIOFACEBOOK: 
	        		ArrayList<HashMap<String,String>> usuarios = mh.getLista();
	        		
	                // The Dimension built from the resources is handed to the adapter where the
	                // placeholder got null.
	                Dimension dim = new Dimension (  0,0, getResources() );

	        		// Ordenamos la lista de contactos
	    	        Collections.sort(usuarios, new UsuariosComparator()); 
	    	        
	    	        // Hay que desactivar la barra de progreso
	    	        // Añadir la lista de contactos
	            	InvitarAmigosAdapter adapter = new InvitarAmigosAdapter ( InvitarAmigosFacebookActivity.this, usuarios, dim );
	        		// The sorted list replaces the placeholder as both adapter and click listener.
	        		// Only then is the bar hidden, so the buttons never see a null adapter.
	        		lista_buscaramigos.setAdapter(adapter);	
	        		lista_buscaramigos.setOnItemClickListener(adapter);
	        		
	        		progressbar.setVisibility(View.INVISIBLE);
	        		break;
	        	case MensajeHilo.INVITARAMIGOS:
	        		res = mh.getHtml();
	        		// A null reply, or one not starting with OK, shows error 2. An OK reply is
	        		// split on the pipe and needs at least three parts.
	        		if (res!=null&&res.startsWith("OK")) {
	        			
	        			arrRes = res.split("\\|");
	        			
	        			// For example, "OK|5|50" gives arrRes = {OK, 5, 50}. The message shows 5
	        			// and 50 between text_invita1, text_invita2 and text_invita3, and 50 is
	        			// added to the user's points. "OK|5" has only two parts, so it shows error
	        			// 1 and adds no points.
	        			if (arrRes.length>2) {
	        				msg.showText(getString(R.string.text_invita1)+" "+arrRes[1]+" "+getString(R.string.text_invita2)+" "+arrRes[2]+" "+getString(R.string.text_invita3), 1);
	        				puntos = StringUtil.parseInt(arrRes[2]);
	        				// Le sumamos los puntos obtenidos al invitar a sus amigos al usuario
	        				GlobalBean.getUsuario().setPuntos(GlobalBean.getUsuario().getPuntos()+puntos);
	        				// En Configuracion le ponemos ya invitados
	        				conf.invitar();
	        			}
	        			else
		        			msg.showText(getString(R.string.text_invita_error)+" "+"1", 1);
	        				
	        		}
	        		else
	        			msg.showText(getString(R.string.text_invita_error)+" "+"2", 1);
	        		
	        		break;
	        	case MensajeHilo.INVITANDO:
	        		// El contenido es: Nombre|Apellido1 del que estoy invitando
	        		String html = mh.getHtml();
	        		String arrMen[] = html.split("\\|");
	        		
	        		// Any message that does not split into exactly two parts leaves the dialog
	        		// text unchanged. With two parts the text reads envia_invita, the name,
	        		// text_de and the surname.
	        		if (arrMen.length==2)
	        			pg.setMessage(getString(R.string.envia_invita)+" "+arrMen[0]+" "+getString(R.string.text_de)+" "+arrMen[1]);
	        		break;
	        }
	    }
	};
	
    @Override
    protected void onPause() {
       super.onPause();
       
       // Cleared on pause so the push service does not keep pointing at this screen while it is
       // hidden.
       GCMIntentService.other_activity = null;
 
    }
    
    @Override
    protected void onResume() {
       super.onResume();
 
       // Registered again on every resume, and then the analytics screen view is sent under this
       // screen's name.
       GCMIntentService.other_activity = this;

       mTracker.setScreenName("Pantalla~InvitarAmigosFacebookActivity");
       mTracker.send(new HitBuilders.ScreenViewBuilder().build());  
 
    }
    
    
}
