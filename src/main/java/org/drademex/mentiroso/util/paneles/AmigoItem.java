package org.drademex.mentiroso.util.paneles;

import org.drademex.mentiroso.util.GlobalBean;

/**
 * Contiene toda la informacion necesaria relativa a cada amigo.<br>
 * 
 * Incluye algunos campos opcionales especificos para la visualizacion en listas.<br>
 * 
 */
public class AmigoItem implements Cloneable{

	/**
	 * Identificador unico del amigo.
	 */
	public int				id;

	/**
	 * Nick o nombre de usuario del amigo.
	 */
	public String			tag;

	/**
	 * Identificador del perfil del amigo en Facebook.
	 * 
	 */
	public String			idFacebook;

	/**
	 * Identificador de la imagen de perfil del amigo guardada en el servidor. Su valor es "0" (cero) si no la tiene.
	 * 
	 */
	public String			idPerfil;

	/**
	 * Indica si el amigo esta online o no lo esta.<br>
	 * 
	 * Si esta online su valor sera <b>true</b>.<br>
	 * Si no lo esta su valor sera <b>false</b>.
	 */
	public boolean			online;

	/**
	 * Puntos que tiene el amigo.
	 */
	public int				puntos;

	/**
	 * Tipo de linea que representa. Sera:<br>
	 * <li>"A" si es cabecera de amigos o una linea de amigo
	 * <li>"S" si es cabecera de amigos sugeridos
	 * <li>"C" si es cabecera de chats o una linea de chat
	 */
	public String 			type;
	/**
	 * Apellido1 que tiene el amigo.
	 */
	String 			apellido1="";
	/**
	 * Apellido2 que tiene el amigo.
	 */
	String 			apellido2="";
	/**
	 * Pais que tiene el amigo.
	 */
	String 			pais="";
	/**
	 * Codigo Pais que tiene el amigo.
	 */
	String 			cod_pais="";
	/**
	 * Comunidad Autonoma que tiene el amigo.
	 */
	String 			com_autonoma="";
	/**
	 * Ciudad que tiene el amigo.
	 */
	String 			ciudad="";
	/**
	 * Pueblo que tiene el amigo.
	 */
	String 			pueblo="";
	/**
	 * Codigo Postal que tiene el amigo.
	 */
	String 			cp="";

	/**
	 * Sets the id to -1, the value the adapter uses for header and information rows, so an empty
	 * item is drawn as a header until a real id is assigned.
	 */
	public AmigoItem() {
		this.id = -1;
	}

	/**
	 * Location and surname fields are stored as given; header rows pass empty strings so
	 * onItemClick can build a UsuarioBean without null checks on them.
	 */
	public AmigoItem(int id, String tag, String idFacebook, String idPerfil, boolean online, int puntos, String type
			,String apellido1, String apellido2, String pais, String cod_pais,String com_autonoma,String ciudad,String pueblo,String cp) {
		this.tag = tag;
		this.idFacebook = idFacebook;
		this.idPerfil = idPerfil;
		this.id = id;
		this.online = online;
		this.puntos = puntos;
		this.type = type;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.pais = pais;
		this.cod_pais = cod_pais;
		this.com_autonoma = com_autonoma;
		this.ciudad = ciudad;
		this.pueblo = pueblo;
		this.cp = cp;

	}

	/**
	 * Shallow copy: the String fields are shared with the original, which is enough because the
	 * adapter only reassigns fields on the copy (type) and never mutates the strings themselves.
	 */
	@Override
	public Object clone(){
		Object obj=null;
		try{
			obj=super.clone();
		}catch(CloneNotSupportedException ex){
			// A failed copy is only logged and null is returned, so callers must be ready for a
			// null result.
			GlobalBean.d(" no se puede duplicar");
		}
		return obj;
	}

}
