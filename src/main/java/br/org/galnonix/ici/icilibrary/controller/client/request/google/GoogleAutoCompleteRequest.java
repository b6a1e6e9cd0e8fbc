package br.org.galnonix.ici.icilibrary.controller.client.request.google;

/**
 * Address suggestions for the typed street in the given state and city.
 */
public class GoogleAutoCompleteRequest {

    public String uf;
    public String cidade;
    public String logradouro;

    /**
     * Values are kept as given, without trimming or checks.
     */
    public GoogleAutoCompleteRequest(String uf, String cidade, String logradouro) {
        this.uf = uf;
        this.cidade = cidade;
        this.logradouro = logradouro;
    }
}
