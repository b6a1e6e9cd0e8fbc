/*
 * A Response carrying a theme's name, its id as text, and its Equipamentos list.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class Temas extends Response {
    public String tema;
    public String temaId;
    public List<Equipamentos> equipamentos;
}
