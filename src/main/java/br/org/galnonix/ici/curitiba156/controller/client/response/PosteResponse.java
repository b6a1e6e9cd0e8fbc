/*
 * Pole record with identification and address text; getCoordenada parses its string coordinates
 * into a LatLng and toString builds a one-line address.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class PosteResponse extends Response {
    public long IdPontoServico;
    public String NumeroIdentificacao;
    public String Logradouro;
    public String Numero;
    public String Bairro;
    public String Cidade;
    public String UF;
    public String Latitude;
    public String Longitude;
    public EnderecoModel endereco;
    public transient Marker marker;

    /**
     * Yields null when either coordinate lacks a value or fails to parse; any exception while
     * parsing becomes null rather than propagating.
     */
    public LatLng getCoordenada() {
        LatLng local = null;
        if (Util.temValor(Latitude) && Util.temValor(Longitude)) {
            try {
                double lat = Double.parseDouble(this.Latitude);
                double lon = Double.parseDouble(this.Longitude);
                local = new LatLng(lat, lon);
            } catch (Exception e) {
                local = null;
            }
        }
        return local;
    }

    @Override
    public String toString() {
        // Bairro is appended only when present: "Rua A", "10", "Centro" gives "Rua A, 10 -
        // Centro", and without Bairro just "Rua A, 10".
        return Logradouro + ", " + Numero + (Util.temValor(Bairro) ? " - " + Bairro : "");
    }
}
