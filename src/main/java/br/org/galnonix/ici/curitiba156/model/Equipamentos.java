/*
 * Holds id, nome, descricao, latitude and longitude, all as strings, with no behaviour.
 */
package br.org.galnonix.ici.curitiba156.model;

public class Equipamentos {

    public String id;
    public String nome;
    public String descricao;
    public String latitude;
    public String longitude;

}
