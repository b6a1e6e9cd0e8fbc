/*
 * Variant of the address search bar that adds a search button and type-ahead lookups to the
 * keyboard search. While the field has focus, typing queues MapaLocalTask lookups with code 12 on
 * taskService, each one replacing the previous, and their lists fill the RecyclerView. An explicit
 * search from the button or the keyboard drops those lookups and runs on taskService2.
 * postExecuteTask maps each result code to selecting an address through
 * onSelectEnderecoSolicitacao, showing the localizarRota panel, or listing candidates.
 * setSearchBar must run before any interaction, because it creates both task services and sets the
 * fragment and listener.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.SearchEnderecoSolicitacaoAdapter;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchEnderecoBar;

import com.google.gson.Gson;

import java.util.List;

public class SearchEnderecoSolicitacaoBar extends SearchEnderecoBar implements TaskHandler, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    private SearchEnderecoSolicitacaoAdapter.SearchEnderecoSolicitacaoListener listener;
    private MapaBaseFragment fragment;
    private GeneralTaskService taskService;
    /**
     * Separate service for explicit searches, kept apart from taskService so that clearing and
     * stopping the type-ahead queue does not drop the search just requested.
     */
    private GeneralTaskService taskService2;
    private SearchEnderecoSolicitacaoAdapter adapter;
    private EnderecoModel endereco;
    private TextView endereco_busca;
    private RecyclerView recycler;
    private View rootView;
    private LinearLayout endereco_incorreto;

    public SearchEnderecoSolicitacaoBar(Context context) {
        super(context);
        init(context);
    }

    public SearchEnderecoSolicitacaoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEnderecoSolicitacaoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Same template as the plain search bar. This also runs from every constructor, before
        // setSearchBar, so the adapter starts with a null listener.
        rootView = inflate(context, R.layout.template_searchbar_endereco, this);

        endereco_busca = this.rootView.findViewById(R.id.endereco);
        recycler = this.rootView.findViewById(R.id.enderecos_list);
        endereco_incorreto = this.rootView.findViewById(R.id.localizarRota);

        if (endereco != null) {
            endereco_busca.setText(endereco.toStringShort());
        }

        if (adapter == null)
            adapter = new SearchEnderecoSolicitacaoAdapter(listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);

        endereco_busca.setOnEditorActionListener(this);
        endereco_busca.setOnFocusChangeListener(this);

        rootView.findViewById(R.id.clear_endereco).setOnClickListener(this);
        // The search button is wired and made visible here, so this bar offers a click path as
        // well as the keyboard action.
        rootView.findViewById(R.id.pesquisar_endereco).setOnClickListener(this);
        rootView.findViewById(R.id.pesquisar_endereco).setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_endereco) {
            this.fragment.showKeyboard(endereco_busca);
            endereco_busca.setText("");
            endereco_busca.requestFocus();
            recycler.setVisibility(GONE);
            endereco_incorreto.setVisibility(GONE);
        }

        // Does the same as the IME search action but leaves focus untouched. The focus listener is
        // detached during the search and attached again afterwards.
        if (v.getId() == R.id.pesquisar_endereco) {
            // Hides the keyboard from the clicked button, and reads the query from the field
            // rather than from the clicked view.
            this.fragment.hideKeyboard(v);

            String textoTimeBusca = endereco_busca.getText().toString();
            String textoTimeEndereco = "";

            if (this.endereco != null) {
                textoTimeEndereco = endereco.toStringShort();
            }

            endereco_busca.setOnFocusChangeListener(null);

            if (Util.temValor(textoTimeBusca)) {
                // Pending type-ahead lookups are removed and that service is stopped, so queued
                // code 12 lookups are dropped before the explicit search goes to taskService2.
                this.taskService.removeTasks();
                this.taskService.stop();
                this.taskService2.addTask(new MapaLocalTask(this, textoTimeBusca, this.fragment.codigoLicenca));
            } else
                endereco_busca.setText(textoTimeEndereco);

            endereco_busca.setOnFocusChangeListener(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Same path as the button, plus clearFocus while the focus listener is detached, so the
        // typed query is not replaced by the current address text before the result arrives.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.fragment.hideKeyboard(v);

            String textoTimeBusca = v.getText().toString();
            String textoTimeEndereco = "";

            if (endereco != null)
                textoTimeEndereco = endereco.toStringShort();

            endereco_busca.setOnFocusChangeListener(null);

            if (Util.temValor(textoTimeBusca)) {
                this.taskService.removeTasks();
                this.taskService.stop();
                this.taskService2.addTask(new MapaLocalTask(this, textoTimeBusca, this.fragment.codigoLicenca));
            } else
                endereco_busca.setText(textoTimeEndereco);

            endereco_busca.clearFocus();
            endereco_busca.setOnFocusChangeListener(this);

            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean state) {
        // Gaining focus attaches a TextWatcher that runs the type-ahead lookups. Losing focus with
        // an address set puts its short text back, discarding unsent edits.
        if (state == true) {
            endereco_busca.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // start is the index where the edit began, so start >= 6 also means the text
                    // has at least six characters and keeps charAt in range. The digit check looks
                    // at the last character of the whole text. Typing Rua XV, the V at index 5
                    // queues nothing, while a following space at index 6 does. A digit typed at
                    // the end never queues a lookup. setText reports start 0, so text set by code
                    // never triggers a lookup.
                    String enderecoText = s.toString();

                    //só busca enquanto digita se o último caractere não for um número
                    if (start >= 6 && (!Character.isDigit(enderecoText.charAt(enderecoText.length() - 1)))) {
                        // Clearing the queue first leaves only the newest keystroke's lookup
                        // pending.
                        taskService.removeTasks();
                        // Code 12 routes the result to the type-ahead branch of postExecuteTask.
                        taskService.addTask(new MapaLocalTask(SearchEnderecoSolicitacaoBar.this, 12, enderecoText, true, fragment.codigoLicenca, null));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (this.endereco != null) {
            endereco_busca.setText(endereco.toStringShort());
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the superclass state under state
        // and the address as Gson JSON under endereco.
        Bundle bundle = (Bundle) state;
        Parcelable parcelable = bundle.getParcelable("state");

        this.endereco = new Gson().fromJson(bundle.getString("endereco"), EnderecoModel.class);

        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle outData = new Bundle();

        outData.putParcelable("state", parcelable);
        outData.putString("endereco", new Gson().toJson(this.endereco));

        return outData;
    }

    @Override
    public void postExecuteTask(Object result, int taskCode) {
        // Each result starts with both views hidden, so only the outcome of the matching branch
        // stays visible.
        endereco_incorreto.setVisibility(GONE);
        recycler.setVisibility(GONE);

        switch (taskCode) {
            // Codes 11 and 22 are handled the same way. A non-null result goes to the listener
            // with true as the second argument while the field shows the current address text;
            // null clears the list and shows the failure toast.
            case 11:
                if (result != null) {
                    endereco_busca.setText(endereco.toStringShort());
                    this.listener.onSelectEnderecoSolicitacao((EnderecoModel) result, true);
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(GONE);
                    this.fragment.showLongToast("Não foi possível buscar o endereço.");
                }

                return;

            case 22: {
                if (result != null) {
                    endereco_busca.setText(endereco.toStringShort());
                    this.listener.onSelectEnderecoSolicitacao((EnderecoModel) result, true);
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(GONE);
                    this.fragment.showLongToast("Não foi possível buscar o endereço.");
                }

                return;
            }

            // Code 10 lists work as follows. A single entry with latitude is selected straight
            // away, a single one without latitude shows the localizarRota panel, zero entries show
            // not found, and two or more fill the list. Anything that is not a List counts as a
            // failed search.
            case 10: {
                if (result instanceof List) {
                    List<EnderecoModel> list = (List<EnderecoModel>) result;

                    if (list.size() == 1 && list.get(0).Latitude != null) {
                        endereco_busca.setText(list.get(0).toStringShort());
                        this.listener.onSelectEnderecoSolicitacao(list.get(0), true);
                    } else if (list.size() == 1 && list.get(0).Latitude == null) {
                        endereco_incorreto.setVisibility(VISIBLE);
                    } else {
                        adapter.setEnderecos(list);

                        if (list.size() > 0)
                            recycler.setVisibility(VISIBLE);
                        else {
                            recycler.setVisibility(GONE);
                            this.fragment.showLongToast("Endereço não encontrado.");
                        }
                    }
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(GONE);
                    this.fragment.showLongToast("Não foi possível buscar o endereço.");
                }

                return;
            }

            //busca feita enquanto o usuário digita
            case 12: {
                // Unlike code 10, a single located match is not selected automatically: it is
                // shown as a one-row list, so a type-ahead result never calls the listener. Only a
                // single entry without latitude brings up the localizarRota panel.
                if (result instanceof List) {
                    List<EnderecoModel> list = (List<EnderecoModel>) result;

                    if (list.size() == 1 && list.get(0).Latitude == null)
                        endereco_incorreto.setVisibility(VISIBLE);
                    else {
                        adapter.setEnderecos(list);

                        if (list.size() > 0)
                            recycler.setVisibility(VISIBLE);
                        else {
                            recycler.setVisibility(GONE);
                            this.fragment.showLongToast("Endereço não encontrado.");
                        }
                    }
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(GONE);
                    this.fragment.showLongToast("Não foi possível buscar o endereço.");
                }

                return;
            }

            default:

        }
    }

    /**
     * Task progress is ignored; only postExecuteTask changes the view.
     */
    @Override
    public void publishProgress(Object object, AbstractTask abstractTask) {

    }

    @Override
    public void resetList() {
        // Only a visible list is hidden and emptied; a hidden one is left as it is.
        if (recycler.getVisibility() == VISIBLE) {
            this.recycler.setVisibility(GONE);
            this.adapter.setEnderecos(null);
        }
    }

    @Override
    public void setEndereco(EnderecoModel endereco) {
        this.endereco_incorreto.setVisibility(GONE);
        this.endereco = endereco;
        // Unlike the plain bar, the text gets a trailing space and focus is left unchanged.
        // setText reaches the type-ahead watcher with start 0, so setting the address never queues
        // a lookup.
        this.endereco_busca.setText(endereco != null ? endereco.toStringShort() + " " : "");
    }

    public void setSearchBar(MapaBaseFragment fragment, SearchEnderecoSolicitacaoAdapter.SearchEnderecoSolicitacaoListener listener) {
        this.fragment = fragment;
        this.listener = listener;

        // init already created the adapter, so it is kept and only given the new listener.
        if (adapter == null)
            this.adapter = new SearchEnderecoSolicitacaoAdapter(listener);
        else
            this.adapter.listener = listener;

        if (this.taskService == null)
            this.taskService = new GeneralTaskService(this.fragment.activity);
        else
            this.taskService.setActivity(this.fragment.activity);


        // Both services are created once and, on later calls, only pointed at the fragment's
        // current activity. taskService2 must exist before the first explicit search.
        if (this.taskService2 == null)
            this.taskService2 = new GeneralTaskService(this.fragment.activity);
        else
            this.taskService2.setActivity(this.fragment.activity);
    }
}
