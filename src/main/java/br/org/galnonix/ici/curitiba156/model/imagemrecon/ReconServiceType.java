/*
 * Holds one candidate service for a recognition entry: the service code to match, plus the
 * subject, subdivision or donation item filled in for it.
 */
package br.org.galnonix.ici.curitiba156.model.imagemrecon;

import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;

public class ReconServiceType {
    public String nome;
    public int asuCodigo;
    public Assunto assunto;
    public Subdivisao subdivisao;
    public ItemDadoImportante itemDoacao;
}
