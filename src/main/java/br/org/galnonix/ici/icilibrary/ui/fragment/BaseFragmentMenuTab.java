package br.org.galnonix.ici.icilibrary.ui.fragment;

/**
 * Fragment que pode ser aba de um {@link BaseFragmentMenu}: guarda o menu que o exibe.
 */
public interface BaseFragmentMenuTab {
    /**
     * Called by the menu that shows this fragment as a tab.
     */
    void setTabManager(BaseFragmentMenu tabManager);

    BaseFragmentMenu getTabManager();
}
