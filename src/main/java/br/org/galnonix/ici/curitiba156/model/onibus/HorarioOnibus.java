/*
 * Plain holder for one schedule entry: an id, the horario text and the adaptado flag.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

public class HorarioOnibus {
	public boolean adaptado;
	public int id;
	public String horario;
}
