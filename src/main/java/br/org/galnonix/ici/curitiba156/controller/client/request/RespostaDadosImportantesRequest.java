/*
 * Item of the DadoImportante list in CadastroSolicitacaoRequest: a long code plus a value that
 * starts as the empty string.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class RespostaDadosImportantesRequest {

    public long CodigoAssuntoDadoImp;

    public String Valor = "";
}
