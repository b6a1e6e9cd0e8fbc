/*
 * Bus stop record received as a Response, holding its position as latitude/longitude strings, the
 * lines that serve it and map objects marked transient so Java serialization skips them.
 * getCoordenada turns the strings into a LatLng, and getSentido2 shortens the sentido text.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class PontoOnibus extends Response {

	public String id;
	public String linhaId;
	public String nome;
	public String pontoId;
	public String grupo;
	public String itinerario;
	public String sentido;
	public String tipo;
	public String latitude;
	public String longitude;
	public int sequencia;
	public int distancia;
	public transient int index;
	
	public List<LinhaOnibus> linhas;
	
	public transient Marker marker;
	public transient Polyline polyline;
	
	/**
	 * Returns null when either coordinate is missing or not a valid number, so callers need a null
	 * check before placing the stop on a map.
	 */
	public LatLng getCoordenada() {
		if (Util.temValor(latitude) && Util.temValor(longitude)) {
			try {
				double _latitude = Double.parseDouble(latitude);
				double _longitude = Double.parseDouble(longitude);
				
				return new LatLng(_latitude, _longitude);
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Keeps the text before the first "(", trimmed, so "Centro (via Praça)" becomes "Centro".
	 * Without a parenthesis the whole trimmed text is returned, and a sentido without a value
	 * gives "".
	 */
	public String getSentido2() {
		if (Util.temValor(sentido)) {
			int index = sentido.indexOf("(");
			if (index != -1) {
				return sentido.substring(0, index).trim();
			} else {
				return sentido.trim();
			}
		} else {
			return "";
		}
	}

}
