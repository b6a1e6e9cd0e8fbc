package br.org.galnonix.ici.icilibrary.ui.fragment;

import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

/**
 * Host do mapa: guarda o endereço escolhido no mapa para a tela que o pediu.
 */
public interface MapaBaseFragmentListener {
    void setEnderecofromMap(EnderecoModel endereco);

    /**
     * Read by the screen that asked for the pick on the map.
     */
    EnderecoModel getEnderecoFromMap();
}
