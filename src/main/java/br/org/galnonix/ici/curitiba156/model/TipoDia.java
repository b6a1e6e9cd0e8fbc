/*
 * Groups a list of HorarioOnibus entries under one tipoDia text value.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.curitiba156.model.onibus.HorarioOnibus;

import java.util.List;

public class TipoDia {
    public String tipoDia;
    public List<HorarioOnibus> horarios;
}
