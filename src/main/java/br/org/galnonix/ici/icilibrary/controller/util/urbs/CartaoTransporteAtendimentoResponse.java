package br.org.galnonix.ici.icilibrary.controller.util.urbs;

import com.google.android.gms.maps.model.LatLng;

/**
 * Posto credenciado de atendimento do cartão transporte.
 */
public class CartaoTransporteAtendimentoResponse {

    public String nome;
    public String endereco;
    /**
     * Boxed, so a missing coordinate stays null instead of becoming 0.
     */
    public Double latitude;
    public Double longitude;

    /**
     * Null quando o posto não tem coordenadas.
     */
    public LatLng getCoordenada() {
        if (latitude == null || longitude == null) return null;
        return new LatLng(latitude, longitude);
    }
}
