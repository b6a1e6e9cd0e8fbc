/*
 * Holds a unique identifier, a person ID and a cpf, which toParam joins with slashes.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class GravarSolicitacaoGravar {

    public String idfUnico;
    public int idfPessoa;
    public String cpf;

    public GravarSolicitacaoGravar(String idfUnico, int idfPessoa, String cpf) {
        this.idfUnico = idfUnico;
        this.idfPessoa = idfPessoa;
        this.cpf = cpf;
    }

    // Monta os parâmetros separados por "/"
    public String toParam() {
        // For example, ("a", 7, "b") gives "a/7/b", and a null string appears as "null".
        return this.idfUnico + "/" + this.idfPessoa + "/" + this.cpf;
    }
}
