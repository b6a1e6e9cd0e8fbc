/*
 * Pairs a service code with a pole item code, both set once by the constructor.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class SubdivisaoPoste {
    public int CodigoServico;
    public int CodigoItemPoste;

    public SubdivisaoPoste(int codigoServico, int codigoItemPoste) {
        CodigoServico = codigoServico;
        CodigoItemPoste = codigoItemPoste;
    }
}
