/*
 * Holds a player's shop state: coin balance, the catalogue of purchasable add-ons, the add-ons
 * bought so far and the feature entries, plus flags derived from them. adquiereComplemento looks
 * an add-on up in the catalogue by tag, records it, sets the ad and robot flags and can charge its
 * price, so the catalogue must be filled through addComplemento first. addCaracteristica sets the
 * card-turning and opponent-view flags only for active entries. Entries are visible when their
 * activo value is "y", and tag lookups scan the lists linearly.
 */
package org.drademex.mentiroso.tienda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingBean {
	
	/**
	 * Tags compared against ComplementoBean.getTag() to decide which flag an add-on or feature
	 * sets.
	 */
	public static String Publi="bil_publi";
	public static String Robot="bil_robot";
	public static String VerOponente="bil_ver_oponente";
	public static String VolverCarta="bil_volver_carta";
	public static String VolverCartaCentro="bil_volver_carta_centro";
	
	/**
	 * Stays -1 until a balance is set, and increments and decrements start from that value.
	 */
	int coins=-1;
	/**
	 * True until the add-on tagged Publi is acquired.
	 */
	boolean publi=true;
	boolean robot=false;
	boolean puedeVolverCarta=false;
	boolean puedeVolverCartaCentro=false;
	boolean puedeVerOponente=false;
	List complementos=new ArrayList();
	List complementosAdquiridos=new ArrayList();
	List caracteristicas=new ArrayList();
	boolean billing=false;
	
	public int getCoins() {
		return coins;
	}
	public void setCoins(int coins) {
		this.coins = coins;
	}
	
	public List getComplementos() {
		return complementos;
	}
	public void setComplementos(List complementos) {
		this.complementos = complementos;
	}
	public List getCaracteristicas() {
		return caracteristicas;
	}
	public void setCaracteristicas(List caracteristicas) {
		this.caracteristicas = caracteristicas;
	}
	public List getComplementosAdquiridos() {
		return complementosAdquiridos;
	}
	public void setComplementosAdquiridos(List complementosAdquiridos) {
		this.complementosAdquiridos = complementosAdquiridos;
	}

	/**
	 * Takes the first catalogue entry with the tag; with no match it returns false and changes
	 * nothing. Buying the same tag twice adds it twice to the acquired list and, with quitaSaldo,
	 * charges twice.
	 */
	public boolean adquiereComplemento(String tag,boolean quitaSaldo){
		boolean ret=true;
		
		ComplementoBean c=null;
		
		Iterator itComp=complementos.iterator();
		
		while(itComp.hasNext() && c==null){
			ComplementoBean co=(ComplementoBean)itComp.next();
			if(tag.equals(co.getTag())){
				c=co;
			}
		}
		
		if(c!=null){
			if(Publi.equals(tag)){
				publi=false;
			}
			if(Robot.equals(tag)){
				robot=true;
			}
			complementosAdquiridos.add(c);
			if(quitaSaldo){
				// A price of 30 on a balance of 100 leaves 70; the balance is not checked before
				// subtracting.
				coins=coins-c.getPrecio();
			}
		}
		else{
			ret=false;
		}
		
		return ret;
	}
	public boolean isPubli() {
		return publi;
	}

	public boolean isRobot() {
		return robot;
	}
	
	public int decrementaCoins(int c){
		coins=coins-c;
		return coins;
	}
	
	public int incrementaCoins(int c){
		coins=coins+c;
		return coins;
	}
	public boolean addComplemento(ComplementoBean c){
		return complementos.add(c);
	}
	/**
	 * An inactive entry is still stored but grants no flag; the return value is only the list's
	 * add result.
	 */
	public boolean addCaracteristica(ComplementoBean c){
		boolean ret=false;
		
		if("y".equals(c.getActivo()) && VolverCarta.equals(c.getTag())){
			puedeVolverCarta=true;
		}
		else if("y".equals(c.getActivo()) &&  VolverCartaCentro.equals(c.getTag())){
			puedeVolverCartaCentro=true;
		}
		else if("y".equals(c.getActivo()) &&  VerOponente.equals(c.getTag())){
			puedeVerOponente=true;
		}		
		
		ret=caracteristicas.add(c);
		
		return ret;
	}
	
	/**
	 * Returns a new list, so removing items from it leaves the catalogue untouched.
	 */
	public List getComplementosVisibles(){
		
		List ret=new ArrayList();
		
		Iterator itComp=complementos.iterator();
		while(itComp.hasNext()){
			ComplementoBean c=(ComplementoBean)itComp.next();
			if("y".equals(c.getActivo())){
				ret.add(c);
			}
		}
		
		return ret;
	}
	
	public List getCaracteristicasVisibles(){
		
		List ret=new ArrayList();
		
		Iterator itCar=caracteristicas.iterator();
		while(itCar.hasNext()){
			ComplementoBean c=(ComplementoBean)itCar.next();
			if("y".equals(c.getActivo())){
				ret.add(c);
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * The loop does not stop at a match, so with duplicate tags the last one wins; null means no
	 * match.
	 */
	public ComplementoBean getCaracteristicaByTag(String tag){
		
		ComplementoBean ret=null;
		
		Iterator it=caracteristicas.iterator();
		
		while(it.hasNext()){
			ComplementoBean comp=(ComplementoBean)it.next();
			if(tag.equals(comp.getTag())){
				ret=comp;
			}
		}
		
		return ret;
	}
	
	
	public ComplementoBean getComplementosByTag(String tag){
		
		ComplementoBean ret=null;
		
		Iterator it=complementos.iterator();
		
		while(it.hasNext()){
			ComplementoBean comp=(ComplementoBean)it.next();
			if(tag.equals(comp.getTag())){
				ret=comp;
			}
		}
		
		return ret;
	}
	
	
	public void setBilling(boolean billing) {
		this.billing = billing;
	}

	public boolean isBilling() {
		return billing;
	}

	public boolean isPuedeVolverCarta() {
		return puedeVolverCarta;
	}

	public boolean isPuedeVolverCartaCentro() {
		return puedeVolverCartaCentro;
	}

	public boolean isPuedeVerOponente() {
		return puedeVerOponente;
	}

	
	

}
