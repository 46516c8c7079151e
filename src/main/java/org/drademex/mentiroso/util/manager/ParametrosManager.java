/*
 * Pairs two '|'-separated strings, names and values, into a lookup map by position. When the
 * counts differ, the map stays empty and size stays 0. The mismatch is then logged in debug mode,
 * or otherwise reported through an ErrorHilo thread.
 */
package org.drademex.mentiroso.util.manager;

import java.util.Arrays;
import java.util.HashMap;

import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;

public class ParametrosManager {
	
	/**
	 * This is a regex because String.split takes one; the backslashes make '|' literal.
	 */
	private String txtSplit = "\\|"; 
	
	private HashMap<String, String> map = new HashMap<String, String>();
	private int size = 0;
	
	private boolean diferentesParametros = false;
	private String par = "";
	private String val = "";
	
	
	public ParametrosManager(String param, String values){
		this.par = param;
		this.val = values;
		
		// Example: "a|b|a" with "1|2|3" gives size 3 but the map {a=3, b=2}, since a repeated name
		// keeps its last value. split drops trailing empty parts, so "x|y" with "1|" yields one
		// value and counts as different.
		String[] arrParam = param.split(txtSplit);
		String[] arrValues = values.split(txtSplit);
		if (arrParam.length != arrValues.length) {
			this.diferentesParametros = true;
			if (GlobalBean.isDebug())
				GlobalBean.d("Diferentes parametros. Param: "+arrParam.length+", Values: "+arrValues.length);
			else{
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "PARAMETROSMANAGER", "Diferentes parametros", "RETORNO: "+param+", val: "+values, Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();
			}
		} else {
			size = arrParam.length;
			for (int i=0;i<arrParam.length;i++){
				map.put(arrParam[i], arrValues[i]);
			}
		}
	}
	
	public boolean isDiferentesParametros(){
		return this.diferentesParametros;
	}
	
	public String get(String par){
		return this.map.get(par);
	}
	
	public HashMap getDato(){
		return this.map;
	}
	
	public int getSize(){
		return this.size;
	}
	
	public String toString(){
		return "DiferentesParametros: "+isDiferentesParametros()+", par: "+par+", val: "+val;
	}
	
}
