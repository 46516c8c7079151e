/*
 * Holds one tutorial page: a background drawable resource id, a title and an instruction text; the
 * no-argument constructor leaves fondo at 0 and both texts empty.
 */
package org.drademex.mentiroso.tutorial;

public class TutorialBean {
	int fondo;
	String texto = "", titulo = "";

	public TutorialBean() {

	}

	/**
	 * Note the argument order: title comes before text.
	 */
	public TutorialBean(int fondo, String tit, String texto) {

		this.fondo = fondo;
		this.texto = texto;
		this.titulo = tit;

	}

	public int getFondo() {
		return fondo;
	}

	public String getTexto() {
		return texto;
	}

	public void setFondo(int fondo) {
		this.fondo = fondo;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

}
