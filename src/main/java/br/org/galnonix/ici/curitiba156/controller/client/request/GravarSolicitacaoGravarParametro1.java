/*
 * Builds the address part of a request path. The constructor fixes the state and municipality
 * values and turns the int street codes into strings, and toParam joins the six values with
 * slashes.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class GravarSolicitacaoGravarParametro1 {

    public String codEstado;
    public String estado;
    public String codMunicipio;
    public String codLogradouro;
    public String logradouro;
    public String codTipoLogradouro;

    public GravarSolicitacaoGravarParametro1(int tipoLogradouro, int codigoLogradouro, String nomeLogradouro) {
        // codEstado, estado and codMunicipio are fixed values that no argument changes.
        this.codEstado = "18";
        this.estado = "PR";
        this.codMunicipio = "5757";
        this.codLogradouro = "" + codigoLogradouro;
        this.logradouro = nomeLogradouro;
        this.codTipoLogradouro = "" + tipoLogradouro;
    }

    // Monta os parâmetros separados por "/", com o logradouro sem espaços
    public String toParam() {
        // The street code comes before the type code, the reverse of the constructor's argument
        // order. Spaces are removed from the street name, so "Rua A" becomes "RuaA", and a null
        // name throws NullPointerException.
        return this.codEstado + "/" +
                this.estado + "/" +
                this.codMunicipio + "/" +
                this.codLogradouro + "/" +
                this.codTipoLogradouro + "/" +
                this.logradouro.replace(" ","");
    }
}
