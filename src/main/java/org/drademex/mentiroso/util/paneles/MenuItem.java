/*
 * Holds one side-menu entry: its label, icon resource and an id from the constants, which chooses
 * the row style and click action in MenuAdapter. The constants must stay distinct because
 * MenuAdapter switches on them.
 */
package org.drademex.mentiroso.util.paneles;

public class MenuItem {
	
	public static final int TITULO = 0;
	public static final int PERFIL = 1;
	public static final int TIENDA = 2;
	public static final int COMPARTIR = 4;
	public static final int AYUDA = 3;
	public static final int TUTEADOS = 6;
	public static final int APALILLADOS = 7;
	public static final int CINQUILLADOS = 12;
	public static final int VINCULAR = 5;
	public static final int BRISCADOS = 11;
	public static final int SALIR = 8;

	public static final int TWITTER = 9;
	public static final int GOOGLE = 10;

	
	public String tag;
	/**
	 * Ignored for profile and title rows, which set their own icon.
	 */
	public int iconRes;
	public int id;

	public MenuItem(int id, String tag, int iconRes){
		super();
		this.tag = tag; 
		this.iconRes = iconRes;
		this.id = id;
	}
}
