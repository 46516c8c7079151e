/*
 * Suggestion form in which the user picks a subject from a spinner filled from R.array.sugestion
 * and types a message. The send button hands both to a mail app through an ACTION_SEND intent
 * addressed to R.string.sugess_mail, started for a result. The returned result code picks which
 * message MensajesManager shows in onActivityResult. Any exception while building or starting the
 * intent is shown with its message appended. The screen is stored in
 * GCMIntentService.other_activity while resumed and reports a screen view on each resume.
 */
package org.drademex.mentiroso.ayuda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;

public class SugessActivity extends Activity implements View.OnClickListener {
	private Tracker mTracker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugess);

		Typeface type = GlobalBean.getFont();
		TextView cabeceraSugerencias = (TextView) findViewById(R.id.cabecerasugerencias);
		TextView sugessSubject = (TextView) findViewById(R.id.sugess_subject);
		TextView sugessContent = (TextView) findViewById(R.id.sugess_content);
		cabeceraSugerencias.setTypeface(type);
		sugessSubject.setTypeface(type);
		sugessContent.setTypeface(type);

		// Each item of the string array becomes a spinner entry; the closed spinner and its
		// dropdown use separate platform layouts.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.sugestion,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner suggestionSpinner = (Spinner) findViewById(R.id.sugess_subject_spinner);
		suggestionSpinner.setAdapter(adapter);
		
		View sendButton = findViewById(R.id.sugess_send_button);
		sendButton.setOnClickListener(this);
		
		//Obtenemos el tracker de la aplicación
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MensajesManager msg = new MensajesManager(getBaseContext());
	    // Only the result code is examined: RESULT_CANCELED shows text_message_ok and any other
	    // code shows text_message_ko.
	    if (resultCode == RESULT_CANCELED) {
	    	msg.showText(getString(R.string.text_message_ok), 1);
	    } else {
	    	msg.showText(getString(R.string.text_message_ko), 1);
	    }
	}
	
	@Override
	public void onClick(View v) {
		GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
		// An empty string means no failure. The catch replaces it with the exception message, and
		// a null message also counts as a failure and is appended as the text null.
		String error = "";
		switch (v.getId()) {
		case R.id.sugess_send_button:
			try {
			    String sugess_email = getResources().getString(R.string.sugess_mail);
			    Spinner etSubject = (Spinner) this.findViewById(R.id.sugess_subject_spinner);
				EditText etContent = (EditText) this.findViewById(R.id.sugess_content_text);

				Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
				// The MIME type set here decides which apps the system offers for the send.
				itSend.setType("plain/text");
				itSend.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { sugess_email });
				// The subject is the selected spinner item, one space, then the version string
				// from GlobalBean.
				itSend.putExtra(android.content.Intent.EXTRA_SUBJECT, etSubject
						.getSelectedItem().toString()
						+ " " + GlobalBean.getVersion());
				// The message is passed as the EditText's Editable, a CharSequence, without being
				// converted to a String.
				itSend.putExtra(android.content.Intent.EXTRA_TEXT,
						etContent.getText());
				
				// Request code 0 is the only one this screen starts, so onActivityResult does not
				// check requestCode.
				startActivityForResult(itSend, 0);
			} catch (Exception e) {
				error = e.getMessage();
			}
			
			Context context = getApplicationContext();
			// The error text is shown only when the catch block ran.
			if (!"".equals(error)){
			  MensajesManager msg = new MensajesManager(context);
			  msg.showText(getString(R.string.text_message_ko) + " INFO: " + error, 2);
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause so that GCMIntentService only sees this screen while it is in the
		// foreground.
		GCMIntentService.other_activity = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GCMIntentService.other_activity = this;
		
		//Indica al analytics la medición del tiempo de sesión dentro de la página sugerencias
				mTracker.setScreenName("Pantalla~SugessActivity");
				// Sent on every resume, including the return from the mail app.
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
