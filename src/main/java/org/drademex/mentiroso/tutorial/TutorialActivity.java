/*
 * Shows a paged tutorial: onCreate fills an in-memory list of TutorialBean pages from drawable and
 * string resources, binds the layout views and draws the first page. The back and forward arrows
 * move the shared index posicion, and every move goes through actualizaPosicion, which redraws the
 * background, title, instructions, the "n/total" footer and the arrows from that index. onResume
 * registers the activity in a static field of GCMIntentService and reports a screen view to the
 * Google Analytics tracker obtained in onCreate.
 */
package org.drademex.mentiroso.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;

public class TutorialActivity extends Activity implements View.OnClickListener {

	/**
	 * Pages in display order; filled once by cargaTutorial and indexed by posicion.
	 */
	List<TutorialBean> tutorial = new LinkedList<TutorialBean>();

	ImageView imgAtras;
	ImageView imgAdelante;
	RelativeLayout layFondo;
	TextView txtTitulo;
	TextView txtInstrucciones;
	TextView txtPie;
	private Tracker mTracker;

	/**
	 * Zero-based index of the page on screen; actualizaBotones and the gravity check read this
	 * field rather than their argument, so it must be updated before actualizaPosicion runs.
	 */
	int posicion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		// The list must be filled before actualizaPosicion, which reads tutorial.get(pos) and
		// would fail on an empty list.
		cargaTutorial();
		imgAtras = (ImageView) findViewById(R.id.img_tutorial_atras);
		imgAdelante = (ImageView) findViewById(R.id.img_tutorial_delante);
		imgAtras.setOnClickListener(this);
		imgAdelante.setOnClickListener(this);
		layFondo = (RelativeLayout) findViewById(R.id.layFondo);
		txtInstrucciones = (TextView) findViewById(R.id.txt_instrucciones);
		txtTitulo = (TextView) findViewById(R.id.txt_titulo);
		txtPie = (TextView) findViewById(R.id.txt_pie);
		// Runs after every view is looked up, because it writes to all of them; draws page 1,
		// since posicion starts at 0.
		actualizaPosicion(posicion);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// The Activity lifecycle runs onCreate before onResume, so mTracker is set before onResume
		// uses it.
		mTracker = application.getDefaultTracker();
	}

	/**
	 * Adds 17 pages, each taking its background drawable, title and details from resources, so the
	 * texts follow the device locale; the last three pages share the tuto15 background.
	 */
	private void cargaTutorial() {

		tutorial.add(new TutorialBean(R.drawable.tuto1, getString(R.string.tuto1_tit), getString(R.string.tuto1_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto2, getString(R.string.tuto2_tit), getString(R.string.tuto2_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto3, getString(R.string.tuto3_tit), getString(R.string.tuto3_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto4, getString(R.string.tuto4_tit), getString(R.string.tuto4_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto5, getString(R.string.tuto5_tit), getString(R.string.tuto5_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto6, getString(R.string.tuto6_tit), getString(R.string.tuto6_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto7, getString(R.string.tuto7_tit), getString(R.string.tuto7_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto8, getString(R.string.tuto8_tit), getString(R.string.tuto8_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto9, getString(R.string.tuto9_tit), getString(R.string.tuto9_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto10, getString(R.string.tuto10_tit), getString(R.string.tuto10_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto11, getString(R.string.tuto11_tit), getString(R.string.tuto11_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto12, getString(R.string.tuto12_tit), getString(R.string.tuto12_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto13, getString(R.string.tuto13_tit), getString(R.string.tuto13_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto14, getString(R.string.tuto14_tit), getString(R.string.tuto14_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto15, getString(R.string.tuto15_tit), getString(R.string.tuto15_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto15, getString(R.string.tuto16_tit), getString(R.string.tuto16_det)));
		tutorial.add(new TutorialBean(R.drawable.tuto15, getString(R.string.tuto17_tit), getString(R.string.tuto17_det)));

	}

	/**
	 * Redraws every element for page pos; for example, pos 0 with 17 pages gives the footer
	 * "1/17", and pos 16 gives "17/17".
	 */
	private void actualizaPosicion(int pos) {
		TutorialBean tut = this.tutorial.get(pos);
		actualizaBotones();
		actualizaFondo(tut.getFondo());

		actualizaTextos(tut.getTitulo(), tut.getTexto(), pos + 1 + "/" + this.tutorial.size());
		// From the tenth page (index 9) on, the background layout's content is pushed to the top;
		// earlier pages keep it at the bottom.
		if (posicion >= 9) {
			((RelativeLayout) findViewById(R.id.layFondo)).setGravity(Gravity.TOP);
		} else {
			((RelativeLayout) findViewById(R.id.layFondo)).setGravity(Gravity.BOTTOM);
		}

	}

	private void actualizaFondo(int fondo) {

		layFondo.setBackgroundResource(fondo);

	}

	/**
	 * Hides the back arrow on the first page and the forward arrow on the last; INVISIBLE keeps
	 * their space, so the layout does not shift.
	 */
	private void actualizaBotones() {
		if (posicion == 0) {
			this.imgAtras.setVisibility(View.INVISIBLE);
			this.imgAdelante.setVisibility(View.VISIBLE);
		} else if (posicion == tutorial.size() - 1) {
			this.imgAtras.setVisibility(View.VISIBLE);
			this.imgAdelante.setVisibility(View.INVISIBLE);
		} else {
			this.imgAtras.setVisibility(View.VISIBLE);
			this.imgAdelante.setVisibility(View.VISIBLE);

		}
	}

	private void actualizaTextos(String tit, String ins, String pie) {
		txtInstrucciones.setText(ins);
		txtPie.setText(pie);
		txtTitulo.setText(tit);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the two arrows are registered with this
		// listener in onCreate.
		switch (v.getId()) {
		case R.id.img_tutorial_atras:
			// At index 0 the index stays put and page 1 is simply redrawn.
			if (posicion > 0) {
				posicion--;
			}
			actualizaPosicion(this.posicion);
			break;

		case R.id.img_tutorial_delante:
			if (posicion < this.tutorial.size()) {
				posicion++;
			}
			actualizaPosicion(this.posicion);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Stores this activity in GCMIntentService's static other_activity field each time it
		// returns to the foreground.
		GCMIntentService.other_activity = this;
		// The screen name is set on the tracker first, so the hit sent next is attributed to this
		// screen.
		mTracker.setScreenName("Pantalla~TutorialActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
