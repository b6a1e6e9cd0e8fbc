/*
 * Serializable timetable data for one stop on one line, with its tables held as a list of TipoDia.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

import br.org.galnonix.ici.curitiba156.model.TipoDia;

import java.io.Serializable;
import java.util.List;

public class PontoOnibusHorario implements Serializable {
	
	private static final long serialVersionUID = 7162837389562969570L;
	
	public int id;
	public List<TipoDia> tabelas;
	public String linhaId;
	public String pontoId;
	public String ponto;
}
