package org.drademex.mentiroso;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.drademex.mentiroso.buzon.MensajesActivity;
import org.drademex.mentiroso.chat.ChatUtils;
import org.drademex.mentiroso.login.BuscarAmigosActivity;
import org.drademex.mentiroso.login.CrearPartidaActivity;
import org.drademex.mentiroso.login.CrearPartidaOfflineActivity;
import org.drademex.mentiroso.login.MenuLoginActivity;
import org.drademex.mentiroso.login.RankingActivity;
import org.drademex.mentiroso.login.UpdateUserActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.popup.TransparentPanel;
import org.drademex.mentiroso.pulltorefresh.PullToRefreshListFragment;
import org.drademex.mentiroso.tienda.ComplementoBean;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.tutorial.TutorialActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.JSONUtil;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.OutlineTextView;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.listview.BadgeView;
import org.drademex.mentiroso.util.listview.MesasAbiertasAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.drademex.mentiroso.util.manager.GCMManager;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.paneles.AmigosAdapter;
import org.drademex.mentiroso.util.paneles.BaseActivity;
import org.drademex.mentiroso.util.paneles.EligeFacebookActivity;
import org.drademex.mentiroso.util.paneles.IzquierdaListFragment;
import org.drademex.mentiroso.util.paneles.VerAmigosTask;
import org.drademex.mentiroso.util.thread.ActualizaMesasLibresThread;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.drademex.mentiroso.util.thread.ImageHilo;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.drademex.mentiroso.util.thread.RecargaThread;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MentirosoActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, OnAsyncTaskMessage {
	/**
	 * Static, so it outlives the instance that sets it. onCreate sets it to true just before
	 * finishing to open MenuLoginActivity. The next onCreate reads it, skips the splash, runs
	 * revisaEvaluado instead, and sets it back to false.
	 */
	public static boolean fromMenuLogin = false;
	private String TAG = "Mentiroso";

	/**
	 * Screen size holder built in onCreate and published through GlobalBean.setDim. Its
	 * facebookImage[0] slot keeps the last profile bitmap, so onWindowFocusChanged can put it back
	 * on userpicture.
	 */
	private Dimension dim;
	/**
	 * Replaced with a new AdManager each time CargaParametrosTask finishes or onResume passes its
	 * ad roll, and created lazily for video ads. onPause, onResume and onDestroy only touch it
	 * after a null check.
	 */
	AdManager ad;
	ConnectionManager cm;
	/**
	 * Preferences accessor used for the login flag and record, the language, the sign-up state,
	 * the evaluation counter and the tutorial flag. It is built at field initialisation, so it is
	 * ready before onCreate runs.
	 */
	ConfiguracionManager conf = new ConfiguracionManager(this);
	ListView mesasAbiertas;
	ListView partidasTerminadas;
	ProgressDialog pg;
	ProgressBar progressbar;
	ImageView userpicture;
	BadgeView badge;
	BadgeView badgeChat;
	public Animation animShow;
	public Animation animHide;
	/**
	 * Request code passed to startActivityForResult and to GlobalBean.openMaintenanceActivity.
	 * onActivityResult branches only on resultCode, so this value does not pick any branch there.
	 */
	int requestCode;

	private SoundManager soundManager;

	public IzquierdaListFragment menuIzquierda;

	private PullToRefreshListFragment mPullRefreshListFragment;

	public PullToRefreshListView mPullRefreshListView;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	/**
	 * Thread that refreshes the open tables every GlobalBean.getTiempoRefrescaMesas() units.
	 * onPause stops it, and so does notifyAsyncTaskMessage when the player has games in play.
	 * onResume starts a fresh one when none is running.
	 */
	ActualizaMesasLibresThread actMesas = null;
	/**
	 * Recharge countdown thread. It is kept after being stopped, so cargaRelojRecarga tells it to
	 * show its clock again instead of building a new one.
	 */
	RecargaThread rec = null;

	/**
	 * The activity as a Context, for anonymous listeners where this would refer to the listener
	 * itself.
	 */
	Context cont = this;

	/**
	 * False until the end of the first onResume. While false, onResume skips its refresh block and
	 * onWindowFocusChanged does nothing. onActivityResult sets it back to false on result code 123
	 * once parameters are loaded.
	 */
	boolean puederefrescar = false;

	public MentirosoActivity() {
		super(R.string.app_name);
	}

	private Tracker mTracker;

	/**
	 * Pull-to-refresh on the friends list: reloads the friends through VerAmigosTask, using the
	 * user id as a string. It does nothing when no user is set.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (GlobalBean.getUsuario() != null) {
			VerAmigosTask va = new VerAmigosTask(this);
			va.execute(GlobalBean.getUsuario().getId() + "");
		}
	}

	/**
	 * Reloads the main screen. It redraws the coin label and the sign-up hint, stops the recharge
	 * clock at the coin limit, and starts the profile picture download. It then posts action 2
	 * through JSONAsyncTask with this activity as listener, so the reply lands in
	 * notifyAsyncTaskMessage. The refresh buttons are swapped for a spinner until that callback
	 * restores them. GlobalBean.getUsuario() is used without a null check, so a user must already
	 * be set. vibra only decides whether the decor view vibrates first.
	 */
	public void refrescaLista(boolean vibra) {
		if (vibra)
			GlobalBean.vibra(this.getWindow().getDecorView());

		TextView txtCoinsUsu = (TextView) findViewById(R.id.coinusuario);

		txtCoinsUsu
				.setText(getString(R.string.text_coins) + " "
						+ GlobalBean.getUsuario().getBilling().getCoins());

		// A positive sign-up count hides the sign-up hint, and zero or less shows it.
		if (conf.getInscrito() > 0) {
			OutlineTextView outlin = (OutlineTextView) findViewById(R.id.mesasabiertasinscribirse);
			outlin.setVisibility(View.GONE);

		} else {
			OutlineTextView outlin = (OutlineTextView) findViewById(R.id.mesasabiertasinscribirse);
			outlin.setVisibility(View.VISIBLE);
		}

		// At or above the recharge limit no countdown is needed, so the recharge thread is
		// stopped.
		if (GlobalBean.getUsuario().getBilling().getCoins() >= GlobalBean
				.getLimiteRecarga())
			quitaRelojRecarga();

		// The picture id is the profile id unless that is "0", in which case the Facebook id is
		// used. The download runs on ImageHilo, and handler's CARGAIMAGENFACEBOOK case puts the
		// bitmap into userpicture.
		if (!"0".equals(GlobalBean.getUsuario().getIdPerfil())) {

			ImageHilo ih = new ImageHilo(handler,
					GlobalBean.getUriFacebookImage(), GlobalBean.getUsuario()
							.getIdPerfil(), "square");

			ih.start();
		} else {
			ImageHilo ih = new ImageHilo(handler,
					GlobalBean.getUriFacebookImage(), GlobalBean.getUsuario()
							.getIdFacebook(), "square");
			ih.start();

		}
		// Only the action code is sent. The progressbar given to JSONAsyncTask is hidden again by
		// notifyAsyncTaskMessage when the reply has code 0.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", "2"));
		JSONAsyncTask jsonTask = new JSONAsyncTask(this, progressbar,
				GlobalBean.getUriGameServlet(), params);
		jsonTask.setOnMessageListener(this);
		jsonTask.execute("");

		// Both refresh icons are hidden and progressbar2 is shown. Only a code-0 reply in
		// notifyAsyncTaskMessage turns them back, so after an error the spinner stays.
		ImageView imgAct = (ImageView) findViewById(R.id.btnrefrescar);
		ImageView imgAct2 = (ImageView) findViewById(R.id.btnrefrescar2);
		ProgressBar prog2 = (ProgressBar) findViewById(R.id.progressbar2);
		imgAct.setVisibility(View.GONE);
		imgAct2.setVisibility(View.GONE);
		prog2.setVisibility(View.VISIBLE);

		actualizaChatNoReads();

	}

	/**
	 * Same friends reload as onRefresh. onCreate calls it, and so do the invite listener's fail,
	 * exception and cancel paths.
	 */
	public void refrescaListaAmigos() {
		if (GlobalBean.getUsuario() != null) {
			VerAmigosTask va = new VerAmigosTask(this);
			va.execute(GlobalBean.getUsuario().getId() + "");
		}
	}

	public void openCrearPartida() {
		Intent intentC = new Intent(this, CrearPartidaActivity.class);
		startActivity(intentC);
	}

	/**
	 * Shares the invitation text plus the MARKET_URL_NO_ADS server parameter through a chooser.
	 * The link therefore comes from the map stored by CargaParametrosTask.
	 */
	private void compartir() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				getString(R.string.text_invitar_facebook)
						+ " "
						+ GlobalBean.getParamServer().get("MARKET_URL_NO_ADS"));
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.compartir)));
	}

	/**
	 * Starts a quick game after two checks. With fewer than 3 friends in AmigosAdapter's static
	 * list, it only shows an explanation dialog whose button does nothing. Otherwise a game is
	 * requested only while GlobalBean.numPartidasRapidas is zero or less, and a higher count shows
	 * the limit message instead. The adapter casts expect the friends list to be a
	 * HeaderViewListAdapter wrapping an AmigosAdapter, or they throw ClassCastException.
	 */
	private void crearPartidaRapida() {

		ListView actualListView = GlobalBean.activity.mPullRefreshListView
				.getRefreshableView();
		HeaderViewListAdapter adapterList = (HeaderViewListAdapter) actualListView
				.getAdapter();
		AmigosAdapter wrappedAdapter = (AmigosAdapter) adapterList
				.getWrappedAdapter();

		// Si no tengo al menos 3 amigos no me dejo....
		if (AmigosAdapter.getListAmigos().size() < 3) {
			MensajesManager msg = new MensajesManager(this);
			DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			msg.showConfirm(getString(R.string.game_crearpartida),
					getString(R.string.game_detallecrearpartida), si);

		} else {

			// Quick games are allowed only while numPartidasRapidas is zero or less.
			if (GlobalBean.numPartidasRapidas <= 0) {
				// Worked example: the arguments ("", "30", "4") reach doInBackground as
				// TIMEMOVE=30 and NUM_JUG=4. The first argument only goes into the debug log.
				enviaCreaPartidaTask task = new enviaCreaPartidaTask();
				task.execute("", Integer.toString(30), "4");
			} else {
				String partidasrapidas = getString(R.string.limite_partidasrapidas);
				AlertDialog alertDialog = new AlertDialog.Builder(
						MentirosoActivity.this).create();
				alertDialog.setMessage(partidasrapidas);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}

		}

	}

	/**
	 * Each click plays the button sound first, including ids that fall to the default case.
	 * Several ids share one action, so an icon and its caption open the same screen.
	 */
	@Override
	public void onClick(View v) {
		soundManager.playSound(SoundManager.PULSABOTON);
		switch (v.getId()) {

		// Barra del menú superior
		case R.id.btnmenuizq:
			// The menu mode is narrowed to one side so toggle opens that side, then set back to
			// LEFT_RIGHT so swipes can still open either menu.
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().toggle();
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			break;
		case R.id.btnrefrescar:
			refrescaLista(false);
			break;
		case R.id.btnmenuder:
			getSlidingMenu().setMode(SlidingMenu.RIGHT);
			getSlidingMenu().toggle();
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			break;

		// Teclas de abajo
		case R.id.letracrearpartida: {
			Intent intent = new Intent(this, CrearPartidaActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.letraoffline: {
			Intent intent = new Intent(this, CrearPartidaOfflineActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.letraamigos: {
			Intent intent = new Intent(this, BuscarAmigosActivity.class);

			startActivity(intent);

			break;
		}
		case R.id.letraranking: {
			Intent intent = new Intent(this, RankingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btnrapida:
			crearPartidaRapida();
			break;
		case R.id.txtshop_abiertas:
			// Same quick-game request and limit message as crearPartidaRapida, but without the
			// three-friend check.
			if (GlobalBean.numPartidasRapidas <= 0) {
				enviaCreaPartidaTask task = new enviaCreaPartidaTask();
				task.execute("", Integer.toString(30), "4");
			} else {
				String partidasrapidas = getString(R.string.limite_partidasrapidas);
				AlertDialog alertDialog = new AlertDialog.Builder(
						MentirosoActivity.this).create();
				alertDialog.setMessage(partidasrapidas);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
			break;
		case R.id.btnrapidacoin:
			crearPartidaRapida();
			break;
		case R.id.txt_rapidacoin:
			crearPartidaRapida();
			break;
		case R.id.btnshop: {
			Intent intent = new Intent(this, TiendaActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.txtshop: {
			Intent intent = new Intent(this, TiendaActivity.class);
			startActivity(intent);
			break;
		}
		// The mailbox opens for a result. onActivityResult then redraws the coin label when the
		// result code is 100.
		case R.id.btnbuzon: {
			Intent intent = new Intent(this, MensajesActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.txtbuzon: {
			Intent intent = new Intent(this, MensajesActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.btntutorial: {
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.txttutorial: {
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btnrefrescar2:
			refrescaLista(false);
			break;
		// Deleting finished games asks first. Only the yes button starts enviaBorrarPartidasTask,
		// and no closes the dialog.
		case R.id.btnborrar:
			MensajesManager msg = new MensajesManager(this);
			DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					enviaBorrarPartidasTask task = new enviaBorrarPartidasTask();
					task.execute("");
				}
			};
			DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			};

			msg.showConfirm(getString(R.string.delete_label),
					getString(R.string.delete_question), si, no);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a create-game request (action 9) built from the three strings (log label, seconds per
	 * move, player count). On "OK" it takes the creation price from the local coin balance and
	 * refreshes the list. Known ESTADO_MENSAJE values get their own dialogs, and any other reply
	 * shows a generic error. It shows and dismisses the activity's shared pg, so it must run after
	 * onCreate has built that dialog.
	 */
	private class enviaCreaPartidaTask extends AsyncTask<String, Integer, String> {

		boolean esConComplementos = false;

		protected void onPreExecute() {

			pg.setMessage(getString(R.string.text_creating_game));
			// An exception from showing the dialog is swallowed so the request still goes out.
			try {
				pg.show();
			} catch (Exception e) {

			}

		}

		protected String doInBackground(String... datos) {
			ConnectionManager cm = new ConnectionManager(
					MentirosoActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "9"));
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
					.getUsuario().getId())));
			params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
			// Las pongo siempre como privadas
			params.add(new BasicNameValuePair("PRIVADA",  "true"));
			params.add(new BasicNameValuePair("BILLING_COMP", "false"));
			params.add(new BasicNameValuePair("NUM_JUG", datos[2]));
			// AUTENTICACION
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario()
					.getToken()));
			params.add(new BasicNameValuePair("email",GlobalBean.getUsuario()
					.getEmail()));
			// Tells the server whether ads are on, from AdManager.isShowingAds().
			if (AdManager.isShowingAds())
				params.add(new BasicNameValuePair("showAds","YES"));
			else
				params.add(new BasicNameValuePair("showAds","NO"));

			// URL: servlet de creación de partidas
			String s = null;
			GlobalBean.d("Solicitud de creacion de partida desde Mentiroso Activity: "
					+ datos[0]);
			// On ConnectionException s stays null. The dialog is closed here, and onPostExecute
			// then does nothing, so the player gets no message.
			try {
				s = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}
			return s;
		}

		protected void onPostExecute(String resultados) {
			if (resultados != null) {
				GlobalBean.d("El servidor devuelve:" + resultados);

				pg.dismiss();
				String creapartida_exito = getString(R.string.creapartida_exito);
				try {
					JSONObject jsonRet = new JSONObject(resultados);
					// Worked example: with COINS_X_PARTIDAS_CS set to "5x20", the creation price
					// is 20. Here 20 is taken from the local balance and the dialog adds "cost 20
					// coin". The server decides the real charge, and refrescaLista below reloads
					// the data.
					if ("OK".equals(jsonRet.getString("ESTADO"))) {
						GlobalBean.getUsuario()
								.getBilling()
								.decrementaCoins(
										GlobalBean.getPrecioCreaPartida());
						creapartida_exito += "\n\n"
								+ getString(R.string.bil_coste) + " "
								+ GlobalBean.getPrecioCreaPartida() + " "
								+ getString(R.string.bil_coin);
						AlertDialog alertDialog = new AlertDialog.Builder(
								MentirosoActivity.this).create();
						alertDialog.setMessage(creapartida_exito);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
						// The refresh starts before the dialog is shown, so the tables reload
						// behind it.
						refrescaLista(false);
						alertDialog.show();
					} else {
						// Checked in order: MAX_PAR_X_USU shows the per-user limit, NOT_SALDO
						// offers a shop button, and MAX_PAR_RENDIDAS shows the surrender limit.
						// Any other reply shows a generic error, plus either a debug toast or a
						// report through ErrorHilo.
						if ("MAX_PAR_X_USU".equals(jsonRet
								.getString("ESTADO_MENSAJE"))) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									MentirosoActivity.this).create();
							alertDialog.setIcon(R.drawable.ic_launcher);
							alertDialog
									.setTitle(getString(R.string.app_name));
							alertDialog
									.setMessage(getString(R.string.creapartida_limite2));
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							alertDialog.show();
						} else {
							if ("NOT_SALDO".equals(jsonRet
									.getString("ESTADO_MENSAJE"))) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										MentirosoActivity.this).create();
								alertDialog.setTitle(getString(R.string.app_name));
								alertDialog.setMessage(getString(R.string.bil_not_coin));

								alertDialog.setButton2(getString(R.string.tienda),new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent intent = new Intent(
														MentirosoActivity.this,
														TiendaActivity.class);
												startActivity(intent);

											}
										});
								alertDialog.setIcon(R.drawable.shop);
								alertDialog.show();
							} else {
								if ("MAX_PAR_RENDIDAS".equals(jsonRet
										.getString("ESTADO_MENSAJE"))) {
									AlertDialog alertDialog = new AlertDialog.Builder(
											MentirosoActivity.this).create();
									alertDialog.setTitle(getString(R.string.app_name));
									alertDialog.setMessage(getString(R.string.creapartida_limite_rendidas));

									alertDialog.setButton2(
											getString(R.string.user_accept_label),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});
									alertDialog.setIcon(R.drawable.ic_launcher);
									alertDialog.show();
								} else {
									AlertDialog alertDialog = new AlertDialog.Builder(
											MentirosoActivity.this).create();
									alertDialog.setMessage("Error creando partida");
									alertDialog.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});

									if (GlobalBean.isDebug()) {
										Toast.makeText(
												MentirosoActivity.this,
												"ERROR " + resultados,
												Toast.LENGTH_LONG).show();
									} else {
										ErrorHilo errMgr = new ErrorHilo(
												new ErrorBean("0",
														"CREARPARTIDAACTIVITY",
														"CREARPARTIDA",
														"RETORNO: " + resultados,
														Arrays.toString(Thread
																.currentThread()
																.getStackTrace())));

										errMgr.start();
									}

								}
							}
						}
					}
				} catch (Exception e) {
					// A reply that is not valid JSON or lacks ESTADO only reaches the log. pg was
					// already dismissed before parsing.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the player's finished games with action 10 and its own ProgressDialog. The reply is
	 * plain text split on "|". When the first field, trimmed, is "OK" the list is refreshed, and
	 * anything else is shown in a toast.
	 */
	private class enviaBorrarPartidasTask extends
			AsyncTask<String, Integer, String> {

		ProgressDialog pg;

		protected void onPreExecute() {
			GlobalBean.d("enviaBorrarPartidasTask Lanza onPreExecute");
			pg = new ProgressDialog(MentirosoActivity.this);
			pg.setMessage(getString(R.string.text_loading));
			pg.show();

		}

		protected String doInBackground(String... response) {
			GlobalBean.d("enviaBorrarPartidasTask Lanza doInBackground");
			ConnectionManager cm = new ConnectionManager(
					MentirosoActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "10"));
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
					.getUsuario().getId())));
			// AUTENTICACION
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario()
					.getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario()
					.getEmail()));

			// If postData throws, ret keeps this empty string. onPostExecute then finds no "OK"
			// and shows "ERROR: " with nothing after it.
			String ret = new String();
			try {
				ret = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}
			return ret;
		}

		protected void onPostExecute(String ret) {
			if (ret != null) {
				GlobalBean.d("enviaBorrarPartidasTask Lanza onPostExecute:"
						+ ret);

				// split takes a regular expression, so the pipe is escaped. For "OK|3",
				// resultados[0] is "OK".
				String[] resultados = ret.split("\\|");
				if (!resultados[0].trim().equals("OK")) {
					Toast.makeText(getBaseContext(), "ERROR: " + ret,
							Toast.LENGTH_LONG).show();
				} else {
					refrescaLista(false);
				}
				pg.dismiss();
			}
		}
	}

	/**
	 * Sets SplashActivity.result to 123 and resets veces, releases GCMRegistrar with the
	 * application context, and destroys the ad only when an ad view exists.
	 */
	@Override
	protected void onDestroy() {
		SplashActivity.result = 123;
		SplashActivity.veces = 0;
		GCMRegistrar.onDestroy(this.getApplicationContext());

		if (ad != null)
			if (ad.getAdView() != null)
				ad.destroy();
		super.onDestroy();
	}

	/**
	 * Clears the push service's reference to this activity. It is set again in onCreate and in the
	 * refresh block of onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GCMIntentService.listar_activity = null;
	}

	/**
	 * Pauses the AdMob view and stops the open-tables thread. onResume resumes the first and
	 * starts a new thread when needed.
	 */
	@Override
	protected void onPause() {
		if (ad != null) {
			if (ad.getAdViewAdmob() != null) {
				ad.getAdViewAdmob().pause();
			}
		}
		if (actMesas != null)
			actMesas.setRunning(false);

		super.onPause();
		GCMIntentService.listar_activity = null;
	}

	/**
	 * Starts or re-shows the coin recharge countdown. It acts only when no countdown is running, a
	 * user is set, and coins are in the range 0 up to but not including the recharge limit.
	 * Seconds left are the period minus the server time modulo the period. Example: server seconds
	 * 3700 and a 3600-second period give a remainder of 100, so the thread starts with 3500
	 * seconds. The period is a divisor here, so it must be non-zero.
	 */
	private void cargaRelojRecarga() {
		if ((rec == null || !rec.isRunning())
				&& (GlobalBean.getUsuario() != null)
				&& (GlobalBean.getUsuario().getBilling().getCoins() < GlobalBean
						.getLimiteRecarga())
				&& GlobalBean.getUsuario().getBilling().getCoins() >= 0) {

			int ser = GlobalBean.getSegundosDeHoraServidor();
			int tiempo = GlobalBean.getSegundosEnRecarga();
			int modu = ser % tiempo;

			// A stopped thread is not restarted. It is only asked to show its clock again, and new
			// RecargaThread objects are built only while rec is null.
			if (rec == null) {
				rec = new RecargaThread(handlerRecarga,
						GlobalBean.getSegundosEnRecarga() - modu,
						GlobalBean.getCoinsRecarga());
				rec.start();
			} else {
				rec.muestraReloj();
			}
		}
	}

	/**
	 * Stops the countdown by clearing its running flag. rec is kept, so the next cargaRelojRecarga
	 * call takes the muestraReloj branch.
	 */
	private void quitaRelojRecarga() {
		if (rec != null && rec.isRunning())
			rec.setRunning(false);
	}

	/**
	 * Runs on every return to the screen. The first part (ads visibility, open-tables thread,
	 * screen hit) runs each time. The block guarded by puederefrescar reruns the recharge clock,
	 * the ad roll, the push hook, the list reload and the user labels, but only from the second
	 * resume on. It ends by setting puederefrescar and resuming the AdMob view. mTracker is set at
	 * the end of onCreate, and the screen hit needs it.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		actualizaPubli();

		// The thread starts only for a positive interval and only when none is running, so two
		// threads never poll at once from here.
		if (GlobalBean.getTiempoRefrescaMesas() > 0)
			if (actMesas == null || !(actMesas.isRunning())) {
				actMesas = new ActualizaMesasLibresThread(this,
						GlobalBean.getTiempoRefrescaMesas());
				actMesas.start();
			}
		mTracker.setScreenName("Pantalla~" + "MentirosoActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (puederefrescar) {

			cargaRelojRecarga();
			LinearLayout vista = (LinearLayout) findViewById(R.id.publipago);
			if (vista != null) {
				if (vista.isShown()) {
					HashMap<String, String> paramServer = GlobalBean.getParamServer();
					// A null parameter map makes paramServer.get throw NullPointerException, which
					// is caught, so probPubli stays 1.
					int probPubli = 1;
					try {
						probPubli = StringUtil.parseInt(paramServer.get("PROB_PUBLI_PPAL"));
					} catch (NullPointerException e) {
					}
					// A new AdManager replaces the previous one each time this block passes the
					// visibility check. Ads are shown only when StringUtil.getAlea(probPubli)
					// returns 1, and failures are reported through ErrorHilo.
					ad = new AdManager(this, GlobalBean.getTipoPubli());
					if (StringUtil.getAlea(probPubli)==1) {
						try {
							ad.showAdsIfPossible();
						} catch (Exception e) {
							ErrorHilo errMgr = new ErrorHilo(new ErrorBean(
									"MENTIROSOACTIVITY", "onResume",
									"Linea 1890", e.toString(), Arrays
											.toString(Thread.currentThread()
													.getStackTrace())));
							errMgr.start();
						}
					}
				}
			}

			// Gives the push service this activity again after onPause or onStop cleared it.
			GCMIntentService.listar_activity = this;

			if (conf.getLogado()) {
				// onCreate has already called refrescaLista; its first resume doesn't get here (puederefrescar).
				refrescaLista(false);
			}

			// refresco componentes de la pantalla
			// --------------------------------------------
			TextView txtNombreUsu = (TextView) findViewById(R.id.nomusuario);
			UsuarioBean usu = GlobalBean.getUsuario();
			// Players without a Facebook id, or with id "0", see name and both surnames. Facebook
			// players see only the first name.
			if (usu.getIdFacebook() == null
					|| "0".equals(usu.getIdFacebook())) {
				txtNombreUsu.setText(usu.getNombre() + " "
						+ usu.getApellido1() + " " + usu.getApellido2());
			} else {
				txtNombreUsu.setText(""+usu.getNombre());
			}

			// Flag and category come from the country code and the points, through FlagManager and
			// CategoriaManager, so they follow any points change made by notifyAsyncTaskMessage.
			ImageView imgCat = (ImageView) findViewById(R.id.icono_categoria);
			ImageView flagpicture = (ImageView) findViewById(R.id.imagenflag);
			flagpicture.setImageResource(FlagManager.getFlag(usu.getCodPais()));
			TextView cat = (TextView) findViewById(R.id.buscar_categoria);
			imgCat.setImageResource(CategoriaManager
					.getCodigoCategoria(usu.getPuntos()));
			cat.setText(getString(CategoriaManager.getNombreCategoria(usu
					.getPuntos())));

			// Coins are redrawn only when billing is on. CargaParametrosTask hides this label when
			// the server turns billing off.
			if (usu.getBilling().isBilling()) {
				TextView coins = (TextView) findViewById(R.id.coinusuario);

				coins.setText(getString(R.string.text_coins) + " "
						+ usu.getBilling().getCoins());
			}
		}

		actualizaChatNoReads();
		puederefrescar = true;
		if (ad != null)
			if (ad.getAdViewAdmob() != null)
				ad.getAdViewAdmob().resume();
	}

	/**
	 * Counts unread chat messages with ChatUtils.getsNoReads(this, null) and shows the number on
	 * the badge of the right-menu button, or hides the badge when the count is zero or less.
	 * badgeChat is created in onCreate, so this must not run before that point.
	 */
	void actualizaChatNoReads() {
		int chatnoreads = ChatUtils.getsNoReads(this, null);
		if (chatnoreads > 0) {
			badgeChat.setText(Integer.toString(chatnoreads));
			badgeChat.show();

		} else {
			badgeChat.hide();
		}

	}

	/**
	 * Calls finish after the default back handling, so the activity closes even when super does
	 * not finish it.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shows the HelpManager help each time the activity comes back from the stopped state.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		HelpManager hm = new HelpManager(this);
		hm.show();
	}

	/**
	 * Every result is first passed to SimpleFacebook so its login flow can finish. Branches go by
	 * resultCode only: 10 closes the screen, and 100 redraws the coins. 123 runs revisaEvaluado
	 * when parameters are in and the player is logged, then sets puederefrescar back to false.
	 * RESULT_OK loads parameters if they are missing, runs revisaEvaluado for a logged player, and
	 * reloads the list if it has not been loaded yet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		GlobalBean.d("onActivityResult " + "and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		if (resultCode == 10)
			finish();
		else if (resultCode == 100) {
			TextView txtCoins = (TextView) findViewById(R.id.coinusuario);
			txtCoins.setText(getString(R.string.text_coins) + " "
					+ GlobalBean.getUsuario().getBilling().getCoins());
		} else if (resultCode == 123) {
			if (SplashActivity.parametros) {
				if (conf.getLogado()) {
					revisaEvaluado();
				}
				puederefrescar = false;
			}
		} else if (resultCode == RESULT_OK) {
			if (!SplashActivity.parametros) {
				CargaParametrosTask task = new CargaParametrosTask();
				task.execute("");
			}
			if (conf.getLogado()) {
				revisaEvaluado();

			}
			if (!SplashActivity.refrescado) {
				refrescaLista(false);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView to apply to this
		// window.
		this.setTheme(R.style.Theme_Sherlock_NoActionBar);

		super.onCreate(savedInstanceState);

		// Published globally so other classes can reach this instance. crearPartidaRapida itself
		// reads the friends list through GlobalBean.activity.
		GlobalBean.activity = this;

		MensajesManager.quitarNotificacion(this);
		// The SimpleFacebook instance is fetched early because onActivityResult and the friends
		// request below use it.
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		
		// The language chosen in the settings (ConfiguracionActivity) is applied again at each start
		Locale idioma = new Locale(conf.getIdioma());
		// The stored language becomes the JVM default and the resources configuration before the
		// layout is inflated, so getString returns that language. GlobalBean gets the upper-case
		// code, for example "es" becomes "ES".
		Locale.setDefault(idioma);
		Configuration config = new Configuration();
		config.locale = idioma;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		GlobalBean.setLocale(idioma.getLanguage().toUpperCase());
		setContentView(R.layout.listarpartidas);

		// Dimensiones de la pantalla
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width and height go into a Dimension shared through GlobalBean. The handler also
		// stores the profile bitmap in it.
		dim = new Dimension(display.getWidth(), display.getHeight(),
				getResources());
		GlobalBean.setDim(dim);

		// Sounds are registered under SoundManager keys and the manager is published through
		// GlobalBean, so other screens play the same clips.
		soundManager = new SoundManager();
		soundManager.initSounds(this);
		soundManager.addSound(SoundManager.PULSABOTON, R.raw.pulsaboton);
		soundManager.addSound(SoundManager.GANAR, R.raw.gana);
		soundManager.addSound(SoundManager.PERDER, R.raw.perder);
		soundManager.addSound(SoundManager.INICIO, R.raw.inicio);
		soundManager.addSound(SoundManager.MOVIMIENTO, R.raw.perder);
		soundManager.addSound(SoundManager.FIN, R.raw.fin);
		soundManager.addSound(SoundManager.PULSABOTONERA, R.raw.pulsabotonera);
		soundManager.addSound(SoundManager.MOVER_CARTA, R.raw.mover_carta);
		soundManager.addSound(SoundManager.ROBAR, R.raw.robar2_cartas);

		GlobalBean.setSoundManager(soundManager);

		// The chat history store has to be open before actualizaChatNoReads counts unread messages
		// further down.
		ChatUtils.startChatHistoryDB(this);

		cm = new ConnectionManager(this);

		// Obtenemos la versión actual de la aplicación...
		PackageInfo packageInfo;
		// Version name and code feed the parameter request, the new-version popup and the MIN_VER
		// check. If the lookup fails it is only printed, and the values stay unset.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			GlobalBean.setVersion(packageInfo.versionName);
			GlobalBean.setVersionCode(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Obtengo si usuario esta logado..
		String strDatosLogin = conf.getDatosLogin();
		// Comprobamos que existe el flag y que los datos no están vacíos
		if (conf.getLogado() && strDatosLogin != null
				&& !"null".equals(strDatosLogin) && !"".equals(strDatosLogin)) {

			// The login record is split on the escaped pipe, and only the field count is used to
			// choose the format. Both branches run Integer.parseInt on id and points without a
			// catch, so a malformed record throws here.
			String[] arrDatosLogin = strDatosLogin.split("\\|");

			UsuarioBean usu;
			// Two stored formats. With 16 fields, the older format has no partauto and no offline
			// points, so "y" and 1000 are used and the record is re-saved in the current format. Any other count is
			// parsed with partauto. A 17-field record gets its last field repeated, so the
			// optional ID_PERFIL is filled.
			if (arrDatosLogin.length == 16) {
				// Worked example: a 16-field record pairs its fields with these 16 names.
				// UsuarioBean then gets 1000 offline points and "y" for the missing automatic-play
				// field.
				String params = "token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|puntos|idfacebook|ID_PERFIL";
				ParametrosManager parMgr = new ParametrosManager(params,
						strDatosLogin);
				int id = Integer.parseInt(parMgr.get("id"));
				int puntos = Integer.parseInt(parMgr.get("puntos"));
				int puntosOffline = 1000;

				usu = new UsuarioBean(id, parMgr.get("nombre"),
						parMgr.get("ap1"), parMgr.get("ap2"),
						parMgr.get("email"), parMgr.get("pass"),
						parMgr.get("pais"), parMgr.get("codpais"),
						parMgr.get("comaut"), parMgr.get("ciudad"),
						parMgr.get("pueblo"), parMgr.get("cp"),
						GlobalBean.getAplicacion(), parMgr.get("token"),
						puntos, puntosOffline, parMgr.get("idfacebook"), "y",
						parMgr.get("ID_PERFIL"));

				conf.setDatosLogin(usu.getDatosLogin());
			}

			else {
				String params = "token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|partauto|puntos|puntosoffline|idfacebook|ID_PERFIL";

				GlobalBean.d("Datos Login: " + strDatosLogin);

				// Worked example: in a 17-field record, field 16 is idfacebook. Appending it again
				// makes 18 values for the 18 names, so ID_PERFIL gets the same value as
				// idfacebook.
				if (arrDatosLogin.length == 17)
					strDatosLogin = strDatosLogin + "|" + arrDatosLogin[16]; // La ultima es opcional

				ParametrosManager parMgr = new ParametrosManager(params,
						strDatosLogin);
				int id = Integer.parseInt(parMgr.get("id"));
				int puntos = Integer.parseInt(parMgr.get("puntos"));
				// Los puntos offline, a veces son inválidos para la migración
				int puntosOffline = 1000;
				// A parse failure keeps 1000 offline points. The id and points above have no such
				// fallback.
				try {
					puntosOffline = Integer.parseInt(parMgr
							.get("puntosoffline"));
				} catch (NumberFormatException e) {
				}

				usu = new UsuarioBean(id, parMgr.get("nombre"),
						parMgr.get("ap1"), parMgr.get("ap2"),
						parMgr.get("email"), parMgr.get("pass"),
						parMgr.get("pais"), parMgr.get("codpais"),
						parMgr.get("comaut"), parMgr.get("ciudad"),
						parMgr.get("pueblo"), parMgr.get("cp"),
						GlobalBean.getAplicacion(), parMgr.get("token"),
						puntos, puntosOffline, parMgr.get("idfacebook"),
						parMgr.get("partauto"), parMgr.get("ID_PERFIL"));

			}
			GlobalBean.setUsuario(0, usu);

			// Compruebo si existe el elemento manifest....
			int c = 0;
			boolean registrado = false;
			// Each of the two loops tries up to 8 times and stops at the first try that throws
			// nothing. Failures are only logged, so setup goes on even if all 8 tries fail. This
			// first loop only checks the device and manifest. It sets the push service's activity
			// before each check.
			while (c < 8 && !registrado) {
				try {
					GCMIntentService.listar_activity = this;
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);
					// NO hago el registro de GCM (MANUAL)
					registrado = true;
				} catch (Exception e1) {
					GlobalBean
							.d("No se puede hacer el Registro" + e1.toString());
				}
				c++;
			}

			// Registro de nuevo
			c = 0;
			registrado = false;
			while (c < 8 && !registrado) {
				try {
					// Lanzo el registro de GCM
					GCMManager gcm = new GCMManager();
					// The GCMManager is bound to this activity before registrarGCM is called,
					// inside the same retry scheme as the loop above.
					GCMManager.setActivity(this);
					gcm.registrarGCM();
					registrado = true;
				} catch (Exception e1) {
					GlobalBean
							.d("No se puede hacer el Registro" + e1.toString());
				}
				c++;
			}
			conf.setFirst(false);
		} else {
			// With no usable login, the user is replaced by an empty bean and the stored login is
			// cleared. The login screen opens, fromMenuLogin is raised, and the return skips the
			// rest of onCreate.
			GlobalBean.setUsuario(0, new UsuarioBean());
			conf.setLogado(false);
			conf.setDatosLogin("");
			Intent intent = new Intent(this, MenuLoginActivity.class);
			startActivityForResult(intent, requestCode);
			fromMenuLogin = true;
			finish();
			return;
		}

		GlobalBean.d("fromMenuLogin" + fromMenuLogin);

		// A normal start opens the splash for a result. A start right after login skips it and
		// goes straight to the evaluation prompt check.
		if (!fromMenuLogin) {
			Intent intentS = new Intent(this, SplashActivity.class);
			startActivityForResult(intentS, requestCode);
		} else {
			fromMenuLogin = false;
			if (conf.getLogado()) {
				revisaEvaluado();
			}
		}

		// Without a connection the maintenance screen opens over the splash, and the parameters
		// are not loaded.
		if (cm.verificaConexion(this)) {
			CargaParametrosTask task = new CargaParametrosTask();
			task.execute("");
		} else {
			GlobalBean.openMaintenanceActivity(this, requestCode, MaintenanceActivity.MODONOINTERNET, 1);
		}

		// onClick has no case for this id, so taps on the bar only play the button sound.
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setOnClickListener(this);

		// Define global font
		Typeface font = Typeface.createFromAsset(getAssets(), "Bauhaus93.TTF");

		// The font is loaded once from assets and shared through GlobalBean for other screens.
		GlobalBean.setFont(font);

		TextView letraCrear = (TextView) findViewById(R.id.letracrearpartida);

		TextView letraRanking = (TextView) findViewById(R.id.letraranking);
		TextView letraBuscarAmigos = (TextView) findViewById(R.id.letraamigos);
		TextView letraOffline = (TextView) findViewById(R.id.letraoffline);

		// Shared progress dialog used by enviaCreaPartidaTask, CargaParametrosTask,
		// CargaComplementosTask and the VINCULARUSER message.
		pg = new ProgressDialog(this);

		// Define font styles
		TextView txtCabecera = (TextView) findViewById(R.id.cabeceralistarpartidas);

		TextView txtTienda = (TextView) findViewById(R.id.txtshop);
		TextView txtTutorial = (TextView) findViewById(R.id.txttutorial);
		TextView txtRapida = (TextView) findViewById(R.id.txtshop_abiertas);
		TextView txtRapidaCoin = (TextView) findViewById(R.id.txt_rapidacoin);
		TextView txtBuzon = (TextView) findViewById(R.id.txtbuzon);

		ImageView imgAct = (ImageView) findViewById(R.id.btnrefrescar);
		ImageView imgAct2 = (ImageView) findViewById(R.id.btnrefrescar2);

		ImageView imgIzq = (ImageView) findViewById(R.id.btnmenuizq);

		ImageView imgDer = (ImageView) findViewById(R.id.btnmenuder);
		ImageView imgBorrar = (ImageView) findViewById(R.id.btnborrar);
		ImageView imgRapida = (ImageView) findViewById(R.id.btnrapida);
		ImageView imgRapidaCoin = (ImageView) findViewById(R.id.btnrapidacoin);

		ImageView imgTienda = (ImageView) findViewById(R.id.btnshop);
		ImageView imgTutorial = (ImageView) findViewById(R.id.btntutorial);
		ImageView imgBuzon = (ImageView) findViewById(R.id.btnbuzon);

		// Mailbox badge. notifyAsyncTaskMessage sets its text to the message count, or hides it at
		// zero.
		badge = new BadgeView(this, imgBuzon);
		badge.setText("");
		badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badge.setBadgeMargin(1,1);
		
		// Unread-chat badge on the right-menu button. It has to exist before the
		// actualizaChatNoReads call below.
		badgeChat = new BadgeView(this, imgDer);
		badgeChat.setBadgePosition(BadgeView.POSITION_BOTTOM_LEFT);
		badgeChat.setBadgeMargin(0,0);
		
		actualizaChatNoReads();

		// Oculta la publicidad si el usuario no la tiene
		if (GlobalBean.getUsuario() != null
				&& !GlobalBean.getUsuario().getBilling().isPubli()) {
			// Same rule as actualizaPubli: the ad container is hidden when billing says the player
			// has no ads. It is never shown again from this class.
			LinearLayout layone = (LinearLayout) findViewById(R.id.internLayout2);
			layone.setVisibility(View.GONE);
		}

		// Cargamos imagen de usuario aqui
		ImageView imgFoto = (ImageView) findViewById(R.id.imagenusu);

		// The placeholder picture gets 8-pixel rounded corners until the downloaded picture
		// replaces it.
		Bitmap bp = ImageUtil.getRoundedCornerBitmap(imgFoto.getDrawable(), 8,
				true);
		imgFoto.setImageBitmap(bp);
		// Font
		txtCabecera.setTypeface(font);
		letraCrear.setTypeface(font);
		letraRanking.setTypeface(font);
		letraOffline.setTypeface(font);
		letraBuscarAmigos.setTypeface(font);
		letraRanking.setTypeface(font);

		// Listener's
		letraCrear.setOnClickListener(this);
		letraOffline.setOnClickListener(this);
		letraBuscarAmigos.setOnClickListener(this);
		letraRanking.setOnClickListener(this);
		imgRapida.setOnClickListener(this);
		imgRapidaCoin.setOnClickListener(this);
		txtRapida.setOnClickListener(this);
		txtRapidaCoin.setOnClickListener(this);
		imgAct.setOnClickListener(this);
		imgAct2.setOnClickListener(this);
		imgDer.setOnClickListener(this);
		imgIzq.setOnClickListener(this);
		imgBorrar.setOnClickListener(this);
		imgRapida.setOnClickListener(this);
		imgTienda.setOnClickListener(this);
		imgTutorial.setOnClickListener(this);
		txtTienda.setOnClickListener(this);
		txtTutorial.setOnClickListener(this);
		imgBuzon.setOnClickListener(this);
		txtBuzon.setOnClickListener(this);

		partidasTerminadas = (ListView) findViewById(R.id.lista_partidasterminadas);
		mesasAbiertas = (ListView) findViewById(R.id.lista_mesasabiertas);

		// Ponemos los textos del usuario
		TextView txtNombreUsu = (TextView) findViewById(R.id.nomusuario);
		TextView txtPuntosUsu = (TextView) findViewById(R.id.punusuario);
		TextView txtCoinsUsu = (TextView) findViewById(R.id.coinusuario);
		userpicture = (ImageView) findViewById(R.id.imagenusu);
		ImageView flagpicture = (ImageView) findViewById(R.id.imagenflag);

		UsuarioBean usu = GlobalBean.getUsuario();

		txtPuntosUsu.setText(getString(R.string.text_points) + " "
				+ GlobalBean.getUsuario().getPuntos() + " " + "(Off: "
				+ GlobalBean.getUsuario().getPuntosOffline() + ")");

		txtCoinsUsu.setText(getString(R.string.text_coins) + " "
				+ GlobalBean.getUsuario().getBilling().getCoins());

		if (usu.getIdFacebook() == null
				|| "0".equals(usu.getIdFacebook())) {
			txtNombreUsu.setText(usu.getNombre() + " " + usu.getApellido1()
					+ " " + usu.getApellido2());
		} else {
			txtNombreUsu.setText(""+usu.getNombre());
		}

		flagpicture.setImageResource(FlagManager.getFlag(usu.getCodPais()));

		// An empty country code also removes the flag background.
		if ("".equals(usu.getCodPais()))
			flagpicture.setBackgroundDrawable(null);

		if (!"0".equals(GlobalBean.getUsuario().getIdPerfil())) {
			ImageHilo ih = new ImageHilo(handler,
					GlobalBean.getUriFacebookImage(), GlobalBean.getUsuario()
							.getIdPerfil(), "square");
			ih.start();
		} else {
			ImageHilo ih = new ImageHilo(handler,
					GlobalBean.getUriFacebookImage(), GlobalBean.getUsuario()
							.getIdFacebook(), "square");
			ih.start();
		}

		GlobalBean.d("ATENCION: " + getResources().getString(R.string.screen));

		GCMIntentService.listar_activity = this;

		// Starts the list load now. The first onResume doesn't repeat it (puederefrescar is still false).
		if (conf.getLogado()) {
			refrescaLista(false);

		}
		
		if (usu.getIdFacebook() == null
				|| "0".equals(usu.getIdFacebook())) {
			txtNombreUsu.setText(usu.getNombre() + " " + usu.getApellido1()
					+ " " + usu.getApellido2());
		} else {
			txtNombreUsu.setText(""+usu.getNombre());
		}
		
		ImageView imgCat = (ImageView) findViewById(R.id.icono_categoria);
		TextView cat = (TextView) findViewById(R.id.buscar_categoria);
		imgCat.setImageResource(CategoriaManager.getCodigoCategoria(usu
				.getPuntos()));
		cat.setText(getString(CategoriaManager.getNombreCategoria(usu
				.getPuntos())));

		// The left menu holds IzquierdaListFragment, and the right menu uses menu_frame_two. Both
		// use LEFT_RIGHT mode so either side can be swiped open.
		setBehindContentView(R.layout.content_frame);

		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setTouchModeAbove(1);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

		menuIzquierda = new IzquierdaListFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, menuIzquierda).commit();

		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

		// The pull-to-refresh friends fragment is looked up by id. Its list reports pulls to this
		// activity's onRefresh, which reloads the friends.
		mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_ptr_list);

		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);

		mPullRefreshListFragment.setListShown(true);

		// Pulling the main scroll view reloads the games. notifyAsyncTaskMessage calls
		// onRefreshComplete when a code-0 reply arrives.
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						refrescaLista(false);
					}
				});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// With an open Facebook session, the friends are fetched and handed to
		// onFriendsRequestListener, which syncs their ids with the server. A thrown exception
		// becomes a debug toast or an ErrorHilo report. The friends list is then reloaded from the
		// server either way.
		if (mSimpleFacebook != null ) {
			if (mSimpleFacebook.isLogin()) {
				try {
					mSimpleFacebook.getFriends(onFriendsRequestListener);
				} catch (Exception e1) {
					if (GlobalBean.isDebug()) {
						Toast.makeText(this,
								"ERROR: " + e1.getLocalizedMessage(),
								Toast.LENGTH_LONG).show();
					} else {
						new ErrorHilo(new ErrorBean("0", "MENTIROSOACTIVITY",
								"juegaconmigo", "RETORNO: else",
								Arrays.toString(e1
										.getStackTrace()))).start();

					}
				}
			}
		}

		// Recuperar amigos, para ver si tiene en la plataforma.....
		refrescaListaAmigos();

		// The popup appears once per version, because the current version is stored as soon as it
		// is detected as new.
		if (conf.esNuevaVersion(GlobalBean.getVersion())) {
			conf.setNuevaVersion(GlobalBean.getVersion());

			TransparentPanel popup = (TransparentPanel) findViewById(R.id.popup_window);
			popup.setVisibility(View.VISIBLE);
			initPopup();
		} else {
			TransparentPanel popup = (TransparentPanel) findViewById(R.id.popup_window);
			popup.setVisibility(View.GONE);
		}

		// Get tracker.
		mTracker = ((AnalyticsApplication) getApplication())
				.getDefaultTracker();

	}

	/**
	 * Handles the Facebook request dialog used to ask friends for coins. Errors are reported
	 * through ErrorHilo, with a separate label when the player cancelled. When a request id comes
	 * back, the invited ids are joined and sent to the server with tag_pedir_coins. A missing
	 * request id is reported too.
	 */
	WebDialog.OnCompleteListener onCompletePedirListener = new WebDialog.OnCompleteListener() {

		@Override
		public void onComplete(Bundle values, FacebookException error) {
			if (error != null) {
				if (error instanceof FacebookOperationCanceledException) {

					ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0",
							"MENTIROSOACTIVITY", "PEDIRCOINS",
							"RETORNO: FacebookOperationCanceledException",
							Arrays.toString(Thread.currentThread()
									.getStackTrace())));

					errMgr.start();

				} else {

					ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0",
							"MENTIROSOACTIVITY", "PEDIRCOINS", "RETORNO: else",
							Arrays.toString(Thread.currentThread()
									.getStackTrace())));

					errMgr.start();

				}
			} else {

				final String requestId = values.getString("request");
				if (requestId != null) {

					List lista = fetchInvitedFriends(values);
					Iterator itLista = lista.iterator();

					String friend = "";
					String friends = "";

					// Each id is followed by a comma, so ids a and b give "a,b,".
					while (itLista.hasNext()) {
						friend = (String) itLista.next();
						friends += friend + ",";
					}

					EnviaMensajeTask env = new EnviaMensajeTask();

					env.execute("" + GlobalBean.getUsuario().getId(), friends,
							"tag_pedir_coins");

				} else {

					ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0",
							"LOGINACTIVITY", "PEDIRCOINS", "RETORNO: otros",
							Arrays.toString(Thread.currentThread()
									.getStackTrace())));

					errMgr.start();
				}
			}
		}
	};

	/**
	 * Expects the dialog result to hold one non-friend key, such as request, plus keys to[0],
	 * to[1] and so on. Worked example: a bundle of size 3 reads to[0] and to[1]. Missing keys are
	 * skipped, and a bundle of size 1 or less yields an empty list.
	 */
	private static List<String> fetchInvitedFriends(Bundle values) {
		List<String> friends = new ArrayList<String>();
		int size = values.size();
		int numOfFriends = size - 1; // since we have other keys like request
										// other than friends
		if (numOfFriends > 0) {
			for (int i = 0; i < numOfFriends; i++) {
				String key = String.format("to[%d]", i);
				String friendId = values.getString(key);
				if (friendId != null) {
					friends.add(friendId);
				}
			}
		}
		return friends;
	}

	// Clases enviar mensajes
	private class EnviaMensajeTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		protected void onPreExecute() {
			pg = new ProgressDialog(MentirosoActivity.this);
			pg.setMessage("Cargando...");
			pg.show();
		}

		protected String doInBackground(String... param) {
			ConnectionManager cm = new ConnectionManager(
					MentirosoActivity.this);

			String id = param[0]; // Mi id..
			String idsFacebook = param[1];
			String tag = param[2];

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "ENVIAMENSAJE"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("idfacebook", idsFacebook));
			params.add(new BasicNameValuePair("tag", tag));

			String ret = null;
			try {
				ret = cm.postDataPost(GlobalBean.getUriMensajesServlet(),
						params);

			} catch (ConnectionException e) {

			}
			return ret;
		}

		protected void onPostExecute(String ret) {

			if (ret == null || !ret.startsWith("OK")) {
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0",
						"MENTIROSOACTIVITY", "ENVIAMENSAJE",
						"RETORNO: else", Arrays.toString(Thread
								.currentThread().getStackTrace())));

				errMgr.start();

			}
			if (pg != null) {
				pg.dismiss();
			}
		}
	}

	/**
	 * Loads the server parameters (action GET) and applies them. The reply list is read as status,
	 * parameter names, parameter values. On "OK" the map goes into GlobalBean and the sockets,
	 * refresh interval, recharge rules, server message, ads, prices and probabilities are set.
	 * Then either a maintenance or version screen opens, or billing is decided. "KO1" and "KO2"
	 * show blocking dialogs that close the screen, and anything else opens the maintenance screen.
	 */
	private class CargaParametrosTask extends
			AsyncTask<String, Void, List<String>> {
		@Override
		protected List<String> doInBackground(String... cadenas) {
			List<String> listaRet = new ArrayList<String>();

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Email, app version and Android id are added only when a user is set, so a request
			// made before login carries only the action.
			params.add(new BasicNameValuePair("ACTION", "GET"));

			// AUTENTICACION
			if (GlobalBean.getUsuario() != null) {
				params.add(new BasicNameValuePair("email", GlobalBean
						.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("version", GlobalBean
						.getVersion()));
				params.add(new BasicNameValuePair("androidid", ConfiguracionManager.getAndroidID(getContentResolver())));
			}

			GlobalBean.d("url: " + GlobalBean.getUriParamServlet());
			try {
				listaRet = cm.postDataList(GlobalBean.getUriParamServlet(),
						params);
			} catch (ConnectionException e) {
				// Cancelamos el cargando
				if (pg != null && pg.isShowing())
					pg.dismiss();
				// Connection failures return null. onPostExecute then does nothing, and
				// SplashActivity.parametros keeps its current value.
				listaRet = null;
			}

			return listaRet;
		}

		protected void onPostExecute(List<String> result) {
			if (result != null)
				if (!result.isEmpty()) {
					// result.get(1) holds the names and result.get(2) the values. The map built
					// from them replaces GlobalBean's parameter map before any key below is read.
					if (result.get(0).equals("OK")) {
						ParametrosManager parMgr = new ParametrosManager(result
								.get(1), result.get(2));
						GlobalBean.setParamServer(parMgr.getDato());
						HashMap<String, String> hsh = GlobalBean
								.getParamServer();

						// SOCKETS
						String txtSocket = hsh.get("SOCKET_ACTIVO");
						// Only the exact text "SI" turns sockets on. A missing key or any other
						// value turns them off.
						if ("SI".equals(txtSocket)) {
							GlobalBean.setSocketActivo(true);
						} else {
							GlobalBean.setSocketActivo(false);
						}
						
						
						// REFRESCA MESAS
						int tiempo = StringUtil.parseInt(hsh.get("TIEMPO_REFRESCA_MESA"));
						// Only a positive interval replaces the current one. Zero or a negative
						// value leaves it unchanged.
						if (tiempo > 0)
							GlobalBean.setTiempoRefrescaMesas(tiempo);

						// RECARGA DE COINS
						String txtRecarga = hsh.get("RECARGA_HSLC");
						// RECARGA_HSLC holds four "$"-separated numbers: server seconds, recharge
						// period in seconds, coin limit and coins per recharge. Example:
						// "3700$3600$50$10" gives 3500 seconds to the next 10 coins while the
						// balance is under 50. Any exception, for example too few fields, is
						// printed, and values set before it stay.
						if (txtRecarga != null) {
							String[] arrTxtRecarga = txtRecarga.split("\\$");
							try {
								GlobalBean.setSegundosDeHoraServidor(StringUtil.parseInt(arrTxtRecarga[0]));
								GlobalBean.setSegundosEnRecarga(StringUtil.parseInt(arrTxtRecarga[1]));
								GlobalBean.setLimiteRecarga(StringUtil.parseInt(arrTxtRecarga[2]));
								GlobalBean.setCoinsRecarga(StringUtil.parseInt(arrTxtRecarga[3]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// MSG_SERVIDOR is start$end$text. The text is shown once, since a message
						// equal to the stored one is skipped. It shows only when the current time
						// is strictly between start and end, and it is stored only when shown, so
						// an early message can still appear later.
						String msgCompleto = hsh.get("MSG_SERVIDOR");
						if (msgCompleto != null && !"".equals(msgCompleto)) {
							if (conf.esMensajeRepetido(msgCompleto)) {

							} else {
								try {
									MensajesManager msg = new MensajesManager(
											MentirosoActivity.this);
									String[] arrMsgCompleto = msgCompleto.split("\\$");
									// The k pattern is the 1-24 hour of the day, and single m and
									// s letters also accept one-digit minutes and seconds.
									SimpleDateFormat sdfA = new SimpleDateFormat("dd/MM/yyyy k:m:s");
									long antes = sdfA.parse(arrMsgCompleto[0]).getTime();
									long despues = sdfA.parse(arrMsgCompleto[1]).getTime();
									long ahora = new Date().getTime();
									String msgServidor = arrMsgCompleto[2];
									DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialoginterface,
												int i) {

										}
									};

									if ((antes < ahora) && (ahora < despues)) {
										conf.setMensaje(msgCompleto);
										msg.showConfirm("Atención!",msgServidor, yes, null);
									} else
										GlobalBean.d("MSG no " + msgCompleto);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Falls back to 1 when parsing throws NullPointerException. The ad shown
						// right after follows the same getAlea rule as in onResume.
						int probPubli;
						try {
							probPubli = StringUtil.parseInt(hsh.get("PROB_PUBLI_PPAL"));
						} catch (NullPointerException e) {
							probPubli = 1;
						}
						GlobalBean.setTipoPubli(hsh.get("TIPO_PUBLI"));
						AdManager.setUriMarketPago(GlobalBean
								.getParamServer().get("MARKET_URL_NO_ADS"));
						ad = new AdManager(MentirosoActivity.this,
								GlobalBean.getTipoPubli());
						if (StringUtil.getAlea(probPubli)==1) {
							try {
								ad.showAdsIfPossible();
							} catch (Exception e) {
								new ErrorHilo(
										new ErrorBean("MENTIROSOACTIVITY",
												"onResume", "Linea 1890",
												e.toString(), Arrays
														.toString(Thread
																.currentThread()
																.getStackTrace())))
										.start();
							}
						}

						// COINS_X_PARTIDAS_CS is "join price x create price", applied only when
						// splitting on "x" gives exactly two parts. "5x20" sets 5 to join and 20
						// to create.
						String costePartidas = hsh.get("COINS_X_PARTIDAS_CS");
						if (costePartidas != null) {
							String[] arrCoste = costePartidas.split("x");
							if (arrCoste.length == 2) {
								GlobalBean.setPrecioApuntaPartida(Integer
										.parseInt(arrCoste[0]));
								GlobalBean.setPrecioCreaPartida(Integer
										.parseInt(arrCoste[1]));
							}
						}

						// Each probability is optional and replaces the stored value only when
						// present.
						String pNojuega = hsh.get("PROB_FACE_NOJUEGA");
						if (pNojuega != null)
							GlobalBean
									.setProbNoJuega(StringUtil.parseInt(pNojuega));

						String pPedir = hsh.get("PROB_PEDIR_COINS");
						if (pPedir != null)
							GlobalBean.setProbPedir(StringUtil
									.parseInt(pPedir));

						String pPubliChat = hsh.get("PROB_PUBLI_CHAT");
						if (pPubliChat != null)
							GlobalBean.setProbPubliChat(StringUtil
									.parseInt(pPubliChat));
						
						
						String pBuzon = hsh.get("PROB_FACE_BUZON");
						if (pBuzon != null)
							GlobalBean.setProbBuzon(StringUtil.parseInt(pBuzon));

						String pVideo = hsh.get("PROB_VIDEO");
						if (pVideo != null)
							GlobalBean.setProbVideo(StringUtil.parseInt(pVideo));

						
						String pInvitados = hsh.get("PROB_FACE_INVITADOS");
						if (pInvitados != null)
							GlobalBean.setProbInvitados(StringUtil
									.parseInt(pInvitados));

						GlobalBean.d("Parámetros: " + result.get(2));

						// Decided in order: MAINTENANCE equal to "YES" opens the maintenance
						// screen, and a MIN_VER above the installed version code opens the version
						// screen. Neither of these sets SplashActivity.parametros. Only the
						// billing branches below set it, or they leave it to
						// CargaComplementosTask.
						if (GlobalBean.getParamServer().get("MAINTENANCE")
										.equals("YES")) {

							GlobalBean.openMaintenanceActivity(
									MentirosoActivity.this, requestCode,
									MaintenanceActivity.MODOMANTENIMIENTO, MaintenanceActivity.NORETURNCODE);
						} else if (Integer.valueOf(GlobalBean
								.getParamServer().get("MIN_VER")) > GlobalBean
								.getVersionCode()) {

							GlobalBean.openMaintenanceActivity(
									MentirosoActivity.this, requestCode,
									MaintenanceActivity.MODOVERSION, MaintenanceActivity.NORETURNCODE);

						} else if (!"SI".equals(parMgr.get("BILLING"))) {
							
							// With billing off on the server, the shop and coin views are hidden
							// and the user's billing flag is cleared. Parameters then count as
							// loaded, and RESULT_OK is set if the list has already loaded.
							ImageView imgShop = (ImageView) findViewById(R.id.btnshop);
							ImageView imgCoin = (ImageView) findViewById(R.id.imgcoin);
							TextView txtShop = (TextView) findViewById(R.id.txtshop);
							TextView txtCoins = (TextView) findViewById(R.id.coinusuario);

							imgShop.setVisibility(View.GONE);
							imgCoin.setVisibility(View.GONE);
							txtShop.setVisibility(View.GONE);
							txtCoins.setVisibility(View.GONE);
							
							GlobalBean.getUsuario().getBilling()
									.setBilling(false);
							
							SplashActivity.parametros = true;
							if (SplashActivity.refrescado) {
								SplashActivity.result = RESULT_OK;
								SplashActivity.veces = 0;
							}
						} else {

							// With billing on, parameters are marked as loaded only after
							// CargaComplementosTask finishes. Without a user they are marked at
							// once.
							if (GlobalBean.getUsuario() != null) {
								GlobalBean.getUsuario().getBilling()
										.setBilling(true);

								CargaComplementosTask comTask = new CargaComplementosTask();
								comTask.execute("");
							} else {
								SplashActivity.parametros = true;
								if (SplashActivity.refrescado) {
									SplashActivity.result = RESULT_OK;
									SplashActivity.veces = 0;
								}
							}

						}
					} else if (result.get(0).startsWith("KO1")) {

						// Duplicate user: parameters count as loaded, and the dialog's button
						// closes the screen.
						SplashActivity.parametros = true;
						if (SplashActivity.refrescado) {
							SplashActivity.result = RESULT_OK;
							SplashActivity.veces = 0;
						}

						MensajesManager msg = new MensajesManager(
								MentirosoActivity.this);
						DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								
								finish();
							}
						};
						msg.showConfirm(getString(R.string.usuario_duplicado),
								getString(R.string.usuario_ya_hay_usuario),
								yes, null);
					} else if (result.get(0).startsWith("KO2")) {

						// Device not allowed: the dialog cannot be cancelled and its key listener
						// consumes every key, so back does not close it. Its one button closes the
						// screen.
						SplashActivity.parametros = true;
						if (SplashActivity.refrescado) {
							SplashActivity.result = RESULT_OK;
							SplashActivity.veces = 0;
						}

						DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								finish();
							}
						};

						new AlertDialog.Builder(cont)
								.setTitle(getString(R.string.acceso_prohibido))
								.setMessage(
										getString(R.string.msg_este_dispositivo))
								.setCancelable(false)
								.setPositiveButton(android.R.string.yes, yes)
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface arg0,
											int keyCode, KeyEvent event) {
										return true;
									}
								}).show();
					} else {

						// Any other status, and an empty reply list, open the maintenance screen.
						GlobalBean.openMaintenanceActivity(
								MentirosoActivity.this, requestCode,
								MaintenanceActivity.MODOMANTENIMIENTO, MaintenanceActivity.NORETURNCODE);
					}
				} else {
					GlobalBean.openMaintenanceActivity(MentirosoActivity.this,
							requestCode, MaintenanceActivity.MODOMANTENIMIENTO, MaintenanceActivity.NORETURNCODE);
				}
		}
	}

	/**
	 * Reads the shop catalogue and the player's purchases (GETCOMPLEMENTOS). The reply is
	 * "OK|coins|item|item...". Items containing "$" are catalogue entries of seven fields
	 * id$tag$img$tipo$precio$minVer$activo: type "c" is added as a complement and any other type
	 * as a characteristic. Items without "$" are passed to adquiereComplemento as owned. Example:
	 * "OK|150|7$t$i$c$20$1$1|7" sets 150 coins, lists item 7 as a complement, then marks "7" as
	 * acquired.
	 */
	private class CargaComplementosTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... datos) {
			// With no user, or when postData throws, the reply is an empty string. onPostExecute
			// then shows "ERROR: " but still marks parameters as loaded.
			String ret = "";

			if (GlobalBean.getUsuario() != null) {
				ConnectionManager cm = new ConnectionManager(MentirosoActivity.this);

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("ACTION", "GETCOMPLEMENTOS"));
				params.add(new BasicNameValuePair("id", Integer
						.toString(GlobalBean.getUsuario().getId())));
				// AUTENTICACION
				params.add(new BasicNameValuePair("token", GlobalBean
						.getUsuario().getToken()));
				params.add(new BasicNameValuePair("email", GlobalBean
						.getUsuario().getEmail()));
				

				// Version
				params.add(new BasicNameValuePair("minver", GlobalBean
						.getVersionCode() + ""));

				GlobalBean.d("Get complementos ");

				String s = "";
				try {
					s = cm.postData(GlobalBean.getUriTiendaServlet(), params);
				} catch (ConnectionException e) {
					pg.dismiss();
				}
				ret = s;
			}
			return ret;
		}

		protected void onPostExecute(String resultados) {
			if (resultados != null) {
				String[] ret = resultados.split("\\|");
				GlobalBean.d("El servidor devuelve:" + ret[0]);

				// Both lists are emptied first, so each load rebuilds them instead of adding to
				// the old entries.
				if (ret[0].trim().equals("OK")) {
					ComplementoBean comp;
					GlobalBean.getUsuario().getBilling()
							.setComplementos(new ArrayList<ComplementoBean>());
					GlobalBean.getUsuario()
							.getBilling()
							.setCaracteristicas(
									new ArrayList<ComplementoBean>());

					int iSaldo = StringUtil.parseInt(ret[1].trim());
					GlobalBean.getUsuario().getBilling().setCoins(iSaldo);

					TextView txtCoins = (TextView) findViewById(R.id.coinusuario);
					txtCoins.setText(getString(R.string.text_coins) + " "
							+ GlobalBean.getUsuario().getBilling().getCoins());

					for (int i = 2; i < ret.length; i++) {
						if (ret[i].contains("$")) {
							String[] camp = ret[i].split("\\$");
							int id = StringUtil.parseInt(camp[0]);
							String tag = camp[1];
							String img = camp[2];
							String tipo = camp[3];
							int precio = StringUtil.parseInt(camp[4]);
							int minVer = StringUtil.parseInt(camp[5]);
							String activo = camp[6];

							comp = new ComplementoBean(id, tag, img, tipo,
									precio, minVer, activo);
							if ("c".equals(tipo)) {
								GlobalBean.getUsuario().getBilling()
										.addComplemento(comp);
							} else {
								GlobalBean.getUsuario().getBilling()
										.addCaracteristica(comp);
							}

						} else {
							GlobalBean.getUsuario().getBilling()
									.adquiereComplemento(ret[i], false);
						}

					}

					// Called after the purchases are read, so the ad container is hidden when they
					// turn ads off.
					actualizaPubli();
				} else {
					Toast.makeText(MentirosoActivity.this, "ERROR: " + ret[0],
							Toast.LENGTH_LONG).show();
				}
			}
			// Runs for every reply, so the splash flags are set even after an error. The recharge
			// clock check comes last, because it needs the coin balance set above.
			SplashActivity.parametros = true;
			if (SplashActivity.refrescado) {
				SplashActivity.result = RESULT_OK;
				SplashActivity.veces = 0;
			}

			cargaRelojRecarga(); // Compruebo si tengo que mostrar el botón de
									// recargar

		}

	}

	/**
	 * The hide button starts the hide animation, disables itself and hides the panel. The panel
	 * shows the installed version name and the new-version text.
	 */
	private void initPopup() {
		final TransparentPanel popup = (TransparentPanel) findViewById(R.id.popup_window);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

		final Button hideButton = (Button) findViewById(R.id.hide_popup_button);
		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.startAnimation(animHide);
				hideButton.setEnabled(false);
				popup.setVisibility(View.GONE);
			}
		});

		TextView locationName = (TextView) findViewById(R.id.location_name);
		TextView locationDescription = (TextView) findViewById(R.id.location_description);
		// Lista los cambios de la actualización..
		locationName.setText("Version: " + GlobalBean.getVersion());
		locationDescription.setText(getString(R.string.new_version));

	}

	/**
	 * Three cases, tested in order and only once parameters are loaded. First, while the profile
	 * screen has not been seen and the evaluation counter is 0, the counter is advanced and the
	 * player is asked to complete the profile. Second, a counter above EVALUA brings the rating
	 * prompt. Third, the counter is advanced and APP_VER is compared with the installed version
	 * name, to show a one-time update prompt.
	 */
	private void revisaEvaluado() {

		MensajesManager msg = new MensajesManager(this);

		if ((GlobalBean.getParamServer() != null)
				&& !GlobalBean.isVistoModificarUsuario()
				&& conf.getEvaluado() == 0) {

			conf.setEvaluado();

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.completaPerfil));
			alertDialog.setMessage(getString(R.string.configura_el_modo));
			alertDialog.setButton2(getString(R.string.user_accept_label),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Intent intent = new Intent(MentirosoActivity.this,
									UpdateUserActivity.class);
							startActivity(intent);

						}
					});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();

		}

		else if (((GlobalBean.getParamServer() != null) && (conf
				.getEvaluado() > Integer.valueOf(GlobalBean
				.getParamServer().get("EVALUA"))))) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.whatthink));
			alertDialog.setMessage(getString(R.string.evalua));
			alertDialog.setButton(getString(R.string.gusta),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(GlobalBean
											.getParamServer().get(
													"MARKET_URL_INTERNA")));
							startActivity(intent);
							// Both answers store a large negative value, so the counter sits below
							// EVALUA and the rating prompt does not return until the counter
							// climbs past EVALUA again.
							conf.setEvaluado(-999999999);
						}
					});
			alertDialog.setButton2(getString(R.string.No),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							conf.setEvaluado(-999999999);
						}
					});

			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();

		} else if (GlobalBean.getParamServer() != null) {

			conf.setEvaluado();

			GlobalBean.d("APP_VER:"
					+ GlobalBean.getParamServer().get("APP_VER"));
			GlobalBean.d("VERSION:" + GlobalBean.getVersion());

			// A different APP_VER prompts once, held back by the warned flag. A matching one
			// clears the flag, so a later version change prompts again.
			if (!GlobalBean.getParamServer().get("APP_VER")
					.equals(GlobalBean.getVersion())) {
				if (!conf.getAvisadoActualiza()) {

					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setMessage(getString(R.string.update_now));
					alertDialog.setButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(GlobalBean
													.getParamServer()
													.get("MARKET_URL_INTERNA")));

									startActivity(intent);

								}
							});
					alertDialog.setButton2(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();

					conf.setAvisadoActualiza(true);
				}
			} else {
				conf.setAvisadoActualiza(false);
			}
		}
	}

	/**
	 * Only hides the ad container. Nothing here shows it again once billing turns ads back on.
	 */
	private void actualizaPubli() {
		if (GlobalBean.getUsuario() != null  && !GlobalBean.getUsuario().getBilling().isPubli()) {
			LinearLayout layone = (LinearLayout) findViewById(R.id.internLayout2);
			layone.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the success of a deleted game. With billing on, the local balance is refunded by the
	 * creation price when that price is positive, and the text names the amount. Example: price 20
	 * adds 20 coins and appends "20 coins". With price 0 nothing is added, but the line still says
	 * 0.
	 */
	public void partidaEliminadaExito() {
		String eliminapartida_exito = getString(R.string.eliminapartida_exito);

		if (GlobalBean.getUsuario().getBilling().isBilling()) {
			if (GlobalBean.getPrecioCreaPartida() > 0) {
				GlobalBean.getUsuario().getBilling()
						.incrementaCoins(GlobalBean.getPrecioCreaPartida());
			}

			eliminapartida_exito += "\n\n" + getString(R.string.bil_ingreso) + " "
					+ GlobalBean.getPrecioCreaPartida() + " "
					+ getString(R.string.bil_coin) + "s";
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(eliminapartida_exito);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * Same request as a quick game. "ALEATORIO" only reaches the debug log in doInBackground.
	 */
	public void creaPartidaAleatoria() {
		enviaCreaPartidaTask task = new enviaCreaPartidaTask();
		task.execute("ALEATORIO", Integer.toString(30), "4");
	}
	
	/**
	 * Receives the reply to refrescaLista's action 2 request. Code 0 fills the screen from the
	 * JSON keys USUARIO, SERVIDOR, LOGROS, MSGS, PARTIDAS_JUEGO, PARTIDAS_ABIERTAS and
	 * PARTIDAS_TERMINADAS. Other codes change nothing. A missing message or JSON shows a toast and
	 * opens the token maintenance screen with 112.
	 */
	@Override
	public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {
		if (msg != null && msg.getJson() != null) {
			JSONObject jsonPpal = msg.getJson();
			try {
				if (msg.getCodigo() == 0) { // Listo...

					ImageView imgBuzon = (ImageView) findViewById(R.id.btnbuzon);
					TextView txtBuzon = (TextView) findViewById(R.id.txtbuzon);

					TextView txtLogro1 = (TextView) findViewById(R.id.txt_usuariologro1);
					TextView txtLogro2 = (TextView) findViewById(R.id.txt_usuariologro2);
					TextView txtLogro3 = (TextView) findViewById(R.id.txt_usuariologro3);
					TextView txtLogro4 = (TextView) findViewById(R.id.txt_usuariologro4);

					TextView txtRestoLogro1 = (TextView) findViewById(R.id.txt_restousuariologro1);
					TextView txtRestoLogro2 = (TextView) findViewById(R.id.txt_restousuariologro2);
					TextView txtRestoLogro3 = (TextView) findViewById(R.id.txt_restousuariologro3);
					TextView txtRestoLogro4 = (TextView) findViewById(R.id.txt_restousuariologro4);

					JSONObject usu = jsonPpal.getJSONObject("USUARIO");
					JSONObject servidor = jsonPpal.getJSONObject("SERVIDOR");

					GlobalBean.getUsuario().setPuntos(usu.getInt("PUNTOS"));
					GlobalBean.getUsuario().setPuntosOffline(usu.getInt("PUNTOS_OFFLINE"));
					GlobalBean.setSegundosDeHoraServidor(servidor
							.getInt("SEGUNDOS"));

					// The points label is redrawn through handler's PUNTOS case, which reads the
					// points just stored.
					Message message = new Message();
					MensajeHilo mh = new MensajeHilo(MensajeHilo.PUNTOS, "");
					message.obj = mh;
					handler.sendMessage(message);

					List logros = JSONUtil.jsonArrayHashMapToList(jsonPpal.getJSONArray("LOGROS"));
					int mensajes = jsonPpal.getInt("MSGS");
					GlobalBean.setMensajes(mensajes);

					// refresaLista ------------------------------------------

					List partidas = JSONUtil.jsonArrayHashMapToList(jsonPpal
							.getJSONArray("PARTIDAS_JUEGO"));

					// Games in play take the main table. Only when there are none are the open
					// tables shown. When the player has games in play, the open-tables thread is
					// stopped, since those tables are not on screen.
					if (partidas.size() == 0) {
						partidas = JSONUtil.jsonArrayHashMapToList(jsonPpal
								.getJSONArray("PARTIDAS_ABIERTAS"));

						OutlineTextView mesas_abiertas = (OutlineTextView) findViewById(R.id.mesasabiertas);
						mesas_abiertas
								.setText(getString(R.string.partidas_abiertas));

					} else {
						OutlineTextView mesas_abiertas = (OutlineTextView) findViewById(R.id.mesasabiertas);
						mesas_abiertas
								.setText(getString(R.string.partidas_en_juego));

						if (actMesas != null)
							actMesas.setRunning(false);
					}
					List partidasTerminadasList = JSONUtil.jsonArrayHashMapToList(jsonPpal.getJSONArray("PARTIDAS_TERMINADAS"));
					// An empty list gets one row marked VACIO, which the adapter shows as the empty row.
					if (partidas.size() == 0)
						partidas.add(new HashMap(java.util.Collections.singletonMap("VACIO", "TRUE")));

					// The finished-games section is hidden when that list is empty.
					if (partidasTerminadasList.size() == 0) {
						RelativeLayout relTerm = (RelativeLayout) findViewById(R.id.rel_term);
						relTerm.setVisibility(View.GONE);

					} else {
						RelativeLayout relTerm = (RelativeLayout) findViewById(R.id.rel_term);
						relTerm.setVisibility(View.VISIBLE);

					}
					// With no messages, the mailbox icon, its caption and its badge all disappear.
					// Otherwise the badge shows the count.
					if (mensajes == 0){
						badge.hide();
						imgBuzon.setVisibility(View.GONE);
						txtBuzon.setVisibility(View.GONE);
					}
					else {
						badge.setText(mensajes + "");
						badge.show();
						imgBuzon.setVisibility(View.VISIBLE);
						txtBuzon.setVisibility(View.VISIBLE);
					}

					// New adapters are built on each refresh, and each adapter also handles item
					// clicks for its list. Both lists then get their height set from their rows.
					MesasAbiertasAdapter adapterMA = new MesasAbiertasAdapter(
							MentirosoActivity.this, partidas, dim);
					mesasAbiertas.setAdapter(adapterMA);
					mesasAbiertas.setOnItemClickListener(adapterMA);

					mesasAbiertas.setDivider(null);

					Utility.setListViewHeightBasedOnChildren(mesasAbiertas);

					// Listado de partidas terminadas
					MesasAbiertasAdapter adapterPT = new MesasAbiertasAdapter(
							MentirosoActivity.this, partidasTerminadasList, dim
							);
					partidasTerminadas.setAdapter(adapterPT);
					partidasTerminadas.setOnItemClickListener(adapterPT);

					partidasTerminadas.setDivider(null);

					Utility.setListViewHeightBasedOnChildren(partidasTerminadas);

					// CARGAR LOS LOGROS ----------------------------------
					int i = GlobalBean.getCarruselLogros();

					// The carousel shows one achievement per refresh, at the index kept in
					// GlobalBean. All four medals are made visible first, then narrowed to the one
					// matching the tag, so an unknown tag leaves all four showing. "XX" in the
					// text is replaced by the PUNTOS value.
					LinearLayout layLogro1 = (LinearLayout) findViewById(R.id.layout_medal1);
					LinearLayout layLogro2 = (LinearLayout) findViewById(R.id.layout_medal2);
					LinearLayout layLogro3 = (LinearLayout) findViewById(R.id.layout_medal3);
					LinearLayout layLogro4 = (LinearLayout) findViewById(R.id.layout_medal4);

					if (i < logros.size()) {
						layLogro1.setVisibility(View.VISIBLE);
						layLogro2.setVisibility(View.VISIBLE);
						layLogro3.setVisibility(View.VISIBLE);
						layLogro4.setVisibility(View.VISIBLE);

						HashMap<String, String> hsh = (HashMap) logros.get(i);
						String tag = hsh.get("LOGRO");
						if ("logro_max_pun_online_24h".equals(tag)) {
							txtLogro1.setText(""
									+ hsh.get("NOMBRE").toString().trim());
							txtRestoLogro1.setText(" "+
									getString(R.string.logro1).replaceAll("XX", hsh
											.get("PUNTOS")));
							layLogro1.setVisibility(View.VISIBLE);
							layLogro2.setVisibility(View.GONE);
							layLogro3.setVisibility(View.GONE);
							layLogro4.setVisibility(View.GONE);
						} else {
							if ("logro_max_par_online_24h".equals(tag)) {
								txtLogro2.setText(""
										+ hsh.get("NOMBRE").toString().trim());
								txtRestoLogro2
										.setText(" "+
												getString(R.string.logro2).replaceAll(
														"XX", hsh.get("PUNTOS")));
								layLogro1.setVisibility(View.GONE);
								layLogro2.setVisibility(View.VISIBLE);
								layLogro3.setVisibility(View.GONE);
								layLogro4.setVisibility(View.GONE);
							} else {
								if ("logro_max_par_offline_24h".equals(tag)) {
									txtLogro3.setText(""
											+ hsh.get("NOMBRE").toString().trim());
									txtRestoLogro3
											.setText(" "+
													getString(R.string.logro3).replaceAll(
															"XX",
															hsh.get("PUNTOS")));
									layLogro1.setVisibility(View.GONE);
									layLogro2.setVisibility(View.GONE);
									layLogro3.setVisibility(View.VISIBLE);
									layLogro4.setVisibility(View.GONE);
								} else {
									if ("logro_max_punxpar_online_24h".equals(tag)) {
										txtLogro4
												.setText(""
														+ hsh.get("NOMBRE").toString().trim());
										txtRestoLogro4
												.setText(" "+
														getString(R.string.logro4).replaceAll(
																"XX",
																hsh.get("PUNTOS")));
										layLogro1.setVisibility(View.GONE);
										layLogro2.setVisibility(View.GONE);
										layLogro3.setVisibility(View.GONE);
										layLogro4.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						// Worked example: with 3 achievements, index 2 shows the third and resets
						// to 0, and index 0 shows the first and moves to 1. An index at or past
						// the end skips this block, leaving the medals and the index as they were.
						if (i >= logros.size() - 1)
							GlobalBean.setCarruselLogros(0);
						else
							GlobalBean.incrementaLogros();
					}

					// Fin REfrescaLista -----------------------------------

					mPullRefreshScrollView.onRefreshComplete();

					// The list counts as loaded, and RESULT_OK goes to the splash when parameters
					// are also in. The refresh icons come back and the second spinner hides.
					progressbar.setVisibility(View.INVISIBLE);
					SplashActivity.refrescado = true;

					if (SplashActivity.parametros) {
						SplashActivity.result = RESULT_OK;
						SplashActivity.veces = 0;
					}

					ImageView imgAct = (ImageView) findViewById(R.id.btnrefrescar);
					ImageView imgAct2 = (ImageView) findViewById(R.id.btnrefrescar2);
					ProgressBar prog2 = (ProgressBar) findViewById(R.id.progressbar2);

					imgAct2.setVisibility(View.VISIBLE);
					prog2.setVisibility(View.GONE);
					imgAct.setVisibility(View.VISIBLE);

				} else {
					msg.getCodigo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Error obteniendo listado de partidas",
						Toast.LENGTH_LONG).show();

			}

		} else { // Fallo porque no se ha recibido nada.....
			Toast.makeText(this, "Error obteniendo datos", Toast.LENGTH_LONG)
					.show();
			GlobalBean.openMaintenanceActivity(this, requestCode,
					MaintenanceActivity.MODOTOKEN, 112);
		}
	}

	// SIMPLE FACEBOOKER

	SimpleFacebook mSimpleFacebook;

	/**
	 * Created on the main thread, so countdown messages are handled there. QUITACUENTA hides the
	 * time and clock, MUESTRACUENTA shows them, and CUENTA sets the time text from the message.
	 */
	Handler handlerRecarga = new Handler() {
		
		public void handleMessage(Message men) {
			super.handleMessage(men);
			
			MensajeHilo mh = (MensajeHilo) men.obj;
			// Obtener componentes
			TextView txtTiempo = (TextView) findViewById(R.id.tiemposumacoins);
			ImageView clock = (ImageView) findViewById(R.id.imgclock);

			switch (mh.getAccion()) {
			case MensajeHilo.QUITACUENTA: {
				txtTiempo.setVisibility(View.GONE);
				clock.setVisibility(View.GONE);
				break;
			}
			case MensajeHilo.MUESTRACUENTA: {
				txtTiempo.setVisibility(View.VISIBLE);
				clock.setVisibility(View.VISIBLE);
				break;
			}
			case MensajeHilo.CUENTA: {
				txtTiempo.setText(mh.getHtml());
				break;
			}
			default: {
				break;
			}

			}
		}
	};

	/**
	 * Handles PUNTOS by redrawing the points label, if present, from the current user.
	 * CARGAIMAGENFACEBOOK keeps the bitmap in dim and shows it. VINCULARUSER closes pg; on "OK" it
	 * saves the current login record and says the account is linked, otherwise it says it was
	 * already linked.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {

			super.handleMessage(message);

			// Analizar la acción
			MensajeHilo mh = (MensajeHilo) message.obj;
			String ver = mh.getHtml();

			switch (mh.getAccion()) {
			case MensajeHilo.PUNTOS: {
				TextView txtPuntosUsu = (TextView) findViewById(R.id.punusuario);
				if (txtPuntosUsu != null) {
					if (GlobalBean.getUsuario() != null)
						txtPuntosUsu.setText(getString(R.string.text_points)
								+ " " + GlobalBean.getUsuario().getPuntos()
								+ " " + "(Off:"
								+ GlobalBean.getUsuario().getPuntosOffline()
								+ ")");
				}

				break;
			}

			case MensajeHilo.CARGAIMAGENFACEBOOK: {
				dim.facebookImage[0] = mh.getBitmap();
				userpicture.setImageBitmap(dim.facebookImage[0]);

				break;
			}
			case MensajeHilo.VINCULARUSER: {
				GlobalBean.d("VINCULARUSER" + ver);
				MensajesManager msg = new MensajesManager(
						MentirosoActivity.this);
				if (pg != null)
					pg.dismiss();
				if (ver != null && ver.startsWith("OK")) {
					GlobalBean.d("ISSESSIONVALID" + ver);
					ConfiguracionManager conf = new ConfiguracionManager(
							MentirosoActivity.this);
					
					UsuarioBean usu = GlobalBean
							.getUsuario();
					conf.setDatosLogin(usu.getDatosLogin());
					
					msg.showText(dim.getRes().getString(R.string.asa_vinculado), 1);

				} else {
					msg.showText(dim.getRes().getString(R.string.asa_yavinculado), 1);

				}
				break;
			}

			}
		}
	};

	/**
	 * Friend sync with Facebook. Failures and exceptions give a short toast, plus either a debug
	 * toast or an ErrorHilo report, and then still reload the server's friends list. A successful
	 * fetch sends the Facebook ids, each followed by a comma, to SincronizaAmigosTask.
	 */
	SimpleFacebook.OnFriendsRequestListener onFriendsRequestListener = new SimpleFacebook.OnFriendsRequestListener() {

		@Override
		public void onFail(String reason) {
			Toast.makeText(MentirosoActivity.this, "Errorf: ", 2).show();

			if (GlobalBean.isDebug()) {
				Toast.makeText(MentirosoActivity.this, "Error: " + reason, 2).show();
			} else {
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "TUTEADOSACTIVITY", "onFriendsRequestListener", "RETORNO: fail", Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();

			}
			if (GlobalBean.getUsuario() != null) {
				VerAmigosTask va = new VerAmigosTask(MentirosoActivity.this);
				va.execute(GlobalBean.getUsuario().getId() + "");
			}

		}

		@Override
		public void onException(Throwable throwable) {
			Toast.makeText(MentirosoActivity.this, "Errorf: ", 2).show();
			if (GlobalBean.isDebug()) {
				Toast.makeText(MentirosoActivity.this, "Error: " + Arrays.toString(throwable.getStackTrace()), 2).show();
			} else {
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "TUTEADOSACTIVITY", "onFriendsRequestListener", "RETORNO: exception",
						Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();

			}

			if (GlobalBean.getUsuario() != null) {
				VerAmigosTask va = new VerAmigosTask(MentirosoActivity.this);
				va.execute(GlobalBean.getUsuario().getId() + "");
			}
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onComplete(List<Profile> friends) {

			// synchronize friends...

			StringBuffer sbIds = new StringBuffer();

			for (Profile p : friends) {
				sbIds.append(p.getId() + ",");
			}

			if (GlobalBean.getUsuario() != null) {
				SincronizaAmigosTask sinc = new SincronizaAmigosTask();
				sinc.execute(sbIds.toString());

			}

		}

	};

	// Clase sincronizar amigos.

	private class SincronizaAmigosTask extends
			AsyncTask<String, String, String> {

		ProgressDialog pg;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... param) {
			ConnectionManager cm = new ConnectionManager(MentirosoActivity.this);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "ADDAMIGOSFACEBOOK"));
			params.add(new BasicNameValuePair("id", Integer
					.toString(GlobalBean.getUsuario().getId())));
			params.add(new BasicNameValuePair("idsfacebook", param[0]));

			String ret = null;
			try {
				ret = cm.postDataPost(GlobalBean.getUriAmigosServlet(), params);

			} catch (ConnectionException e) {

			}
			return ret;
		}

		protected void onPostExecute(String ret) {

			if (ret != null && ret.startsWith("OK")) {

				if (GlobalBean.getUsuario() != null) {
					VerAmigosTask va = new VerAmigosTask(
							MentirosoActivity.this);
					va.execute(GlobalBean.getUsuario().getId() + "");
				}
			} else {
				// Algo no ha salido bien
				if (GlobalBean.isDebug()) {
					Toast.makeText(MentirosoActivity.this,
							"ERROR SINCRONIZANDO!! " + ret,
							Toast.LENGTH_LONG).show();
				} else {
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "MENTIROSOACTIVITY", "SINCRONIZAR", "RETORNO: else " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));

					errMgr.start();
				}
			}

			if (pg != null) {
				pg.dismiss();
			}
		}
	}

	/**
	 * Rewards invitations. The reply "OK|n" adds n coins only while the new total stays under
	 * getLimiteganaoffline, then refreshes. Example: limit 100, 40 coins, n 10 gives 50 and
	 * refreshes. With 95 coins nothing is added and no message appears. Replies without "OK" are
	 * shown in a toast.
	 */
	private class InvitaAmigosTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... param) {

			ConnectionManager cm = new ConnectionManager(MentirosoActivity.this);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "INVITAAMIGOS"));
			params.add(new BasicNameValuePair("id", Integer
					.toString(GlobalBean.getUsuario().getId())));
			params.add(new BasicNameValuePair("num", param[0]));

			String ret = null;
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);

			} catch (ConnectionException e) {

			}
			return ret;
		}

		protected void onPostExecute(String ret) {

			if (ret != null && ret.startsWith("OK")) {

				String[] arrRet = ret.split("\\|");
				int cuanto = StringUtil.parseInt(arrRet[1]);
				if (GlobalBean.getUsuario().getBilling().getCoins() + cuanto < GlobalBean
						.getLimiteganaoffline()) {
					GlobalBean.getUsuario().getBilling()
							.incrementaCoins(cuanto);
					// Aqui se actualiza....
					refrescaLista(false);
				}
			} else {
				Toast.makeText(MentirosoActivity.this, "ERROR: " + ret,
						Toast.LENGTH_LONG).show();

			}
		}
	}

	// Listener - cuando haces invitacion

	SimpleFacebook.OnInviteListener onInviteListener = new SimpleFacebook.OnInviteListener() {

		// Fail, exception and cancel all reload the friends list. A completed invite sends the
		// number of invited friends to InvitaAmigosTask.
		@Override
		public void onFail(String reason) {
			refrescaListaAmigos();
			GlobalBean.d(TAG + " " + reason);
			if (GlobalBean.isDebug()) {
				Toast.makeText(MentirosoActivity.this, "Error: " + reason, 2).show();
			} else {
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "TUTEADOSACTIVITY", "onInviteListener", "RETORNO: FAIL",
						Arrays.toString(Thread.currentThread().getStackTrace())));

				errMgr.start();

			}

		}

		@Override
		public void onException(Throwable throwable) {
			refrescaListaAmigos();
			GlobalBean.d(TAG + " " + "Bad thing happened");
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {

			InvitaAmigosTask invita = new InvitaAmigosTask();
			invita.execute(invitedFriends.size() + "");
		}

		@Override
		public void onCancel() {
			refrescaListaAmigos();
			GlobalBean.d(TAG + " " + "Canceled the dialog");
		}

	};


	/**
	 * Runs only after the first onResume, with focus gained and no menu open. It may offer the
	 * tutorial once, to players with 1500 points or fewer. It then makes random Facebook prompts:
	 * ask for coins, open the mailbox, invite friends or connect. Without Facebook it may load a
	 * video ad when coins are under 200. Whatever happened, the stored profile picture is put
	 * back.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (puederefrescar) {
			if (!getSlidingMenu().isMenuShowing() && hasFocus) {
				
				if (GlobalBean.getUsuario().getPuntos() <= 1500 && conf.getVerTuto() == 0){
					conf.setVerTuto(1);
					MensajesManager msg = new MensajesManager(this);
					DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							Intent intent = new Intent(MentirosoActivity.this, TutorialActivity.class);
							startActivity(intent);
						}
					};
					DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialoginterface, int i) {						
						}
					};
					msg.showConfirm(getString(R.string.tutorial),
							getString(R.string.quieres_aprender),
							yes, no);
				}
				
				if (mSimpleFacebook != null && mSimpleFacebook.isLogin()) {

					// The limit is halved with integer division, so a limit of 101 gives 50.
					if (StringUtil.getAlea(GlobalBean.getProbPedir()) == 1
							&& GlobalBean.getUsuario() != null
							&& GlobalBean.getUsuario().getBilling().getCoins() < GlobalBean
									.getLimiteganaoffline() / 2) {
						MensajesManager msg = new MensajesManager(this);
						DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {

								mSimpleFacebook = SimpleFacebook
										.getInstance(MentirosoActivity.this);
								mSimpleFacebook
										.sendRequestDialog(
												"",
												getString(
														R.string.dame_coins)
														.replaceAll(
																"XXX",
																GlobalBean
																		.getCoinsMensaje()
																		+ ""),
												onCompletePedirListener);

							}
						};
						DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {

							}
						};
						// Only the first Facebook prompt that passes its checks is shown during
						// this instance. Later passing rolls show nothing. The mailbox launches
						// are not held back by this flag.
						if (primeraVezMsgFacebook) {
							primeraVezMsgFacebook = false;
							msg.showConfirm(
									getString(R.string.amigos_pidele_10_coins),
									getString(R.string.amigos_quieres_pedirle),
									yes, no);
						}
					} else {
						if (StringUtil.getAlea(GlobalBean.getProbNoJuega()) == 1) {

							Intent intentF = new Intent(this,
									MensajesActivity.class);
							intentF.putExtra("NOJUEGA", "Y");
							startActivityForResult(intentF, 100);
						} else {

							if (StringUtil.getAlea(GlobalBean.getProbInvitados()) == 1
									&& 
										GlobalBean.getUsuario() != null
										&& 
										GlobalBean.getUsuario().getBilling().getCoins() < GlobalBean
												.getLimiteganaoffline() / 2
									
									
										) {
								
								MensajesManager msg = new MensajesManager(
										this);
								DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

										mSimpleFacebook = SimpleFacebook
												.getInstance(MentirosoActivity.this);
										mSimpleFacebook
												.invite(getString(R.string.amigos_juega_conmigo),
														onInviteListener);
									}
								};
								DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								};
								if (primeraVezMsgFacebook) {

									primeraVezMsgFacebook = false;
									msg.showConfirm(
											getString(R.string.invita_a_tus_amigos),
											getString(R.string.amigos_quieres_invitar_detalle),
											yes, no);
								}
							} else {

								if (StringUtil.getAlea(GlobalBean.getProbBuzon()) == 1
										&& GlobalBean.getMensajes() > 0) {
									Intent intent = new Intent(this,
											MensajesActivity.class);
									startActivityForResult(intent, 100);
								}
							}
						}
					}
				} else {

					// Si tiene que mostrar el mensaje, se lo llevamos a la
					// pantalla de conexión con Facebook
					if (StringUtil.getAlea(GlobalBean.getProbInvitados()) == 1) {
						MensajesManager msg = new MensajesManager(this);
						DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {

								Intent intent = new Intent(cont,
										EligeFacebookActivity.class);
								cont.startActivity(intent);
							}
						};
						DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {

							}
						};
						if (primeraVezMsgFacebook) {

							primeraVezMsgFacebook = false;
							msg.showConfirm(
									getString(R.string.amigos_conectate_a_facebook),
									getString(R.string.amigos_quieres_conectarte),
									yes, no);

						}
					} else {

						// Mostrar video... publi
						if (StringUtil.getAlea(GlobalBean.getProbVideo()) == 1 && GlobalBean.getUsuario().getBilling().getCoins() < 200) {
							// The AdManager is created here if neither CargaParametrosTask nor
							// onResume has made one yet.
							if (ad == null)
								ad = new AdManager(this,
										GlobalBean.getTipoPubli());

							ad.cargaVideo();
						}
					}
				}
			}
			
			// Restores the picture kept by handler's CARGAIMAGENFACEBOOK case, on every focus
			// change once the first resume has passed.
			userpicture.setImageBitmap(dim.facebookImage[0]);
		}
	}

	/**
	 * Starts true and is cleared by the first Facebook prompt shown. It is an instance field, so a
	 * new activity starts with it true again.
	 */
	boolean primeraVezMsgFacebook = true;

}
