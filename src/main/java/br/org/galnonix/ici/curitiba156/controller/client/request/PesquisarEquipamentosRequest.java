/*
 * Wraps one private description string, set by the constructor, with no getter.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class PesquisarEquipamentosRequest {

    private String descricao;

    public PesquisarEquipamentosRequest(String descricao){
        this.descricao = descricao;
    }
}
