/*
 * Groups the subject list with a donation service code, a pole service and item code pair, and a
 * list of recognition service entries.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;

import java.util.List;

public class ListarAssuntoResponse {
    public List<Assunto> Assuntos;
    public int CodigoServicoDoacao;
    public SubdivisaoPoste ServicoPoste;
    public List<ReconServices> Reconhecimento;
}
