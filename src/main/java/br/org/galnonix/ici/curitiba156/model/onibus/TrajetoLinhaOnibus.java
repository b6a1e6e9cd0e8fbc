/*
 * Route of a line in one sentido, carried as a list of Ponto coordinates, a shape string and a
 * transient Polyline for the map. Ponto.getCoordenada parses each point's strings into a LatLng
 * and returns null when either one is missing or unparseable.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class TrajetoLinhaOnibus extends Response {
	
	public class Ponto {
		public int id;
		public String latitude;
		public String longitude;
		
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
	}
	
	public String linhaId;
	public String sentido;
	public String shape;
	
	public transient Polyline polyline;

	public List<Ponto> pontos;

}
