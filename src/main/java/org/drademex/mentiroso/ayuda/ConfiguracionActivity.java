/*
 * Preference screen for the app language. On creation it presets the idiomaPref list to the
 * language of the current resource configuration. When the user picks an entry, the change handler
 * maps the label to a language code and applies it to the default Locale and the base resources.
 * It then stores the code through ConfiguracionManager, saves it upper-cased in GlobalBean and
 * relaunches the app's launch activity. Like the other help screens, it is stored in
 * GCMIntentService.other_activity while resumed and reports a screen view on each resume.
 */
package org.drademex.mentiroso.ayuda;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;

public class ConfiguracionActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private ListPreference languageList;
	private Tracker mTracker;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);           
        addPreferencesFromResource(R.xml.preferences);
		        
		PreferenceScreen prefSet = getPreferenceScreen();
		//Ponemos el idioma que hay establecido ahora mismo
		GlobalBean.d(getBaseContext().getResources().getConfiguration().locale.getLanguage());
		// The key must name a ListPreference in R.xml.preferences; a missing key gives null, which
		// makes the listener call below throw.
		languageList = (ListPreference) prefSet.findPreference("idiomaPref");
		languageList.setOnPreferenceChangeListener(this);
		// List values are the localized language names from string resources, so the current code
		// is turned into that name. For any language other than es, en or it the list is left as
		// it was.
		if (getBaseContext().getResources().getConfiguration().locale.getLanguage().equals("es")){
			languageList.setDefaultValue(getString(R.string.espanyol));
			languageList.setValue(getString(R.string.espanyol));
		}else if (getBaseContext().getResources().getConfiguration().locale.getLanguage().equals("en")){
			languageList.setDefaultValue(getString(R.string.ingles));
			languageList.setValue(getString(R.string.ingles));
		}else if (getBaseContext().getResources().getConfiguration().locale.getLanguage().equals("it")){
			languageList.setDefaultValue(getString(R.string.italiano));
			languageList.setValue(getString(R.string.italiano));
		}
		
       //Obtenemos el tracker de la aplicación
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newvalue) {
		// Only the language list is handled; returning false for any other preference rejects its
		// change.
		if (preference == languageList){
			String idioma = (String) newvalue;
			// Falls back to es when the label matches none of the three names. For example,
			// picking the entry equal to R.string.ingles gives en here and EN in GlobalBean.
			String languageToLoad = "es";
			
			ConfiguracionManager cm = new ConfiguracionManager(this);

			if (getString(R.string.espanyol).equals(idioma)){
				languageToLoad = "es";
			}else if (getString(R.string.ingles).equals(idioma)){
				languageToLoad = "en";
			}else if (getString(R.string.italiano).equals(idioma)){
				languageToLoad = "it";
			}
			Locale locale = new Locale(languageToLoad); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Views that are already inflated keep their old text, which is why refresh relaunches
			// the app afterwards.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			cm.setIdioma(languageToLoad);
			
			GlobalBean.setLocale(languageToLoad.toUpperCase());
			
			refresh();
			// Returning true lets the ListPreference keep the chosen value.
			return true;

		}
		return false;
	}
	
	 /** Refresca la instanciación de la clase con los datos de la nueva configuración */
	 private void refresh(){
		// The launch intent targets this app's entry activity. FLAG_ACTIVITY_CLEAR_TOP drops the
		// activities above it when it is already in the task, so the stack restarts there with the
		// new language.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(i);
	 }
	 
	@Override
	protected void onPause() {
		super.onPause();
		GCMIntentService.other_activity = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GCMIntentService.other_activity = this;
		
		//Indica al analytics la medición del tiempo de sesión dentro de la página configuración
		mTracker.setScreenName("Pantalla~ConfiguracionActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
