package org.drademex.mentiroso.util;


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

}
