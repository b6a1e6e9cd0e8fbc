/*
 * Live vehicle on a bus line, with its position, situacao and update data, plus a transient map
 * Marker. getCoordenada parses the coordinate strings into a LatLng, and the two lookup methods
 * turn a situacao text into a pin drawable or a status-circle drawable.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class VeiculosLinhaOnibus extends Response {
	
	public String id;
	public String situacao;
	public String sentido;
	public String linhaId;
	public String tipo;
	public String latitude;
	public String longitude;
	public String atualizado;
	public int adaptado;
	
	public String tabelaHorario;
	public int atualizadoMinutos;

	public transient Marker marker;
	
	public LatLng getCoordenada() {
		if (Util.temValor(latitude) && Util.temValor(longitude)) {
			try {
				double _latitude = Double.parseDouble(latitude);
				double _longitude = Double.parseDouble(longitude);
				
				return new LatLng(_latitude, _longitude);
			} catch (Exception e) {}
		}
		return null;
	}

	/**
	 * Reads the argument, not the situacao field, and matches it exactly and case-sensitively,
	 * including the accent in "NO HORÁRIO". A null argument throws NullPointerException.
	 */
	public int getPinVeiculoLinha(String situacao){
		switch(situacao) {
			case "NO HORÁRIO" :
				return R.drawable.icn_status_no_horario; // Quando no horario
			case "ADIANTADO" :
				return R.drawable.icn_status_adiantado; // Quando adiantado
			case "ATRASADO" :
				return R.drawable.icn_status_atrasado; // Quando atrasado
			default :
				return R.drawable.icn_onibus_2; // Pin comum para situacao invalida
		}
	}

	/**
	 * Unknown situacao values return 0 instead of a drawable id, so callers must handle the case
	 * with no resource.
	 */
	public int getCorSituacaoVeiculo(String situacao){
		switch(situacao) {
			case "NO HORÁRIO" :
				return R.drawable.template_circle_situacao_veiculo_horario; // Quando no horario
			case "ADIANTADO" :
				return R.drawable.template_circle_situacao_veiculo_adiantado; // Quando adiantado
			case "ATRASADO" :
				return R.drawable.template_circle_situacao_veiculo_atrasado; // Quando atrasado
			default :
				return 0;
		}
	}
}
