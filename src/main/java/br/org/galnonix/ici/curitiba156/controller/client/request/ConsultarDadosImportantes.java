/*
 * Wraps a single int service code, set by the constructor, without implementing Request.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class ConsultarDadosImportantes {

    public ConsultarDadosImportantes(int codigoServico) {
        this.codigoServico = codigoServico;
    }

    public int codigoServico;
}
