package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.org.galnonix.ici.icilibrary.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Fragment para montagem de um MENU com uma lista de BaseFragment, com funcionalidade de cacheamento de fragments para melhor desempenho.
 */
public class BaseFragmentMenu extends BaseFragment {

    /**
     * TAG identificadora da classe para uso no FragmentManager
     */
    public static final String TAG = "BASE_FRAGMENT_MENU";
    //Nomes de cada classe BaseFragment utilizada no menu
    private String[] menus = null;
    //Array de Fragments para salvar referencia ao Fragment jah utilizado
    private BaseFragment[] cache = null;
    //Identificador do Fragment para multiplos menu de fragments
    private String ID = TAG;
    //Atual Fragment ativo no menu
    private int selected = 0;

    /**
     * Only the class names are kept; fragments are created by reflection on first selection, so
     * each class needs a public no-argument constructor.
     */
    public static BaseFragmentMenu newInstance(Class<BaseFragmentMenuTab>[] fragments) {
        BaseFragmentMenu fragment = new BaseFragmentMenu();
        // Cache and menus share one length; index i in both refers to the same tab.
        fragment.cache = new BaseFragment[fragments.length];
        fragment.menus = new String[fragments.length];
        for(int i = 0; i < fragments.length; i++){
            fragment.menus[i] = fragments[i].getName();
        }
        //Executa a criação do Bundle, caso não tenha sido criado
        fragment.setArguments();
        return fragment;
    }

    /**
     * Recebe um array com o nome das classes do menu
     * @param observable
     */
    public static BaseFragmentMenu newInstance(
            String[] observable){

        BaseFragmentMenu fragment = new BaseFragmentMenu();
        fragment.menus = observable;
        fragment.cache = new BaseFragment[observable.length];

        //Executa a criação do Bundle, caso não tenha sido criado
        fragment.setArguments();
        return fragment;
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        // Only selected and menus are restored here; cache is not restored, so setLayoutView
        // rebuilds it empty and tabs are recreated on demand.
        Bundle newArgs = super.getFragmentArgs(args);
        if(args != null){
            this.selected = args.getInt("selected", 0);
            // Reads the JSON written by onSaveInstanceState; a missing "menus" key leaves menus
            // null and setLayoutView then shows nothing.
            this.menus = new Gson().fromJson(args.getString("menus"),new TypeToken<String[]>(){}.getType());
        }
        return newArgs;
    }

    public String getID() {
        return ID;
    }

    @Override
    protected void getLayoutField(View view) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {
        //Vazio, porque não tem dados para inflar do layout
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Define qual será o layout para ser inflado
        return inflater.inflate(R.layout.template_fragment_menu, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", selected);
        // menus is stored as JSON so getFragmentArgs can rebuild the array with Gson.
        outState.putString("menus", new Gson().toJson(menus));
    }

    /**
     * val must be a valid index into menus and cache; there is no bounds check.
     */
    public void setFragment(int val){
        this.selected = val;
        // A tab is instantiated once and reused afterwards, so it keeps its state when switching
        // back.
        if(cache[val] == null){
            try {
                Class<?> classe = Class.forName(menus[val]);
                cache[val] = ((Class<BaseFragment>) classe).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BaseFragment fragment = cache[val];
        if(fragment != null){
            fragment.setTabManager(this);
            // indexTab lets the child fragment know its own position in the menu.
            cache[val].indexTab = val;
            replaceChildFragmentNoStack(R.id.fragment_main, cache[val]);
        }
    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        if(menus != null) {
            if (menus.length > 0) {
                // After restore cache is null, so it is resized to the restored menus before the
                // first selection.
                if (cache == null) {
                    cache = new BaseFragment[menus.length];
                }
                // Shows the last selected tab, or tab 0 on first creation.
                setFragment(selected);
            }
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }
}
