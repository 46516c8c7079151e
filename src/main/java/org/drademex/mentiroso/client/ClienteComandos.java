/*
 * Holds the line prefixes of the game socket protocol, which ClienteJuegos matches against each
 * received line with startsWith. Each ACK name begins with its base name, for example "JUEGAACK"
 * with "JUEGA". Because of this, a reader must test the ACK prefixes before the base ones. The
 * fields are public, static and not final.
 */
package org.drademex.mentiroso.client;

public class ClienteComandos {
	
	public static String registra = "REGISTRAR";
	
	public static String movimiento = "MOVIMIENTO";
	
	public static String refrescaOK = "REFRESCAOK";
	
	public static String refrescaKO = "REFRESCAKO";

	public static String roba = "ROBA";
	
	public static String robaOK = "ROBAOK";
	
	public static String intercambia = "INTERCAMBIA";
	
	public static String rendirse = "RENDIRSE";
	
	public static String canta = "CANTA";
	
	public static String miente = "MIENTE";
	
	public static String mienteACK = "MIENTEACK";
	
	public static String juega = "JUEGA";
	
	public static String juegaACK = "JUEGAACK";
	
	public static String descarta = "DESCARTA";
	
	public static String descartaACK = "DESCARTAACK";
	
	public static String fin = "FINAL";
	
	public static String expira = "EXPIRA";
	
	public static String refrescaTiempo = "TIME";
	
	public static String refrescaTiempoACK = "TIMEACK";

}
