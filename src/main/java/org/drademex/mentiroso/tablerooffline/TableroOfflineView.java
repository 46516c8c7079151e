/*
 * Runs an offline card game against computer opponents on a board view: the constructor reads
 * difficulty and player count from the launching Intent, shuffles and deals a 40-card deck, starts
 * a background load of the local player's picture and registers the match with the offline game
 * servlet. Server replies come back through notifyAsyncTaskMessage keyed by request code, 0 for
 * the opening registration and 1 for the final score. When the game ends, finalPartida sends the
 * score and opens the result screen. The picture task writes into the shared dim bitmaps and then
 * triggers a redraw of onDraw.
 */
package org.drademex.mentiroso.tablerooffline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.tablero.TableroView;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TableroOfflineView extends TableroView implements SurfaceHolder.Callback,OnAsyncTaskMessage {

	/**
	 * Read from the launching Intent, defaulting to 1, and passed both to PartidaOffline and to
	 * the header drawing.
	 */
	private int difficulty;

	public MensajesManager mm ;
	ConfiguracionManager cm;
	int requestCode;
	Bitmap facebookImage_oponent;
	Activity cont;

    public TableroOfflineView(Activity context) {
        super(context);
        setBackgroundColor(getResources().getColor(
				R.color.background_tablero));

        // make the GamePanel focusable so it can handle events
        setFocusable(true);

		cont = context;

		// getContext() is the Activity passed in, so the casts here read that Activity's Intent; a
		// missing num_jug extra gives four players.
		difficulty = ((Activity) getContext()).getIntent().getIntExtra("org.drademex.mentiroso.difficulty", 1);
		NUM_JUG = ((Activity) getContext()).getIntent().getIntExtra("org.drademex.mentiroso.num_jug", 4);

        DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Accedemos a las imagenes de los usuarios y las pintamos
		for (int i = 0; i < NUM_JUG; i++) {
			// Only seat 0 is the local user and gets a real profile picture; every other seat
			// shows the generic opponent drawable.
			if (i == 0) {
				ImageUtil.pintaImagen(GlobalBean.getUsuario(i).getIdPerfil(),
						GlobalBean.getUsuario(i).getIdFacebook(), usuarioImageView[i],
						imageLoader);
			} else {
				usuarioImageView[i].setImageResource(R.drawable.oponente);
			}
		}

		partida=new PartidaOffline(getResources(),this,difficulty,NUM_JUG);

		GlobalBean.d("MainGamePanel Barajando..........");
		partida.enbaraja();
		// The turn must be known before dealing, because the loop below gives the leftover cards
		// to that player.
		partida.calculaTurno();
		// El jugador que tiene el turno recibe tambien las cartas sobrantes
		for (int i = 0; i < NUM_JUG; i++) {
			// With 3 players 40 / 3 is 13 and 40 % 3 is 1, so the player with the turn gets 14
			// cards and the others 13; with 4 players everyone gets 10.
			int num_cartas = 40 / NUM_JUG;
			int mod = 40 % NUM_JUG;
			if (i == partida.getTurno()) {
				partida.reparte(i, num_cartas + mod);
			} else {
				partida.reparte(i, num_cartas);
			}
		}
		partida.mueveJugador();
		drawTurno = true;

		cm=new ConfiguracionManager(context);

		facebookImage_oponent=ImageUtil.getRoundedCornerBitmap(dim.getRes().getDrawable(R.drawable.oponente),8,true);

		String idF = GlobalBean.getUsuario().getIdPerfil();
		// A blank or "0" profile id counts as absent, and the picture is then fetched by the
		// Facebook id.
		if ("".equals(idF) || " ".equals(idF) || "0".equals(idF)) {
			idF = GlobalBean.getUsuario().getIdFacebook();
		}

		// traemos la imagen de facebook
		cargaImagenTask task = new cargaImagenTask();
		// The three task arguments are the image id, the image size that fills the URL template,
		// and "me", which routes the result into dim.facebookImage[0].
		task.execute(new String[] { idF,
                dim.getImageSize(), "me" });

		partida.botones[3].setEnable(false);
		partida.botones[2].setEnable(true);

		mm=new MensajesManager(getContext());

		// Indicamos que somos el panel que permite hacer el tratamiento de
		// teclado
		this.setFocusable(true);

		// Labels for card values 0 to 9, each produced by Carta.traduceCarta.
		lista_numeros = new CharSequence[] { Carta.traduceCarta(0),
			                                 Carta.traduceCarta(1),
				                                 Carta.traduceCarta(2),
				                                 Carta.traduceCarta(3),
				                                 Carta.traduceCarta(4),
				                                 Carta.traduceCarta(5),
				                                 Carta.traduceCarta(6),
				                                 Carta.traduceCarta(7),
				                                 Carta.traduceCarta(8),
				                                 Carta.traduceCarta(9) };
	
		ProgressBar pg = null;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", "3"));
		params.add(new BasicNameValuePair("NUM_JUG", Integer.toString(NUM_JUG)));
		params.add(new BasicNameValuePair("PUNTUA", "true"));
		params.add(new BasicNameValuePair("ESTADO", "-1"));

		// Request code 0 marks this reply in notifyAsyncTaskMessage, where an OK status stores the
		// UUID that puntua later sends as PARTIDA.
		JSONAsyncTask jsontask = new JSONAsyncTask((Activity)getContext(), pg,
				GlobalBean.getUriGameOfflineServlet(),
				0, params);
		jsontask.setOnMessageListener(this);
		jsontask.execute(new String[] { "" });

	}

	
	@Override
	protected void onDraw(Canvas canvas) {
	
		// Board first, then the header with player pictures and turn marker, so the header is
		// painted over the board.
		dim.onDrawTablero(canvas, partida, true,
				false, false);
		dim.onDrawCabeceraTablero(canvas, usuarioImageView, drawTurno,
				partida, difficulty, true, true,
				partida.getNUM_JUG());
	}
	

private void puntua() {

	ProgressBar pg = null;
			// Points are computed before the request is built so that getPuntos(0), the local
			// player's score, is current.
			partida.calculaPuntos();

	List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
	params.add(new BasicNameValuePair("ACTION", "4"));
	params.add(new BasicNameValuePair("PUNTOS", Integer.toString(partida
			.getPuntos(0))));
	params.add(new BasicNameValuePair("PARTIDA", partida.getUuid()));
	

	JSONAsyncTask jsontask = new JSONAsyncTask((Activity)getContext(), pg,
			GlobalBean.getUriGameOfflineServlet(),
			1,params);
	jsontask.setOnMessageListener(this);
	jsontask.execute(new String[] { "" });

}

    @Override
    public void finalPartida(){

		// Resetting esFinal below means a second call for the same ended game neither sends nor
		// adds the points again.
		if (partida.esFinal()) {

			puntua();

			// Player 0's points are added locally to the user's offline total regardless of
			// whether the server request succeeds.
			GlobalBean.getUsuario()
					.setPuntosOffline(
							GlobalBean.getUsuario().getPuntosOffline()
									+ partida.getPuntos(0));

			partida.setEsFinal(false);

		
			// Code 0 is the end-of-game case; rendirse uses 10 for surrender.
			openTransparentActivity(0,
									partida.getTurno(),true);
	

			Thread t=new Thread(){

				@Override
				public void run() {

				}

			};

			t.start();

		}
	}

    @Override
    public void rendirse(){

		openTransparentActivity(10,
                                partida.getTurno(),true);

    }

    @Override
    protected void enviaOtraVez(String tiempoMovimiento, String numJugadores){

		// Starts a fresh offline game Activity with the same player count, mode 1 and the "AV"
		// asistir flag.
		Intent intent=new Intent(getContext(),TableroOfflineActivity.class);
		// numJugadores is the player count as a String. The constructor reads the num_jug key with
		// getIntExtra, so it goes back as an int.
		intent.putExtra("org.drademex.mentiroso.num_jug",Integer.parseInt(numJugadores));
		intent.putExtra("org.drademex.mentiroso.mode",1);
		intent.putExtra("org.drademex.mentiroso.asistir","AV");
		getContext().startActivity(intent);

    }

	
	@Override
	public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {

		String ret;

		// A null message or body means the request produced no JSON, reported with a generic
		// toast.
		if (msg != null && msg.getJson() != null) {
			GlobalBean.d("JSON:" + msg.getJson().toString());

			JSONObject jsonPpal = msg.getJson();

			try {

				// The whole reply text is kept so an error toast can show it.
				ret = jsonPpal.toString();

				switch (msg.getCodigo()) {
					case 0:
						// Error
						if (!jsonPpal.getString("STATUS").equals("OK")) {
							Toast.makeText(getContext(), "ERROR: " + ret, Toast.LENGTH_LONG).show();
						} else {
							partida.setUuid(jsonPpal.getString("UUID"));
						}
						break;
					case 1:
						// Error
						if (!jsonPpal.getString("STATUS").equals("OK")) {
							Toast.makeText(getContext(), "ERROR: " + ret, Toast.LENGTH_LONG).show();
						} else {
							partida.setUuid(jsonPpal.getString("UUID"));

						}
						break;
				}

			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(getContext(), "Error JSONTASK", Toast.LENGTH_LONG).show();

			}

		} else {
			Toast.makeText(getContext(), "Error obteniendo datos", Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Downloads a profile picture off the UI thread and stores a rounded, board-sized copy in the
	 * bitmap chosen by the third argument.
	 */
	private class cargaImagenTask extends
			AsyncTask<String, String, Bitmap> {


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... param) {


				String urlBase = GlobalBean.getUriFacebookImage();

				// The configured URL template has one placeholder replaced by the id and another
				// by the size.
				urlBase = urlBase.replaceAll("XXXXXX", param[0]);

				String url = urlBase.replaceAll("TTTTTT", param[1]);

				// An id containing a dot is treated as an image file name and loaded from the
				// app's own profile image folder instead of the template.
				if (param[0]!=null && param[0].contains(".")){
					url=GlobalBean.getUrlImagenesPerfil()+"/m/"+param[0];
				}

				Bitmap ret = ImageUtil.getImageBitmapFromFacebook(url);

				if (param[2].equals("me")) {


					if (dim.facebookImage[0] != null
							&& dim.facebookImage[0].isRecycled()) {
						dim.facebookImage[0].recycle();
					}

					// At density 2 the picture is cropped to the board side and then rounded;
					// otherwise it is rounded first and then scaled to that side.
					if (dim.getDensidad() == 2) {
						if (ret != null) {
							dim.facebookImage[0] = ImageUtil
									.getRoundedCornerBitmap(ImageUtil
											.cropBitmap(
													ret,
													dim.getLadoImagenTablero(),
                                                    dim.getLadoImagenTablero()),
                                                    8,true);
						}
					} else {
						if (ret != null) {

							dim.facebookImage[0] = Bitmap
									.createScaledBitmap(ImageUtil
											.getRoundedCornerBitmap(ret, 8,true),
                                                    dim.getLadoImagenTablero(),
                                                    dim.getLadoImagenTablero(),
                                                    false);

						}

					}

				} else {
					// Any value other than "me" in the third argument stores the picture as the
					// opponent image instead.
					if (facebookImage_oponent != null
							&& facebookImage_oponent.isRecycled()) {
						facebookImage_oponent.recycle();
					}

					if (dim.getDensidad() == 2) {
						if (ret != null) {
							facebookImage_oponent = ImageUtil
									.getRoundedCornerBitmap(ImageUtil
											.cropBitmap(
													ret,
													dim.getLadoImagenTablero(),
                                                    dim.getLadoImagenTablero()),
                                                    8,true);
						}
					} else {
						if (ret != null) {
							facebookImage_oponent = Bitmap
									.createScaledBitmap(
											ImageUtil
													.getRoundedCornerBitmap(
															ret, 8,true),
                                            dim.getLadoImagenTablero(),
                                            dim.getLadoImagenTablero(), false);

						}

					}

				}

				return ret;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				GlobalBean.d("IS NOT NULL: ");
			}

			// postInvalidate schedules onDraw so the newly stored bitmap is painted; it runs even
			// when the download returned null.
			postInvalidate();
		}
	}



		
	
}
