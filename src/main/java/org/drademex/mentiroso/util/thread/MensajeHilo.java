/*
 * Payload that worker threads put in Message.obj, so a handler can tell by accion which request a
 * reply belongs to and then read its data. Each constructor sets accion and one kind of payload:
 * text, bitmap, list, or list with a view. The payload fields a constructor does not set stay
 * null, except html, which stays "". The String constructor can store null, and
 * HiloInvitarAmigosFacebook does this on failure. The named codes use each value from 1 to 34
 * once.
 */
package org.drademex.mentiroso.util.thread;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

public class MensajeHilo {
	
	/**
	 * Left as "" by every constructor except the String one, so handlers reading text get ""
	 * rather than null for non-text payloads.
	 */
	String html = "";
	
	Bitmap bitmap;
	
	ArrayList lista;
	
	View vista;
	
	public static final int MYTOPGLOBAL = 10;
	
	public static final int MYTOPLOCAL = 11;
	
	public static final int MUESTRAGANADOR = 12;
	
	public static final int FIN_TIEMPO = 13;
	
	public static final int CREATEPROPOSE = 14;
	
	public static final int CARGAPREGUNTAS = 15;
	
	public static final int NUEVAPARTIDA = 16;
	
	public static final int REMEMBERPASSWORD = 17;
	
	public static final int BUSCAUSUARIONICKEMAIL = 18;
	
	public static final int CARGAIMAGENFACEBOOK = 19;
	
	public static final int NOCARGAIMAGENFACEBOOK = 20;
	
	public static final int BUSCAUSUARIOFACEBOOK = 21;
	
	public static final int RANKINGGENERAL = 22;
	
	public static final int MYPOS = 23;
	
	public static final int BUSCAOPONENTERECIENTE = 24;
	
	public static final int COMPARTIRIMAGEN = 25;
	
	public static final int VINCULARUSER= 26;
	
	public static final int DESVINCULARUSER = 27;
	
	public static final int INVITARAMIGOS = 28;
	
	public static final int INVITANDO = 29;
	
	public static final int BUSCAUSUARIOSONLINE = 30;
	
	public static final int QUITACUENTA = 31;
	
	public static final int MUESTRACUENTA = 32;
	
	public static final int CUENTA = 33;
	
	public static final int ACTUALIZACOINS = 34;
	
	public static final int RANKINGLOCAL = 9;
	
	public static final int RANKINGGLOBAL = 8;
	
	public static final int DELETEUSER = 7;
	
	public static final int UPDATEUSER = 6;
	
	public static final int CREATEUSER = 5;
	
	public static final int VERSION = 4;
	
	public static final int VALORACION = 3;
	
	public static final int PUNTOS = 2;
	
	public static final int LOGIN = 1;
	
	
	
	/**
	 * 0 is the default and has no named code.
	 */
	int accion = 0;
	
	public MensajeHilo(int accion)
	{
		this.accion = accion;
		this.html = "";
	}
	
	public MensajeHilo(int accion, String html)
	{
		this.accion = accion;
		this.html = html;
	}
	
	public MensajeHilo(int accion, Bitmap bitmap)
	{
		this.accion = accion;
		this.bitmap = bitmap;
	}
	
	public MensajeHilo(int accion, ArrayList lista)
	{
		this.accion = accion;
		this.lista =lista;
	}
	
	public MensajeHilo(int accion, ArrayList lista, View vista)
	{
		this.accion = accion;
		this.lista =lista;
		this.vista = vista;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getAccion() {
		return accion;
	}

	public void setAccion(int accion) {
		this.accion = accion;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ArrayList getLista() {
		return lista;
	}

	public void setLista(ArrayList lista) {
		this.lista = lista;
	}

	public View getVista() {
		return vista;
	}

	public void setVista(View vista) {
		this.vista = vista;
	}
	
	
}
