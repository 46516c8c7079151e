package org.drademex.mentiroso.util;

import android.app.Activity;
import android.os.Handler;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.util.paneles.AmigoItem;
import org.drademex.mentiroso.util.paneles.AmigosAdapter;
import org.drademex.mentiroso.util.thread.MensajeHilo;

public final class FacebookUtil {

	

	/**
	 * Returns an empty string if either argument is null.
	 */
	public static String getUrlById(String id, String tam) {
		String ret = "";

		if (id != null && tam != null) {
			String urlBase = GlobalBean.getUriFacebookImage();
			// replaceAll treats its first argument as a regex and the replacement specially, so
			// '$' or '\' in id or tam changes the result.
			ret = urlBase.replaceAll("XXXXXX", id).replaceAll("TTTTTT", tam);
		}

		return ret;
	}

	/**
	 * The user's Facebook friends to the handler of a Facebook friends screen, as action 21
	 * (MensajeHilo.BUSCAUSUARIOFACEBOOK) with a list of maps: with juegan those who play, found in
	 * the friends list that the main screen syncs with them (id, nombre, idfacebook, puntos);
	 * otherwise those who don't (nombre, idfacebook). Without Facebook the list is empty.
	 */
	public static void amigosFacebook(Activity act, final Handler handler, final boolean juegan) {
		SimpleFacebook.getInstance(act).getFriends(new SimpleFacebook.OnFriendsRequestListener() {
			public void onThinking() {}
			public void onException(Throwable throwable) { onComplete(new ArrayList<Profile>()); }
			public void onFail(String reason) { onComplete(new ArrayList<Profile>()); }
			public void onComplete(List<Profile> friends) {
				HashMap<String, AmigoItem> amigos = new HashMap<String, AmigoItem>();
				for (AmigoItem am : AmigosAdapter.getListAmigos().values()) amigos.put(am.idFacebook, am);
				ArrayList<HashMap<String, String>> usuarios = new ArrayList<HashMap<String, String>>();
				for (Profile p : friends) {
					AmigoItem am = amigos.get(p.getId());
					if (juegan == (am != null)) {
						HashMap<String, String> hsh = new HashMap<String, String>();
						hsh.put("idfacebook", p.getId());
						hsh.put("nombre", am != null ? am.tag : p.getName());
						if (am != null) {
							hsh.put("id", "" + am.id);
							hsh.put("puntos", "" + am.puntos);
						}
						usuarios.add(hsh);
					}
				}
				handler.sendMessage(handler.obtainMessage(0, new MensajeHilo(MensajeHilo.BUSCAUSUARIOFACEBOOK, usuarios)));
			}
		});
	}

}
