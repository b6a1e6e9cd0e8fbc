/*
 * Compound address search bar. Pressing the keyboard's search action queues a MapaLocalTask, and
 * results arrive in postExecuteTask, which either selects an address through the listener or fills
 * the suggestion list backed by SearchEnderecoAdapter. Every constructor inflates the layout and
 * wires the listeners through init. setSearchBar must run before any click, search or task result,
 * because only it assigns fragment, listener and taskService. The chosen address lives in
 * endereco, is shown in short form when the field loses focus, and survives instance-state saves
 * as JSON.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.adapter.SearchEnderecoAdapter;

import com.google.gson.Gson;

import java.util.List;

public class SearchEnderecoBar extends LinearLayout implements TaskHandler, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Last selected address; it supplies the short text the field returns to on focus loss or on
     * an empty search.
     */
    protected EnderecoModel endereco;
    protected SearchEnderecoAdapter.SearchEnderecoListener listener;
    protected MapaBaseFragment fragment;
    protected TextView endereco_busca;
    protected RecyclerView recycler;
    protected GeneralTaskService taskService;
    protected SearchEnderecoAdapter adapter;
    private View rootView;
    private LinearLayout rotaButton;

    public SearchEnderecoBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        rootView = View.inflate(context, R.layout.template_searchbar_endereco, this);

        endereco_busca = rootView.findViewById(R.id.endereco);
        recycler = rootView.findViewById(R.id.enderecos_list);

        //Configura a exibição do endereço atual
        if (endereco != null) endereco_busca.setText(endereco.toStringShort());

        // listener is still null at construction, so the adapter starts without a callback until
        // setSearchBar gives it one.
        if (adapter == null) adapter = new SearchEnderecoAdapter(listener);

        LinearLayoutManager llm = new LinearLayoutManager(context);

        recycler.setLayoutManager(llm);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);

        endereco_busca.setOnEditorActionListener(this);
        endereco_busca.setOnFocusChangeListener(this);

        rootView.findViewById(R.id.clear_endereco).setOnClickListener(this);
        rotaButton = findViewById(R.id.painel_rota);
    }

    @Override
    public void onClick(View v) {
        // Clearing the field also hides the suggestions and raises the keyboard, so a new search
        // can be typed at once.
        if (v.getId() == R.id.clear_endereco) {
            fragment.showKeyboard(endereco_busca);
            endereco_busca.setText("");
            endereco_busca.requestFocus();
            recycler.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        //Executa a busca do endereço inserido
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            fragment.hideKeyboard(v);

            String busca = v.getText().toString();
            // With no stored address, an empty submit leaves the field blank.
            String enderecoshort = endereco != null ? endereco.toStringShort() : "";

            //Realiza a busca, se existir um endereço para ser pesquisado
            endereco_busca.setOnFocusChangeListener(null);
            if (Util.temValor(busca)) seachAddressfromSearchBar(busca);
            else endereco_busca.setText(enderecoshort);
            // The focus listener was detached above so that this clearFocus doesn't make
            // onFocusChange overwrite the typed search text with the stored address. It is
            // reattached right after.
            endereco_busca.clearFocus();
            endereco_busca.setOnFocusChangeListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only on focus loss and only when an address is stored; otherwise the typed text
        // stays.
        if (!hasFocus && endereco != null)
            endereco_busca.setText(endereco.toStringShort());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the view's own state under "state"
        // and the address as Gson JSON under "endereco".
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("state");
        endereco = new Gson().fromJson(bundle.getString("endereco"), EnderecoModel.class);
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        //sobrescreve para preservar o estado do componente
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("state", superState);
        bundle.putString("endereco", new Gson().toJson(endereco));

        return bundle;
    }

    @Override
    public void postExecuteTask(Object response, int taskID) {
        switch (taskID) {
            // A non-null result is a single address: the field shows it and the listener selects
            // it. A null result clears and hides the suggestions and shows an error toast.
            case 11:

                if (response != null) {
                    endereco_busca.setText(((EnderecoModel) response).toStringShort());
                    listener.onSelectEndereco((EnderecoModel) response);
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(View.GONE);
                    fragment.showLongToast("Não foi possível buscar o endereço.");
                }
                break;

            case 10:

                //Recebe a lista de endereços encontrados
                if (response instanceof List) {
                    List<EnderecoModel> enderecos = (List<EnderecoModel>) response;

                    //Se encontrou apenas 1 endereço, com as coordenadas, seleciona automaticamente
                    if (enderecos.size() == 1 && enderecos.get(0).Latitude != null) {
                        endereco_busca.setText(enderecos.get(0).toStringShort());
                        listener.onSelectEndereco(enderecos.get(0));
                    }
                    //Se não, coloca na lista de sugestões
                    else {
                        // For example, one result with a null Latitude, or three results, ends up
                        // here as visible suggestions. Zero results hide the list and show a
                        // not-found toast.
                        adapter.setEnderecos(enderecos);

                        if (enderecos.size() > 0) {
                            recycler.setVisibility(View.VISIBLE);
                        } else {
                            recycler.setVisibility(View.GONE);
                            fragment.showLongToast("Endereço não encontrado.");
                        }
                    }
                } else {
                    // Any non-list response, null included, is treated as a failed lookup.
                    adapter.setEnderecos(null);
                    recycler.setVisibility(View.GONE);
                    fragment.showLongToast("Não foi possível buscar o endereço.");
                }
                break;
        }
    }

    @Override
    public void publishProgress(Object progress, AbstractTask task) {

    }

    /**
     * Clears the suggestions only while they are visible; a hidden list keeps its data.
     */
    public void resetList() {
        if (recycler.getVisibility() == View.VISIBLE) {
            recycler.setVisibility(View.GONE);
            adapter.setEnderecos(null);
        }
    }

    //<editor-fold desc="Métodos de Geocodificação por Dados Externos">

    /**
     * Executa a busca de endereços
     *
     * @param endereco texto a ser pesquisado
     */
    protected void seachAddressfromSearchBar(String endereco) {
        // Gives the task this bar (a TaskHandler), the search text, the flag true and the
        // fragment's codigoLicenca. The fragment and the task service must already be set by
        // setSearchBar.
        taskService.addTask(new MapaLocalTask(this, endereco, true, fragment.codigoLicenca));
    }
    //</editor-fold>

    public void setEndereco(EnderecoModel endereco) {
        // null blanks the field. If the field was focused, clearFocus fires onFocusChange, which
        // writes the same short text again.
        this.endereco = endereco;
        endereco_busca.setText(endereco != null ? endereco.toStringShort() : "");
        endereco_busca.clearFocus();
    }

    public void setSearchBar(MapaBaseFragment fragment, SearchEnderecoAdapter.SearchEnderecoListener listener) {
        this.fragment = fragment;
        this.listener = listener;

        //Cria o adaptador se ainda não existir, senão atualiza o listener
        if (adapter == null) adapter = new SearchEnderecoAdapter(listener);
        else adapter.listener = listener;

        // On repeat calls the existing service is pointed at the new fragment's activity instead
        // of creating another one.
        if (taskService == null) this.taskService = new GeneralTaskService(fragment.activity);
        else taskService.setActivity(fragment.activity);
    }

    public void showRotaButton(BaseFragment fragment) {
        if (rotaButton != null) {
            // rotaButton was found by R.id.painel_rota, and View.findViewById checks the view's
            // own id first, so this resolves to the same panel; the fragment becomes its click
            // handler.
            View rotabutton = rotaButton.findViewById(R.id.painel_rota);
            rotabutton.setOnClickListener(fragment);
            rotaButton.setVisibility(View.VISIBLE);
        }
    }

    public SearchEnderecoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEnderecoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
