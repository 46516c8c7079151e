/*
 * Collects the names of the device's accounts whose type is "com.google", printing every account
 * name to standard output along the way; the result is a raw List of Strings, empty when none
 * match.
 */
package org.drademex.mentiroso.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class CuentasManager {
	
	public static List getCuentaGoogle(Activity act){
		List ret = new LinkedList();
		AccountManager accountManager = AccountManager.get( act );
		  Account[] accounts =    accountManager.getAccounts();
		    for(int i = 0; i < accounts.length; i++) {
		        System.out.println("Cuenta " + accounts[i].name);
		        if ("com.google".equals(accounts[i].type)) {
		          ret.add(accounts[i].name);}
		      }
		    return ret;
	}

}
