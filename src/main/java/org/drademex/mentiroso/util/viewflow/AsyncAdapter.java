/*
 * Serves one view per ranking page to a paged container, showing a progress bar until that page's
 * rows arrive. drawView starts a LoadContentTask for any page whose slot in the static content
 * array is still null. The task posts a request in the background, parses the reply into row maps
 * and sends them through handler, which fills the page's inner ListView with a RankingAdapter.
 * onPostExecute then stores the page title in the slot and redraws the page. The reply for page 0
 * can change total and replace the whole array.
 */
package org.drademex.mentiroso.util.viewflow;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.listview.RankingAdapter;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/** An adapter that loads ranking pages asynchronously using the AsyncTask class. */
public class AsyncAdapter extends BaseAdapter implements TitleProvider {

   /**
    * Ranking kinds accepted as tipo; in doInBackground each picks its own URI and extra request
    * parameters.
    */
   public static final int GENERAL = 0;
   public static final int PAIS = 1;
   public static final int PROVINCIA = 2;
   public static final int _24H = 3;
   public static final int AMIGOS = 4;
   public static final int OFFLINE = 5;

   private LayoutInflater mInflater;
   private int total = 20;
   private int tipo = GENERAL;
   Context context;
   
   // One entry per page, filled in while scrolling around the list
   private static String content[];

   public AsyncAdapter(Context context, int tipo, int total) {
      mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.total = total;
      content = new String[total];
      this.tipo = tipo;
      this.context = context;
   }

   @Override
   public String getItem(int position) {
      // A position past the array's end yields null, which happens when setCount raised total
      // without resizing the array.
      return content.length > position ? content[position] : null;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      return drawView(position, convertView);
   }

   private View drawView(int position, View convertView) {
      ViewHolder holder;
      View view = convertView;
      if (view == null) {
         view = mInflater.inflate(R.layout.listado_ranking_view, null);
         holder = new ViewHolder();
         holder.mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
         holder.mList = (ListView) view.findViewById(R.id.ranking_otro);
         view.setTag(holder);
      } else {
         holder = (ViewHolder) view.getTag();
      }
      // This local shadows the static array, which is why the array is reached below as
      // AsyncAdapter.content.
      String content = getItem(position);
      if (content != null) {
         holder.mProgressBar.setVisibility(View.GONE);
         holder.mList.setVisibility(View.VISIBLE);
      } else if (position < AsyncAdapter.content.length) {
         // Not found in the cache, so start the task
         new LoadContentTask().execute(position,view);
         holder.mProgressBar.setVisibility(View.VISIBLE);
         holder.mList.setVisibility(View.GONE);
         // The "" marker is non-null, so later calls for this position take the first branch and
         // no second task starts; positions at or past the array length match neither branch and
         // the view is returned unchanged.
         AsyncAdapter.content[position] = "";
      }
      GlobalBean.d("Solicita pos: "+position+", o: "+content);
      return view;
   }

   @Override
   public String getTitle(int position) {
      // For example, position 0 with total 20 gives "1 / 20".
      return ((position+1) + " / " + total);
   }

   @Override
   public int getCount() {
      return total;
   }
   
   /**
    * Only the count changes; the content array keeps its old length.
    */
   public void setCount(int total) {
      this.total = total;
   }

   /**
    * Stored with setTag so recycled views skip the findViewById lookups.
    */
   private class ViewHolder {
      ProgressBar mProgressBar;
      ListView mList;

   }

   /** The AsyncTask responsible for loading a ranking page asynchronously */
   private class LoadContentTask extends AsyncTask<Object, Object, Object> {

      private Integer position;
      private View view; 
      
      @Override
      protected Object doInBackground(Object... object) {
         // Arguments arrive in the order given to execute: the Integer position, then the page
         // view.
         position = (Integer)object[0];
         view = (View)object[1]; 
         int espacio = 0;
         GlobalBean.d("Cargando ranking posicion: " + (position + 1));
         String content = "";
         String uriRanking = GlobalBean.getUriRankingGeneral();
         ConnectionManager con = new ConnectionManager((Activity)context);
         List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
         // GENERAL, and any tipo not matched here, keeps the general URI with no extra parameters.
         if(tipo == PAIS) {
            uriRanking = GlobalBean.getUriRankingPais();
            nameValuePairs.add(new BasicNameValuePair("cod_pais",GlobalBean.getUsuario().getCodPais()));
         }else if(tipo == PROVINCIA) {
            uriRanking = GlobalBean.getUriRankingProvincia();
            nameValuePairs.add(new BasicNameValuePair("cod_pais",GlobalBean.getUsuario().getCodPais()));
            nameValuePairs.add(new BasicNameValuePair("ciudad",GlobalBean.getUsuario().getCiudad()));
         }else if(tipo == _24H) {
            uriRanking = GlobalBean.getUriRanking24h();
         }else if(tipo == OFFLINE) {
            uriRanking = GlobalBean.getUriRankingOffline();
         }else if(tipo == AMIGOS) {
            nameValuePairs.add(new BasicNameValuePair("amigos",Integer.toString(GlobalBean.getUsuario().getId())));
            uriRanking = GlobalBean.getUriRankingAmigos();
         }
         // Pages are 1-based in the request, so position 0 sends pagina=1.
         nameValuePairs.add(new BasicNameValuePair("pagina",""+(position+1)));
         nameValuePairs.add(new BasicNameValuePair("aplicacion",GlobalBean.getAplicacion()));
         nameValuePairs.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
         nameValuePairs.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
         String res = new String();
         // A ConnectionException is swallowed and res stays empty, so parsing goes on with an
         // empty string.
         try{
             res = con.postData(uriRanking, nameValuePairs);
         }
         catch(ConnectionException e) {
         }
         // Rows come separated by "<br/>".
         String arrRes[] = res.split("<br/>");
         // A maintenance reply skips parsing and the handler message, but the title is still
         // returned, so onPostExecute runs.
         if(arrRes.length > 0 && !res.trim().equals("MAINTENANCE_MODE")) {
            // The first page starts with the total number of pages
            if(position == 0) {
               // For a reply like "3<br/>rowA<br/>rowB", total becomes 3 if it differed, and the
               // array is replaced with three nulls, dropping markers of other pages; espacio = 1
               // keeps the count out of the row loop.
               content = arrRes[0];
               if(StringUtil.parseInt(content) != total) {
                  GlobalBean.d(content);
                  total = StringUtil.parseInt(content);
                  AsyncAdapter.content = new String[total];
               }
               espacio = 1;
            }
            ArrayList resultado = new ArrayList();
            for(int i = espacio;i< arrRes.length;i++) {
               GlobalBean.d(arrRes[i]);
               // Each row is parsed against the pipe-separated field names; rows whose parsed map
               // is empty are dropped.
               ParametrosManager pm = new ParametrosManager("id|nombre|cod_pais|com_aut|ciudad|pueblo|puntos|id_facebook|pos|id_perfil",arrRes[i]);
               if(!pm.getDato().isEmpty()) {
                  resultado.add(pm.getDato());
               }
            }
            // Checked because the array may have shrunk while the page 0 reply was being handled.
            if (AsyncAdapter.content.length > position) {
               AsyncAdapter.content[position] = "X";
            }
            Message msg = new Message();
            msg.obj = new MensajeHilo(MensajeHilo.RANKINGGENERAL,resultado,view);
            // The rows reach the ListView through handler rather than being set here on the
            // background thread.
            handler.sendMessage(msg);
         }         // Return the page title
         // The returned title is what onPostExecute stores in the slot.
         return AsyncAdapter.this.getTitle(position);
      }

      @Override
      protected void onPostExecute(Object title) {
         // Storing the title leaves the slot non-null, so drawView hides the progress bar and
         // shows the list.
         if (AsyncAdapter.content.length > position) {
            AsyncAdapter.content[position] = (String) title;
            AsyncAdapter.this.drawView(position,view);
            view.postInvalidate();
         }
      }
   }
   /**
    * Created with the adapter, so messages are handled on the looper of the thread that
    * constructed it.
    */
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         MensajeHilo mensajeHilo = (MensajeHilo)msg.obj;
         ArrayList<HashMap<String,String>> lista = mensajeHilo.getLista();
         switch (mensajeHilo.getAccion()) {
         case MensajeHilo.RANKINGGENERAL :
            if(lista != null) {
               Activity activity = (Activity)context;
               // An empty result is shown as a single row carrying the "no results" string.
               if(lista.size() == 0) {
                  HashMap<String,String> mapa = new HashMap<String,String>();
                  mapa.put("nombre", activity.getString(R.string.rankint_no_se_ha_encontrado_resultados));
                  lista.add(mapa);
               }
               RankingAdapter viewAdapter = new RankingAdapter((Activity) context, lista);
               // The ListView is looked up in the page view carried by the message, which is the
               // view the task was started with.
               ListView listView  = (ListView)mensajeHilo.getVista().findViewById(R.id.ranking_otro);
               listView.setAdapter(viewAdapter);
               listView.setOnItemClickListener(viewAdapter);
               listView.setDivider(null);
            }
            break;
         default:
            break;
         }
      }
   };
}
