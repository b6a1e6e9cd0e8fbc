/*
 * Address search bar: the user types a query and presses the keyboard search action, and a
 * MapaLocalTask is queued on a GeneralTaskService. postExecuteTask then does one of three things:
 * it selects a single located address through the listener, shows the localizarRota panel for a
 * single match without latitude, or lists the candidates in the RecyclerView. endereco holds the
 * current address, which the field falls back to when focus is lost or an empty query is sent, and
 * it survives state saves as JSON. setSearchBar has to run before any click, search or result,
 * because it supplies the fragment, listener and task service those paths dereference.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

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

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.adapter.SearchEnderecoAdapter;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchEnderecoBar;

import com.google.gson.Gson;

import java.util.List;

public class SearchEnderecoBar156 extends SearchEnderecoBar implements TaskHandler, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    private SearchEnderecoAdapter.SearchEnderecoListener listener;
    private MapaBaseFragment fragment;
    private GeneralTaskService taskService;
    private SearchEnderecoAdapter adapter;
    /**
     * Current address, set through setEndereco or restored from saved state. The field shows its
     * short text after focus is lost, after an empty search and when a code 11 result arrives.
     */
    private EnderecoModel endereco;
    private TextView endereco_busca;
    private RecyclerView recycler;
    private View rootView;
    private LinearLayout rotaButton;
    /**
     * Panel under the localizarRota id, shown only when a code 10 result is a single address
     * without latitude. It is hidden again by clear, by setEndereco and at the start of every
     * result.
     */
    private LinearLayout endereco_incorreto;

    public SearchEnderecoBar156(Context context) {
        super(context);
        init(context);
    }

    public SearchEnderecoBar156(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEnderecoBar156(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor, so listener and fragment are still null here. The adapter is
     * therefore built with a null listener, which setSearchBar later replaces.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.template_searchbar_endereco, this);

        endereco_busca = this.rootView.findViewById(R.id.endereco);
        recycler = this.rootView.findViewById(R.id.enderecos_list);
        endereco_incorreto = this.rootView.findViewById(R.id.localizarRota);

        if (endereco != null) {
            endereco_busca.setText(endereco.toStringShort());
        }

        if (adapter == null)
            this.adapter = new SearchEnderecoAdapter(listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);

        endereco_busca.setOnEditorActionListener(this);
        endereco_busca.setOnFocusChangeListener(this);

        rootView.findViewById(R.id.clear_endereco).setOnClickListener(this);

        // Null when the inflated layout has no painel_rota view; showRotaButton checks for that
        // before using it.
        this.rotaButton = findViewById(R.id.painel_rota);
    }

    @Override
    public void onClick(View v) {
        // Clearing empties the field, focuses it with the keyboard up and hides both the candidate
        // list and the localizarRota panel, so no stale result stays on screen while a new query
        // is typed.
        if (v.getId() == R.id.clear_endereco) {
            this.fragment.showKeyboard(endereco_busca);
            endereco_busca.setText("");
            endereco_busca.requestFocus();
            recycler.setVisibility(GONE);
            endereco_incorreto.setVisibility(GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is consumed; returning false for any other action leaves
        // it to the default TextView handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.fragment.hideKeyboard(v);

            String textoTimeBusca = v.getText().toString();
            String textoTimeEndereco = "";

            if (this.endereco != null) {
                textoTimeEndereco = endereco.toStringShort();
            }

            // Detached because clearFocus below fires onFocusChange(false), which would overwrite
            // the typed query with the current address text. It is reattached right after, so
            // later focus losses restore the address text again.
            endereco_busca.setOnFocusChangeListener(null);

            // A query that Util.temValor rejects queues no task and puts back the current address
            // text, or empty text when no address is set.
            if (Util.temValor(textoTimeBusca))
                this.taskService.addTask(new MapaLocalTask(this, textoTimeBusca, true, this.fragment.codigoLicenca));
            else
                endereco_busca.setText(textoTimeEndereco);

            endereco_busca.clearFocus();
            endereco_busca.setOnFocusChangeListener(this);

            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean state) {
        // Losing focus discards unsent edits by showing the current address again; when no address
        // is set the typed text stays. Gaining focus does nothing here.
        if (!state && this.endereco != null) {
            endereco_busca.setText(endereco.toStringShort());
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the superclass state nested under
        // the state key and the address stored as a JSON string under endereco.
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
        // The address is stored as a Gson JSON string, so EnderecoModel needs no Parcelable
        // support; onRestoreInstanceState reads it back with the same key.
        outData.putString("endereco", new Gson().toJson(this.endereco));

        return outData;
    }

    @Override
    public void postExecuteTask(Object result, int taskCode) {
        // Both result views are hidden first, so each branch turns on only what its outcome needs
        // and nothing from an earlier result stays visible.
        endereco_incorreto.setVisibility(GONE);
        recycler.setVisibility(GONE);

        switch (taskCode) {
            // For code 11, a non-null result is handed to the listener while the field shows the
            // current address text; null clears the list and reports failure.
            case 11:
                if (result != null) {
                    endereco_busca.setText(endereco.toStringShort());
                    this.listener.onSelectEndereco((EnderecoModel) result);
                } else {
                    adapter.setEnderecos(null);
                    recycler.setVisibility(GONE);
                    this.fragment.showLongToast("Não foi possível buscar o endereço.");
                }

                return;

            // Code 10 results are candidate lists. One entry with latitude is selected at once,
            // one without latitude shows the localizarRota panel, an empty list shows a not-found
            // toast, and two or more fill the list. For example, three matches give three rows and
            // a visible list; anything that is not a List is reported as a failed search.
            case 10: {
                if (result instanceof List) {
                    List<EnderecoModel> list = (List<EnderecoModel>) result;

                    if (list.size() == 1 && list.get(0).Latitude != null) {
                        endereco_busca.setText(list.get(0).toStringShort());
                        this.listener.onSelectEndereco(list.get(0));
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
            default:

        }
    }

    /**
     * Progress updates from tasks are ignored; only the final result in postExecuteTask changes
     * the view.
     */
    @Override
    public void publishProgress(Object object, AbstractTask abstractTask) {

    }

    @Override
    public void resetList() {
        // Acts only while the list is visible; a hidden list keeps whatever rows the adapter has.
        if (recycler.getVisibility() == VISIBLE) {
            this.recycler.setVisibility(GONE);
            this.adapter.setEnderecos(null);
        }
    }

    @Override
    public void setEndereco(EnderecoModel endereco) {
        // Hides the warning panel and shows the new address, or empty text for null. If the field
        // had focus, clearFocus then fires onFocusChange(false), which writes the same short text
        // again.
        this.endereco_incorreto.setVisibility(GONE);
        this.endereco = endereco;
        this.endereco_busca.setText(endereco != null ? endereco.toStringShort() : "");
        this.endereco_busca.clearFocus();
    }

    @Override
    public void setSearchBar(MapaBaseFragment fragment, SearchEnderecoAdapter.SearchEnderecoListener listener) {
        this.fragment = fragment;
        this.listener = listener;

        // init already built the adapter with a null listener, so here the adapter is kept and
        // only its listener is replaced.
        if (adapter == null)
            this.adapter = new SearchEnderecoAdapter(listener);
        else
            this.adapter.listener = listener;

        // The task service is created once and kept; later calls only point it at the fragment's
        // current activity.
        if (this.taskService == null)
            this.taskService = new GeneralTaskService(this.fragment.activity);
        else
            this.taskService.setActivity(this.fragment.activity);
    }

    @Override
    public void showRotaButton(BaseFragment fragment) {
        // findViewById on a view whose own id matches returns that view, so the fragment becomes
        // the click listener of rotaButton itself before it is shown.
        if(this.rotaButton != null) {
            this.rotaButton.findViewById(R.id.painel_rota).setOnClickListener(fragment);
            this.rotaButton.setVisibility(VISIBLE);
        }
    }
}
