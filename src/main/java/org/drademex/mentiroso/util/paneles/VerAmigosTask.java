/*
 * Loads the logged-in user's friend list from the server in the background and shows it in the
 * pull-to-refresh list of GlobalBean.activity. doInBackground posts ACTION=GETAMIGOS with the user
 * id through ConnectionManager and returns the raw reply, or null when there is no user or the
 * connection fails. onPostExecute runs on the UI thread and splits an "OK" reply into records and
 * fields. It sorts the records into four lists by a status field and hands them to a new
 * AmigosAdapter, which also serves as the item click listener. The refresh indicator is closed on
 * success and on failure.
 */
package org.drademex.mentiroso.util.paneles;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.apache.http.message.BasicNameValuePair;

public class VerAmigosTask extends AsyncTask<String, String, String> {
	
	// actividad sobre la que pintar errores
	Activity activity = null;
	
	public VerAmigosTask(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
    protected void onPreExecute() {
        
    }
 
	@Override
    protected String doInBackground(String... param) {
		// Stays null when no user is logged in or postData throws, and onPostExecute treats null
		// as a failed load.
		String ret = null;
		
		if (GlobalBean.getUsuario()!=null)
		{
			ConnectionManager cm = new ConnectionManager(activity);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("ACTION","GETAMIGOS"));
			params.add(new BasicNameValuePair("id",Integer.toString(GlobalBean.getUsuario().getId())));
		
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
				
			} catch (ConnectionException e) {
			}
			
			
		}
		
	  return ret;
	}
	
	@Override
    protected void onPostExecute(String ret) {
		// Any reply that does not start with "OK", including null, skips parsing and shows a toast
		// only in debug mode.
		if (ret != null && ret.startsWith("OK"))
		{
			// For "OK$5|...|A$" this gives ["OK", "5|...|A"]: index 0 is the header and is skipped
			// by the loop, and String.split drops trailing empty pieces.
			String[] lista = ret.split("\\$");
			
			ListView actualListView = GlobalBean.activity.mPullRefreshListView.getRefreshableView();
			AmigosAdapter adapter = new AmigosAdapter(GlobalBean.activity);
			
			List<AmigoItem> amigos = new LinkedList<AmigoItem>();
			List<AmigoItem> sugeridos = new LinkedList<AmigoItem>();
			List<AmigoItem> bloqueados = new LinkedList<AmigoItem>();
			List<AmigoItem> bloqueantes = new LinkedList<AmigoItem>();
			
			for (int i=1;i<lista.length;i++)
	       		if (!"".equals(lista[i]))
	       		{
	       				String[] listaInterna = lista[i].split("\\|");
	       				// Records with fewer than 15 fields are dropped without notice; fields
	       				// past index 14 are ignored.
	       				if (listaInterna.length > 14)
	       				{
	       					// en 14 viene la columna status (A: amigo, B: bloqueado, C: bloqueador, S: sugerido)
	       					
	       					if ("A".equals(listaInterna[14]))
	       					{
	       						
	       						// Fields 0 and 4 are parsed with StringUtil.parseInt, the online
	       						// flag is true when GlobalBean.getTiempoOnline() is greater than
	       						// field 5, and fields 6 to 13 pass through as strings.
	       						amigos.add(new AmigoItem(StringUtil.parseInt(listaInterna[0]), listaInterna[1],
	       								listaInterna[2], listaInterna[3], (GlobalBean.getTiempoOnline()>StringUtil.parseInt(listaInterna[5])), 
	       								StringUtil.parseInt(listaInterna[4]), "A",
	       								listaInterna[6], listaInterna[7], listaInterna[8], listaInterna[9], listaInterna[10], listaInterna[11], listaInterna[12], listaInterna[13]));
	       					}
	       					else if ("S".equals(listaInterna[14]))
	       					{
	       						
			       				sugeridos.add(new AmigoItem(StringUtil.parseInt(listaInterna[0]), listaInterna[1],
	       								listaInterna[2], listaInterna[3], (GlobalBean.getTiempoOnline()>StringUtil.parseInt(listaInterna[5])), 
	       								StringUtil.parseInt(listaInterna[4]), "S",
	       								listaInterna[6], listaInterna[7], listaInterna[8], listaInterna[9], listaInterna[10], listaInterna[11], listaInterna[12], listaInterna[13]));
			       			}
	       					else if ("B".equals(listaInterna[14]))
	       					{
			       				
	       						bloqueados.add(new AmigoItem(StringUtil.parseInt(listaInterna[0]), listaInterna[1],
	       								listaInterna[2], listaInterna[3], (GlobalBean.getTiempoOnline()>StringUtil.parseInt(listaInterna[5])), 
	       								StringUtil.parseInt(listaInterna[4]), "S",
	       								listaInterna[6], listaInterna[7], listaInterna[8], listaInterna[9], listaInterna[10], listaInterna[11], listaInterna[12], listaInterna[13]));
			       				
	       					}
	       					else if ("C".equals(listaInterna[14]))
	       					{
	       						
	       						bloqueantes.add(new AmigoItem(StringUtil.parseInt(listaInterna[0]), listaInterna[1],
	       								listaInterna[2], listaInterna[3], (GlobalBean.getTiempoOnline()>StringUtil.parseInt(listaInterna[5])), 
	       								StringUtil.parseInt(listaInterna[4]), "S",
	       								listaInterna[6], listaInterna[7], listaInterna[8], listaInterna[9], listaInterna[10], listaInterna[11], listaInterna[12], listaInterna[13]));
	       						
	       					}
	       				}
	       		}
			// Blocked and blocking users go to the adapter together in a single call.
			adapter.addListAmigos(amigos);
			adapter.addListBloqueados(bloqueados, bloqueantes);
			adapter.addListSugeridos(sugeridos);

			// The adapter goes on the inner ListView returned by getRefreshableView, not on the
			// pull-to-refresh wrapper.
			actualListView.setAdapter(adapter);
			actualListView.setOnItemClickListener(adapter);
			
		}
		else
		{
			 if (GlobalBean.isDebug ())
				 Toast.makeText(activity, "ERROR: "+ret,Toast.LENGTH_LONG).show();
		}
		
		// Runs in both branches so the pull-to-refresh spinner always stops.
		GlobalBean.activity.mPullRefreshListView.onRefreshComplete();
	}
}
