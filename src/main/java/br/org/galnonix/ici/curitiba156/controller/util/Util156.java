/*
 * Static helpers for the app's screens: opening another app or its store page from a fragment,
 * checking whether a package is installed, replacing a fixed set of accented letters, and
 * resolving drawable ids for subject icons by name with fallbacks. Icon lookup reads resources
 * through the shared Constants.activity, so that must be set before getIcone runs.
 */
package br.org.galnonix.ici.curitiba156.controller.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

public class Util156 {
	
	/**
	 * appName is used as the package id in a store web address; ACTION_VIEW lets the system pick
	 * what opens it.
	 */
	public static void abrirLojaAplicativoExterno(BaseFragment fragment, String appName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appName));
		fragment.startActivity(intent);
	}
	
	public static void abrirAplicativoExterno(BaseFragment fragment, String appName) {
		Intent launchIntent = fragment.activity.getPackageManager().getLaunchIntentForPackage(appName);
		// These flags start the target app in a fresh task, clearing any task it already had.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		fragment.startActivity(launchIntent);
	}

	/**
	 * Only the listed lower-case letters are replaced; upper-case accents and spaces stay.
	 * Example: "ação" becomes "acao".
	 */
	public static String retiraEspacoECaracterEspecial(String desc){
		String retorno = desc;
		retorno = retorno.replace("á", "a");
		retorno = retorno.replace("é", "e");
		retorno = retorno.replace("í", "i");
		retorno = retorno.replace("ó", "o");
		retorno = retorno.replace("ú", "u");
		retorno = retorno.replace("â", "a");
		retorno = retorno.replace("ê", "e");
		retorno = retorno.replace("ã", "a");
		retorno = retorno.replace("õ", "o");
		retorno = retorno.replace("ç", "c");
		return retorno;
	}
	
	/**
	 * The argument is a package name; NameNotFoundException from the package manager is the only
	 * path to false.
	 */
	public static boolean appInstalledOrNot(String uri, Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	private static String ajustaNome(String palavra) {
		if (palavra.equals("fauna sinantropica")) {
			return "animais";	
		}
		return palavra;
	}
	
	/**
	 * Tries "icone_<subject>", then the first and then the second word, then "icone_outro", adding
	 * "_hover" to each name when selected. Example: "Meio Ambiente" selected tries icone_meio
	 * ambiente_hover, icone_meio_hover, icone_ambiente_hover, icone_outro_hover. getIdentifier
	 * returns 0 for a missing name, so 0 comes back if even the fallback is absent.
	 */
	public static int getIcone(String assunto, boolean seleted) {
		assunto = Util.removeAccents(assunto).toLowerCase();
		String [] palavras = assunto.split(" ");
		// The rename applies only to the full name; the word fallbacks come from the split done
		// just before.
		assunto = ajustaNome(assunto);
		// String.split never returns null; a length of 1 means there was no space, so underscores
		// are tried as separators instead.
		if(palavras == null || palavras.length == 1) {
			palavras = assunto.split("_"); 
			if(palavras == null || palavras.length == 0) {
				palavras = new String[]{assunto};
			}
		}

		if(seleted) {
			assunto = assunto + "_hover";
		} 

		int id = Constants.activity.getResources().getIdentifier("icone_"+assunto , "drawable", Constants.activity.getPackageName());
		
		if (id <= 0 && palavras.length > 0) {
			if (seleted) {
				id = Constants.activity.getResources().getIdentifier("icone_"+palavras[0] + "_hover", "drawable", Constants.activity.getPackageName());
			} else {
				id = Constants.activity.getResources().getIdentifier("icone_"+palavras[0], "drawable", Constants.activity.getPackageName());
			}
			if (id <= 0 && palavras.length > 1) {
				if (seleted) {
					id = Constants.activity.getResources().getIdentifier("icone_"+palavras[1] + "_hover", "drawable", Constants.activity.getPackageName());
				} else {
					id = Constants.activity.getResources().getIdentifier("icone_"+palavras[1], "drawable", Constants.activity.getPackageName());
				}
			}
		}

		if(!(id > 0)) {
			if (seleted) {
				id = Constants.activity.getResources().getIdentifier("icone_"+"outro"+"_hover", "drawable", Constants.activity.getPackageName());
			} else {
				id = Constants.activity.getResources().getIdentifier("icone_"+"outro", "drawable", Constants.activity.getPackageName());
			}
		}
		return id;
	}
	
}
