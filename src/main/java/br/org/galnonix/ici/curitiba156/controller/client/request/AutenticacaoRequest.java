/*
 * Plain holder of cpf, password, client id and Facebook id fields.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class AutenticacaoRequest {
    public String cpf;

    public String senha;

    public int idCliente;

    public String idFacebook;

}
