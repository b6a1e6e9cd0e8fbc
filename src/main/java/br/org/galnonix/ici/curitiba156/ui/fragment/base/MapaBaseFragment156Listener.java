package br.org.galnonix.ici.curitiba156.ui.fragment.base;

import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragmentListener;

/**
 * Adds a setter and getter for the PosteResponse chosen on the map to the base map listener.
 */
public interface MapaBaseFragment156Listener extends MapaBaseFragmentListener {
    void setPostefromMap(PosteResponse poste);

    PosteResponse getPosteFromMap();
}
