package br.org.galnonix.ici.icilibrary.controller.client.response.google;

/**
 * One address suggestion; logradouro includes its type (e.g. "Rua ...") and estado is the UF.
 */
public class GoogleAutoCompleteResponse {

    public String logradouro;
    public String bairro;
    public String cidade;
    public String estado;
    /**
     * Coordinates arrive as text; parse them before building a LatLng.
     */
    public String latitude;
    public String longitude;
    public String cep;
}
