/*
 * Plain holder pairing a subject with one subdivision and service; its icon comes from the subject
 * code, not the subdivision.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.curitiba156.controller.util.Util156;

public class AssuntoSubdivisao {

	public int CodigoAssunto;
	public String NomeAssunto;
	public int CodigoSubdivisao;
	public String NomeSubdivisao;
	public int CodigoServico;
	public String Descricao;

	public AssuntoSubdivisao() {
	}
	
	public int getIconeSubDivisao(boolean seleted) {
		return Util156.getIcone(String.valueOf(CodigoAssunto), seleted);
	}
	
}
