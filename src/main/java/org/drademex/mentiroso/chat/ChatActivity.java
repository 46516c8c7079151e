/*
 * Shows and sends the chat for one conversation. The conversation is keyed by a match id when the
 * PARTIDA extra is present, and otherwise by the opponent's player id. onCreate wires up the list,
 * the input and the buttons, restores the unsent draft, marks the history as read and loads the
 * stored lines into the adapter. A sent line appears on screen at once, and an AsyncTask posts it;
 * it is stored locally only if the reply's ESTADO is not KO. The add-friend and block tasks post
 * to the friends servlet, then refresh the friend data.
 */
package org.drademex.mentiroso.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.paneles.VerAmigosTask;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Se encarga de mostrar el chat de la partida.
 */
public class ChatActivity extends Activity {

    /**
     * Unsent draft text, saved in onPause and put back into the input in onCreate; because it is
     * static, it carries over to the next chat opened, whatever conversation that is.
     */
    public static String texto;
    private ChatAdapter adapter;
    private ListView listview;
    private EditText editText;
    private Button sendButton;
    private Button deleteButton;
    private String id_partida;
    private Tracker mTracker;
    /**
     * Opponent player id; it becomes the conversation key whenever id_partida is null.
     */
    private int idPara = 0;
    public static final String PARTIDA = "org.drademex.mentiroso.chat.partida";
    public static final String PARA = "idOponente";
    AdManager ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.chat_activity);		

	// Recojo id de partida o del opoente dependiendo de donde venga
	id_partida = getIntent().getStringExtra(PARTIDA);
	// A parsed value of -1 falls back to the id of the current opponent held in GlobalBean.
	idPara = StringUtil.parseInt(getIntent().getStringExtra(PARA));
	if (idPara == -1) {
	    idPara = GlobalBean.getOponente().getId();
	}

	Typeface font = GlobalBean.getFont();

	TextView txtCabChat = (TextView) findViewById(R.id.chat_cabecera);
	ImageView imgAddAmigo = (ImageView) findViewById(R.id.btnaddfriend);  
	imgAddAmigo.setVisibility(View.GONE);

	txtCabChat.setTypeface(font);

	listview = (ListView) findViewById(R.id.chatListView);
	adapter = new ChatAdapter(getApplicationContext(), R.layout.chat_listitem);
	listview.setAdapter(adapter);

	editText = (EditText) findViewById(R.id.chatEditText1);
	editText.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		// El setSelectin es para que autoscroll del listview
		int last = listview.getLastVisiblePosition();
		// Re-selects the last visible row so the list stays at its bottom while the user types.
		listview.setSelectionFromTop(last, 0);
		listview.invalidate();
		return false;
	    }
	});
	editText.setOnKeyListener(new View.OnKeyListener() {

	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;

		// El setSelectin es para que autoscroll del listview
		int last = listview.getLastVisiblePosition();
		listview.setSelectionFromTop(last, 0);
		listview.invalidate();

		// Only the key-down of Enter sends, and it is consumed even when the input is empty; every
		// other key returns false, so the EditText handles it normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (!editText.getText().toString().equals("")) {
			    send(editText.getText().toString());
			}
			ret = true;
		    } 
		}

		return ret;
	    }
	});

	sendButton = (Button)findViewById(R.id.chat_send_button);
	sendButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send_button:
		    if (!editText.getText().toString().equals("")) {
			send(editText.getText().toString());
		    }
		    break;
		}
	    }
	});

	deleteButton = (Button)findViewById(R.id.chat_delete_button);
	deleteButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_delete_button:
		    // Deletes the stored history under the same key used to load it, then swaps in a fresh
		    // empty adapter so the screen clears too.
		    if (id_partida != null) {
			ChatUtils.deleteChatHistoryDB(
				ChatActivity.this, id_partida);
		    } else {
			ChatUtils.deleteChatHistoryDB(ChatActivity.this,
				idPara);

		    }

		    // Reiniciamos chat
		    adapter = new ChatAdapter(getApplicationContext(),
			    R.layout.chat_listitem);
		    listview.setAdapter(adapter);

		    break;
		}
	    }
	});

	Button denButton = (Button) findViewById(R.id.chat_denuncia_button);
	denButton.setVisibility(View.GONE);
	denButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_denuncia_button:
		    // Clears the history keyed by the opponent id, even inside a match, then sends that id
		    // to the server in BloquearUsuarioTask.
		    ChatUtils.deleteChatHistoryDB(ChatActivity.this, idPara);
		    
		    BloquearUsuarioTask bloquear = new BloquearUsuarioTask();
		    bloquear.execute(Integer.toString(idPara));

		}
	    }
	});

	// Restores the draft saved by onPause; a null draft leaves the input empty.
	editText.setText(texto);

	// Para indicar que se lleo el mensaje
	if (id_partida != null) {
	    // Inside a match, the server-side messages are also cleaned through LimpiaMsjTask before
	    // the local history is marked read.
	    clean();
	    ChatUtils.markReadChatHistoryDB(ChatActivity.this, id_partida);
	} else {
	    ChatUtils.markReadChatHistoryDB(ChatActivity.this, idPara);
	}

	addItems();

	editText.requestFocus();

	// Obtain the shared Tracker instance.
	AnalyticsApplication application = (AnalyticsApplication) getApplication();
	// mTracker is set here, before onResume uses it for the screen hit.
	mTracker = application.getDefaultTracker();

    }

    // Para añadir un item
    public void addItem(int left, String txt) {
	// Every line is shown, but CENTER lines are not stored; others go to local history with the
	// match id and player 0, or with a null match and the opponent id.
	adapter.add(new ChatComment(left, txt));
	if (left != ChatComment.CENTER) {
	    if (id_partida != null) {
		ChatUtils.insertRecordChatHistoryDB(ChatActivity.this, txt,
			left, id_partida, 0, true);
	    } else {
		ChatUtils.insertRecordChatHistoryDB(ChatActivity.this, txt,
			left, null, idPara, true);
	    }
	}
	// El setSelectin es para que autoscroll del listview
	int last = listview.getLastVisiblePosition();
	listview.setSelectionFromTop(last, 0);
    }

    // Para añadir todos los items
    private void addItems() {
	List<ChatComment> retrievedComments = null;
	if (id_partida != null) {
	    retrievedComments = ChatUtils.getsChatHistoryDB(ChatActivity.this,
		    id_partida);
	} else {
	    retrievedComments = ChatUtils.getsChatHistoryDB(ChatActivity.this,
		    idPara);
	}
	if (retrievedComments.size() > 0) {
	    for (ChatComment cc : retrievedComments) {
		// Each stored comment is copied into a new ChatComment before it goes to the adapter.
		adapter.add(new ChatComment(cc.left, cc.comment));
	    }
	}
	// Selects the position just past the last loaded line, so 12 stored lines ask for position 12,
	// aiming the list at its end.
	listview.setSelectionFromTop(retrievedComments.size(), 0);
    }    

    // Con esto enviamos el mensaje
    // Como es una llamda al server lo hacemos en un thread
    private void send(String txt) {
	// The line is shown as RIGHT_0 before the server answers; it reaches local history only in
	// EnviaMsjTask.onPostExecute.
	adapter.add(new ChatComment(ChatComment.RIGHT_0, txt));
	EnviaMsjTask task = new EnviaMsjTask();
	task.execute(new String[]{txt});
	editText.setText("");
	// El setSelectin es para que autoscroll del listview
	int last = listview.getLastVisiblePosition();
	listview.setSelectionFromTop(last, 0);
    }

    // Thread encargado de mandar el mensaje
    private class EnviaMsjTask extends AsyncTask<String, Void, String[]> {

	@Override
	protected String[] doInBackground(String... cadenas) {
	    // Returns the server reply together with the sent text, so onPostExecute can store that
	    // same text.
	    String[] ret = new String[2];
	    ret[0] = ChatUtils.envia(ChatActivity.this, cadenas[0],
		    id_partida, idPara);
	    ret[1] = cadenas[0];
	    return ret;
	}

	@Override
	protected void onPostExecute(String[] result) {
	    try {
		JSONObject jsonPpal = new JSONObject(result[0]);

		// A KO state reports the whole reply through an ErrorHilo thread and leaves the line on
		// screen but out of history; any other state stores it with code 0, the RIGHT_0 value.
		if (((String) jsonPpal.get("ESTADO")).equals("KO")) {
		    ErrorHilo errMgr = new ErrorHilo(new ErrorBean(
			    id_partida,
			    "EnviaMsjTask Chat",
			    "onPostExecute",
			    " " + jsonPpal.toString(),
			    Arrays.toString(Thread.currentThread()
				    .getStackTrace())));
		    errMgr.start();
		} else { // Al chat hay que incluir mensaje
		    if (id_partida != null)
			ChatUtils.insertRecordChatHistoryDB(ChatActivity.this, result[1],
				0, id_partida, 0, true);
		    else
			ChatUtils.insertRecordChatHistoryDB(ChatActivity.this, result[1],
				0, null, idPara, true);
		}

	    } catch (JSONException e) {
		// A reply that is not valid JSON or has no ESTADO key only prints the stack trace, and the
		// line is not stored.
		e.printStackTrace();
	    }
	}
    }

    // Thread encargado de limpiar chat
    private class LimpiaMsjTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... cadenas) {

	    String ret = null;
	    GlobalBean.d(new StringBuffer("Limpia mis mensajes: ").append(
		    id_partida).toString());

	    try {
		// Any exception from the clean call is reported through ErrorHilo and the task yields
		// null; onPostExecute ignores the result either way.
		ret = ChatUtils.limpia(ChatActivity.this, id_partida);
	    } catch (Exception e) {
		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(
			"ChatActivity", "LimpiaMsjTask", "doInBackground",
			e.toString(), Arrays.toString(Thread.currentThread()
				.getStackTrace())));
		errMgr.start();
	    }
	    return ret;
	}

	@Override
	protected void onPostExecute(String result) {

	}

    }

    /**
     * Starts the server-side cleanup of the current match; onCreate calls it only when id_partida
     * is set.
     */
    public void clean() {
	LimpiaMsjTask limpiaTask = new LimpiaMsjTask();
	limpiaTask.execute("");
    }
    

    @Override
    protected void onDestroy() {
	super.onDestroy();
	GlobalBean.d("onDestroy(): ChatActivity");
	GCMIntentService.chat_activity = null;
    }

    @Override
    protected void onPause() {
	GlobalBean.d("onPause(): ChatActivity");
	// Saves the draft before leaving the foreground, so it survives into the next onCreate.
	ChatActivity.texto = editText.getText().toString();
	super.onPause();
	// The static reference is set only while the activity is resumed, and cleared again on pause
	// and destroy.
	GCMIntentService.chat_activity = null;
    }

    @Override
    protected void onResume() {
	super.onResume();
	GlobalBean.d("onResume(): ChatActivity");
	GCMIntentService.chat_activity = this;
	mTracker.setScreenName("Pantalla~ChatActivity");
	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Shows a toast when a hardware keyboard is exposed or hidden; other values of
	// hardKeyboardHidden show nothing.
	if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
	    Toast.makeText(ChatActivity.this, "keyboard visible",
		    Toast.LENGTH_SHORT).show();
	} else if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
	    Toast.makeText(ChatActivity.this, "keyboard hidden",
		    Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		// Fuera de partida, si el usuario tiene publicidad y el numero sorteado es el 1 se muestra un intersticial
	    if (id_partida == null || "".equals(id_partida)) {
		int numero = StringUtil.getAlea(GlobalBean.getProbPubliChat());
		if (numero == 1 && GlobalBean.getUsuario().getBilling().isPubli()) {
		    ad = new AdManager(this, GlobalBean.getTipoPubli());
		    ad.showInterstitialAdIfPossible();
		}
	    }
	    break;
	default:
	    break;
	}

	return super.onKeyDown(keyCode, event);
    }

    public String getPartida() {
	return id_partida;
    }

    public int getPara() {
	return idPara;
    }

    // Thread encargado de añadir amigos
    private class AnadirAmigoTask extends AsyncTask<String, String, String> {

	/**
	 * Shown in onPreExecute and dismissed at the end of onPostExecute, on success and on failure
	 * alike.
	 */
	ProgressDialog pg = null;

	@Override
	protected void onPreExecute() {
	    pg = new ProgressDialog(ChatActivity.this);
	    pg.setMessage(getString(R.string.text_loading));
	    pg.show();
	}

	@Override
	protected String doInBackground(String... param) {
	    ConnectionManager cm = new ConnectionManager(ChatActivity.this);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    // Posts ACTION=ADDAMIGO with the current user id and, as idAmigo, the first task
	    // parameter.
	    params.add(new BasicNameValuePair("ACTION", "ADDAMIGO"));
	    params.add(new BasicNameValuePair("id", "" + GlobalBean.getUsuario().getId()));
	    params.add(new BasicNameValuePair("idAmigo", param[0]));
	    String ret = null;
	    try {
            ret = cm
                    .postData(GlobalBean.getUriAmigosServlet(), params);
	    } catch (ConnectionException e) {
		// A connection failure is reported and leaves ret null, which onPostExecute treats as an
		// error.
		ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ChatActivity", "ADDAMIGO", new StringBuffer().append("Exception: ").append(e.getMessage()).append(" Thrown by: ").append(e.getClass().getSimpleName()).toString(), Arrays.toString(Thread.currentThread().getStackTrace())));
		errMgr.start();
	    }
	    return ret;
	}

	@Override
	protected void onPostExecute(String ret) {

	    // Success is any reply starting with OK; null or anything else goes to the error branch,
	    // which toasts in debug mode and otherwise reports through ErrorHilo.
	    if (ret != null && ret.startsWith("OK")) {
		if(GlobalBean.isDebug())
		    Toast.makeText(ChatActivity.this, "OK", Toast.LENGTH_LONG).show();

		//Una vez añadido cambiamos icono de amigo
		ImageView imgAddAmigo = (ImageView) findViewById(R.id.btnaddfriend);
		
		imgAddAmigo.setVisibility(View.GONE);

		// Refrescar datos de amigos
		VerAmigosTask va = null;
		// The friend data refresh runs only when a user is loaded in GlobalBean.
		if (GlobalBean.getUsuario() != null) {
		    va = new VerAmigosTask(ChatActivity.this);
		    va.execute(new StringBuffer().append("").append(
			    GlobalBean.getUsuario().getId()).toString());
		}

	    } // Ok
	    else {
		if(GlobalBean.isDebug())
		    Toast.makeText(ChatActivity.this, "ERROR " + ret, Toast.LENGTH_LONG).show();
		else {
			ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ChatActivity", "ADDAMIGO", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
		    errMgr.start();
		}
	    }

	    if (pg != null) {
		pg.dismiss();
	    }
	}

    }

    // Thread encargado de bloquear usuarios
    private class BloquearUsuarioTask extends AsyncTask<String, String, String> {

	ProgressDialog pg = null;

	@Override
	protected void onPreExecute() {
	    pg = new ProgressDialog(ChatActivity.this);
	    pg.setMessage(getString(R.string.text_loading));
	    pg.show();
	}

	@Override
	protected String doInBackground(String... param) {
	    ConnectionManager cm = new ConnectionManager(ChatActivity.this);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("ACTION", "ADDBLOQUEADO"));
	    params.add(new BasicNameValuePair("id", "" + GlobalBean.getUsuario().getId()));
	    params.add(new BasicNameValuePair("idAmigo", param[0]));
	    String ret = null;
	    try {
            ret = cm
                    .postData(GlobalBean.getUriAmigosServlet(), params);
	    } catch (ConnectionException e) {

	    }
	    // On a ConnectionException, ret stays null, so onPostExecute takes the error branch and
	    // reports RETORNO: null.
	    return ret;
	}

	@Override
	protected void onPostExecute(String ret) {

	    if (ret != null && ret.startsWith("OK")) {
		if(GlobalBean.isDebug())
		    Toast.makeText(ChatActivity.this, "OK", Toast.LENGTH_LONG).show();

		// After a successful request, both the report button and the add-friend icon are hidden.
		Button denButton = (Button) findViewById(R.id.chat_denuncia_button);
		denButton.setVisibility(View.GONE);
		
		// Una vez bloqueado ocultamos el icono de añadir amigo
		ImageView imgAddAmigo = (ImageView) findViewById(R.id.btnaddfriend);		
		imgAddAmigo.setVisibility(View.GONE);

		// Refrescar datos de amigos
		VerAmigosTask va = null;
		if (GlobalBean.getUsuario() != null) {
		    va = new VerAmigosTask(ChatActivity.this);
		    va.execute(new StringBuffer().append("").append(
			    GlobalBean.getUsuario().getId()).toString());
		}

	    } // Ok
	    else {
		if(GlobalBean.isDebug())
		    Toast.makeText(ChatActivity.this, "ERROR " + ret, Toast.LENGTH_LONG).show();
		else {
		    ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ESTADISTICASACTIVITY", "ADDBLOQUEADO", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
		    errMgr.start();
		}
	    }

	    if (pg != null) {
		pg.dismiss();
	    }
	}

    }
}
