/*
 * Lets the user choose donation items and quantities by category, then hands every item with a
 * positive Total to CadastroSolicitacaoFragment. Categories come either from newInstance or from
 * the task with id 611 that loadData starts. One adapter shows the categories in a horizontal
 * list, and a second lists the chosen category's items, filtered by the search field in the action
 * bar. The chip panel and the list sent by proximo are both rebuilt from the Total fields on the
 * itemDoacao objects. Filter, selected category and list survive recreation as Gson JSON in the
 * saved state; subject, subdivision and preset item travel in the fragment arguments.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TipoSolicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CadastroDoacaoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CadastroDoacaoFragment extends BaseFragment156 implements CadastroDoacaoAdapter.CadastroDoacaoAdapterListener, TextView.OnEditorActionListener, TextWatcher {
    private static final String TAG = "DOACAO_FILTRO";

    /**
     * True only when built by the two-argument newInstance; it is passed on unchanged to
     * CadastroSolicitacaoFragment.
     */
    private boolean fromReconhecimento = false;
    private Assunto assunto;
    private Subdivisao subdivisao;
    /**
     * Preset item whose Total is copied onto the item with the same CodigoItem in the loaded list;
     * matching is by code, not by object identity.
     */
    private ItemDadoImportante item;
    /**
     * Current search text, or "" when nothing is filtered; afterTextChanged turns texts of two
     * characters or fewer into "".
     */
    private String filtro;
    /**
     * Selected category, or null when none is selected; setLayoutView and postExecuteTask repoint
     * it at an element of itemDoacao.
     */
    public DadosImportantesResponse categoria;
    /**
     * Categories, each holding its items; their Total fields are the donation quantities the
     * screen edits.
     */
    private List<DadosImportantesResponse> itemDoacao;

    private NestedScrollView scrollView;
    private RecyclerView categorias;
    private LinearLayout painel_subcategoria;
    private RecyclerView subCategorias;
    private LinearLayout painel_doacao;
    private FlexboxLayout doacoes;
    private Button proximo;
    private TextView mensagem_doacao;
    private EditText buscar;
    private View titulo;
    private View menuBuscar;
    private ImageView icone;

    private CadastroDoacaoAdapter adapterCategoria;
    private CadastroDoacaoAdapter adapterSubCategoria;

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // Arguments are read first; saved state then fills filtro, categoria and itemDoacao only
        // when the fragment is being recreated. A missing key gives a null string, which Gson
        // turns into a null field.
        final Gson gson = new Gson();

        Bundle bundle = super.getFragmentArgs(savedInstanceState);
        if (bundle != null) {
            fromReconhecimento = bundle.getBoolean("fromReconhecimento");
            assunto = gson.fromJson(bundle.getString("assunto"), Assunto.class);
            subdivisao = gson.fromJson(bundle.getString("subdivisao"), Subdivisao.class);
            item = gson.fromJson(bundle.getString("item"), ItemDadoImportante.class);
        }
        if (savedInstanceState != null) {
            filtro = savedInstanceState.getString("filtro");
            categoria = gson.fromJson(savedInstanceState.getString("categoria"), DadosImportantesResponse.class);
            itemDoacao = gson.fromJson(savedInstanceState.getString("itemDoacao"), new TypeToken<List<DadosImportantesResponse>>(){}.getType());
        }
        return bundle;
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
        final Gson gson = new Gson();

        // Writes the same four keys getFragmentArgs reads, with the model objects stored as JSON
        // strings.
        bundle.putBoolean("fromReconhecimento", fromReconhecimento);
        bundle.putString("assunto", gson.toJson(assunto));
        bundle.putString("subdivisao", gson.toJson(subdivisao));
        bundle.putString("item", gson.toJson(item));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cadastro_doacao, container, false);
    }

    @Override
    protected void getLayoutField(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        categorias = view.findViewById(R.id.categorias);
        painel_subcategoria = view.findViewById(R.id.painel_subcategoria);
        subCategorias = painel_subcategoria.findViewById(R.id.subcategorias);
        painel_doacao = view.findViewById(R.id.painel_doacao);
        doacoes = painel_doacao.findViewById(R.id.doacoes);
        proximo = view.findViewById(R.id.proximo);
        mensagem_doacao = view.findViewById(R.id.categorias_txt_mensagem);

        // The search field, title and search button belong to the shared action bar, not to this
        // fragment's layout, so their state stays on the action bar.
        buscar = actionBar.findViewById(R.id.menu_busca);
        titulo = actionBar.findViewById(R.id.menu_title);
        menuBuscar = actionBar.findViewById(R.id.menu_buscar);
        icone = menuBuscar.findViewById(R.id.icone);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle("Doação");

        final View menuAvancarIcone = actionBar.findViewById(R.id.menu_avancar_icone);
        menuAvancarIcone.setVisibility(View.GONE);

        menuBuscar.setVisibility(View.VISIBLE);
        View menuAvancar = actionBar.findViewById(R.id.menu_avancar);
        menuAvancar.setVisibility(View.VISIBLE);

        // The category adapter gets the restored selection and list. Both are null on a fresh
        // start, and in that case postExecuteTask fills the adapter later through setDados.
        adapterCategoria = new CadastroDoacaoAdapter(CadastroDoacaoAdapter.MODE_CATEGORIA,this, categoria, itemDoacao);
        categorias.setHasFixedSize(true);
        categorias.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categorias.setAdapter(adapterCategoria);
        if(itemDoacao != null) {
            adapterCategoria.notifyDataSetChanged();
        }

        // The item adapter starts with no item list; setCategoria later supplies the selected
        // category through setSubCategoria.
        adapterSubCategoria = new CadastroDoacaoAdapter(CadastroDoacaoAdapter.MODE_SUBCATEGORIA,this, categoria, null);
        subCategorias.setHasFixedSize(true);
        subCategorias.setLayoutManager(new LinearLayoutManager(activity));
        subCategorias.setAdapter(adapterSubCategoria);

        // After a restore, categoria is a separate object decoded from its own JSON. The loop
        // swaps it for the itemDoacao element with the same Codigo, so Totals changed through the
        // selection land in the list that the chips and proximo read.
        if(itemDoacao != null && categoria != null) {
            for (DadosImportantesResponse item : itemDoacao) {
                if (item.Codigo == categoria.Codigo) {
                    categoria = item;
                }
                // The preset item's Total is applied to the first item with the same CodigoItem in
                // each category. The outer loop does not stop after a match.
                if(this.item != null && item.ItemDadoImportante != null) {
                    for (int i = 0; i < item.ItemDadoImportante.size(); i++) {
                        ItemDadoImportante itemSub = item.ItemDadoImportante.get(i);
                        if (itemSub.CodigoItem == this.item.CodigoItem) {
                            itemSub.Total = this.item.Total;
                            break;
                        }
                    }
                }
            }
        }

        // Shows or hides the item panel to match categoria before the chips are built.
        setCategoria();

        // This reopens the search bar after a restore without popping up the keyboard, because
        // loadData is false. It runs once the category's items are in the adapter that showBuscar
        // reads.
        if(Util.temValor(filtro)) {
            showBuscar(true, false);
            buscar.setText(filtro);
        }

        // Builds the chips from the Totals restored or copied above.
        onSelecteAddRemItemDoacao();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        proximo.setOnClickListener(this);
        menuBuscar.setOnClickListener(this);
        buscar.setOnEditorActionListener(this);
    }

    @Override
    protected void loadData() {
        // Fetches only when there is no list and the service code is not -1. For example, code -1
        // skips the fetch and the second test closes the screen. Code 0 with an empty list still
        // fetches. Code 0 with a non-empty list closes the screen.
        if((itemDoacao == null || itemDoacao.size() == 0) && Curitiba156.SUBDIVISAO_DOACAO.CodigoServico != -1) {
            getTaskService().addTask(new SolicitacaoTask(this, 611, Curitiba156.SUBDIVISAO_DOACAO.CodigoServico));
        }
        else if(Curitiba156.SUBDIVISAO_DOACAO.CodigoServico <= 0) {
            showLongToast("A doação não está disponível no momento.");
            activity.popToMain();
        }
    }

    private void setCategoria() {
        // With no category, proximo is shown only if at least one chip exists.
        if(categoria == null) {
            painel_subcategoria.setVisibility(View.GONE);
            adapterSubCategoria.setSubCategoria(null);
            if(doacoes.getChildCount() > 0) {
                proximo.setVisibility(View.VISIBLE);
            }
            else {
                proximo.setVisibility(View.GONE);
            }
        }
        else {
            painel_subcategoria.setVisibility(View.VISIBLE);
            // Clearing the field when switching category also resets the filter through
            // afterTextChanged while the watcher is attached.
            buscar.setText("");
            adapterSubCategoria.setSubCategoria(categoria);
        }
    }

    /**
     * Zeroing Total removes the item from the chips and from what proximo collects. The item list
     * is then refreshed so it shows the new quantity.
     */
    private synchronized void resetDoacao(ItemDadoImportante doacao) {
        if(doacao != null) {
            doacao.Total = 0;
            onSelecteAddRemItemDoacao();
            adapterSubCategoria.notifyDataSetChanged();
        }
    }

    private void scrollToItemDoacao(ItemDadoImportante doacao) {
        // A negative position means the item is not in the current category's list, so nothing
        // scrolls.
        int subPosition = adapterSubCategoria.getItemPosition(doacao);
        if(subPosition >= 0) {
            View view = subCategorias.getChildAt(subPosition);
            // Adds the row's Y inside the item list to the Y offsets of the list and of the views
            // around it, giving a target inside the scroll view's content.
            float y = painel_doacao.getY() + categorias.getY() + subCategorias.getY() + view.getY();
            scrollView.smoothScrollTo(0, (int)y);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.menu_buscar:
                // Toggles the search bar: show when it is not visible, hide when it is.
                final boolean show = buscar.getVisibility() == View.VISIBLE != true;
                showBuscar(show, true);
                break;
            case R.id.proximo:
                // Walks every category and collects the items with a positive Total, in list
                // order.
                List<ItemDadoImportante> doacoes = new ArrayList<>();
                for(DadosImportantesResponse categoria : itemDoacao) {
                    for(ItemDadoImportante item : categoria.ItemDadoImportante) {
                        if(item.Total > 0) {
                            doacoes.add(item);
                        }
                    }
                }

                if(doacoes.size() > 0) {
                    // Builds the request screen as TipoSolicitacao.SOLICITACAO with the collected
                    // items and the values from the arguments.
                    CadastroSolicitacaoFragment tf = CadastroSolicitacaoFragment.newInstance(TipoSolicitacao.SOLICITACAO, assunto, subdivisao, doacoes, fromReconhecimento);
                    activity.replaceFragment(tf);
                }
                else {
                    showLongToast("Favor adicionar algum item para doar");
                }
                break;
            case R.id.itemDoacao: {
                // The tag is the ItemDadoImportante that onSelecteAddRemItemDoacao attached to the
                // tapped chip.
                final ItemDadoImportante doacao = (ItemDadoImportante)view.getTag();

                // If the chip belongs to the category on screen, the view scrolls straight to its
                // row.
                if(doacao.categoria == categoria.CodigoCategoria) {
                    scrollToItemDoacao(doacao);
                }
                else {
                    // Otherwise finds the chip's category by CodigoCategoria among the adapter's
                    // categories and selects it.
                    for (int i = 0; i < adapterCategoria.dados.size(); i++) {
                        DadosImportantesResponse item = (DadosImportantesResponse) adapterCategoria.dados.get(i);
                        if (item.CodigoCategoria == doacao.categoria) {
                            adapterCategoria.selectecCategoria(item);
                            // The scroll is posted 200 ms later instead of running at once, giving
                            // the newly selected category's rows time to be laid out before their
                            // positions are read.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToItemDoacao(doacao);
                                }
                            }, 200);
                        }
                    }
                }
            }
            break;
            case R.id.excluir_doacao:
                // Both the chip's tap and its delete button carry the same item as tag, but the
                // view ids send them to different cases.
                resetDoacao((ItemDadoImportante)view.getTag());
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void showBuscar(boolean visibility, boolean loadData) {
        // Hiding restores the icon to wrap-content size, keeping its top margin and gravity, and
        // clears the filter.
        if(visibility == false) {
            hideKeyboard(null);
            buscar.setActivated(false);
            menuBuscar.setActivated(false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)icone.getLayoutParams();
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            newParams.topMargin = params.topMargin;
            newParams.gravity = params.gravity;
            icone.setLayoutParams(newParams);
            filtro = "";
            // The watcher is removed before the text is cleared, so the clearing does not run
            // afterTextChanged; the filter is reset explicitly below.
            buscar.removeTextChangedListener(this);
            buscar.setText(filtro);
            buscar.setVisibility(View.GONE);
            titulo.setVisibility(View.VISIBLE);
            adapterSubCategoria.doFiltrar(filtro);
        }
        else {
            // Search opens only when the item adapter holds rows, which in practice means a
            // category with items is selected.
            final List<?> dados = adapterSubCategoria.dados;
            if(dados.size() > 0) {
                final int padding = Util.dpToPx(14);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)icone.getLayoutParams();
                // Shrinks the search icon to a 14 dp square while the field is open, copying top
                // margin and gravity from the old params.
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(padding, padding);
                newParams.topMargin = params.topMargin;
                newParams.gravity = params.gravity;
                icone.setLayoutParams(newParams);
                buscar.setActivated(true);
                menuBuscar.setActivated(true);
                // The text is cleared before the watcher is attached, so opening the bar does not
                // trigger a filter pass.
                filtro = "";
                buscar.setText(filtro);

                buscar.addTextChangedListener(this);
                titulo.setVisibility(View.GONE);
                buscar.setVisibility(View.VISIBLE);
                buscar.requestFocus();
                // loadData is false on restore, so focus moves to the field without the keyboard
                // opening.
                if(loadData) {
                    showKeyboard(buscar);
                }
            }
            else {
                showLongToast("Selecione uma categoria para iniciar a busca.");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Filters live as the user types. Text is trimmed, and anything of two characters or fewer
        // means no filter; for example "ab" becomes "" and " arroz " becomes "arroz".
        filtro = s.toString().trim();
        if(filtro.length() <= 2) {
            filtro = "";
        }

        // The adapter is refiltered only when the value differs from the filter it already
        // applied.
        if(!filtro.equals(adapterSubCategoria.buscar)) {
            adapterSubCategoria.doFiltrar(filtro);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Handles only the keyboard's search action on the action-bar field; returning true marks
        // the event as handled.
        if (view.getId() == R.id.menu_busca && actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(view);
            // Reads the text as typed. Three or more characters apply the filter and warn if
            // nothing matches; one or two characters show a minimum-length warning; empty text
            // does nothing.
            filtro = buscar.getText().toString();
            if(filtro.length() > 2) {
                if(!filtro.equals(adapterSubCategoria.buscar)) {
                    adapterSubCategoria.doFiltrar(filtro);
                    if (adapterSubCategoria.dados.size() == 0) {
                        showLongToast("Não há itens com a palavra pesquisada.");
                    }
                }
            }
            else if(filtro.length() > 0) {
                showLongToast("Para buscar insira uma palavra com pelo menos 3 dígitos.");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        final Gson gson = new Gson();

        // Saves the three values getFragmentArgs restores from the saved state, with the objects
        // stored as JSON.
        savedInstanceState.putString("filtro", filtro);
        savedInstanceState.putString("categoria", gson.toJson(categoria));
        savedInstanceState.putString("itemDoacao", gson.toJson(itemDoacao));
    }

    @Override
    public void onSelectCategoria(DadosImportantesResponse item) {
        mensagem_doacao.setVisibility(View.GONE);
        // Hides the initial message and shows the chosen category's items.
        categoria = item;
        setCategoria();
    }

    @Override
    public synchronized void onSelecteAddRemItemDoacao() {
        // Rebuilds the chip panel from scratch on every call, one chip per item with Total above
        // zero, in category and item order.
        doacoes.removeAllViews();

        if(itemDoacao != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            for(DadosImportantesResponse doacaoCategoria : itemDoacao) {
                for(ItemDadoImportante doacao : doacaoCategoria.ItemDadoImportante) {
                    if(doacao.Total > 0) {
                        // Inside the loop, the local layout named itemDoacao hides the field of
                        // the same name. The chip is inflated without a parent, so its margin
                        // params are set by hand below.
                        LinearLayout itemDoacao = (LinearLayout)inflater.inflate(R.layout.fragment_cadastro_doacao_item_doacao, null);
                        TextView qtd = itemDoacao.findViewById(R.id.total);
                        qtd.setText("" + doacao.Total);
                        TextView desc = itemDoacao.findViewById(R.id.descricao);
                        desc.setText("" + doacao.NomeItem);
                        View excluir = itemDoacao.findViewById(R.id.excluir_doacao);
                        excluir.setOnClickListener(this);
                        // Both tags let onClick find the chip's item for the delete and scroll-to
                        // cases.
                        excluir.setTag(doacao);
                        itemDoacao.setOnClickListener(this);
                        itemDoacao.setTag(doacao);

                        int margin = Util.dpToPx(10);
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = margin;
                        itemDoacao.setLayoutParams(params);

                        doacoes.addView(itemDoacao);
                    }
                }
            }
        }

        // The chip panel and proximo are shown together only when at least one chip exists.
        int visibilidade = doacoes.getChildCount() > 0 ? View.VISIBLE : View.GONE;
        painel_doacao.setVisibility(visibilidade);
        proximo.setVisibility(visibilidade);
    }

    @Override
    public synchronized void postExecuteTask(Object response, int taskId) {
        switch (taskId) {
            case 611:
                // A List result replaces the category list. A String result is shown as an error
                // message. Anything else, including null, shows the default connection error.
                if(response != null && response instanceof List) {
                    itemDoacao = (List<DadosImportantesResponse>)response;

                    // When a preset item exists, its Total is copied onto the matching loaded
                    // item. If no category is selected yet, the matching item's category becomes
                    // the selection.
                    if(item != null) {
                        boolean refresh = false;
                        for (DadosImportantesResponse item : itemDoacao) {
                            if (item.ItemDadoImportante != null) {
                                for (int i = 0; i < item.ItemDadoImportante.size(); i++) {
                                    ItemDadoImportante itemSub = item.ItemDadoImportante.get(i);
                                    if (itemSub.CodigoItem == this.item.CodigoItem) {
                                        itemSub.Total = this.item.Total;
                                        refresh = true;
                                        if(categoria == null) {
                                            categoria = item;
                                        }
                                        // This break leaves only the item loop, so later
                                        // categories are still searched.
                                        break;
                                    }
                                }
                            }
                        }

                        // After a match, the category is selected and the chips are rebuilt so the
                        // preset quantity shows at once.
                        if (refresh) {
                            onSelectCategoria(categoria);
                            onSelecteAddRemItemDoacao();
                        }
                    }

                    // Runs whether or not a preset item matched, handing the new list and the
                    // selection to the category adapter.
                    adapterCategoria.setDados(itemDoacao, categoria);
                }
                else if(response != null && response instanceof String) {
                    showLongToast((String)response);
                }
                else {
                    showLongToast(R.string.default_connection_error);
                }
                break;
        }
    }

    /**
     * Creates a new instance of CadastroDoacaoFragment with the given donation categories.
     */
    public static CadastroDoacaoFragment newInstance(Assunto assunto, Subdivisao subdivisao, List<DadosImportantesResponse> itemDoacao) {
        // Used when the category list is already loaded. Because itemDoacao is set, loadData skips
        // the fetch unless the list is empty.
        CadastroDoacaoFragment fragment = new CadastroDoacaoFragment();
        fragment.fromReconhecimento = false;
        fragment.assunto = assunto;
        fragment.subdivisao = subdivisao;
        fragment.itemDoacao = itemDoacao;
        fragment.item = null;
        fragment.categoria = null;
        fragment.filtro = "";
        fragment.setArguments();
        return fragment;
    }

    /**
     * Sets fromReconhecimento to true and leaves itemDoacao null, so loadData requests the
     * categories through task 611.
     */
    public static CadastroDoacaoFragment newInstance(Assunto assunto, Subdivisao subdivisao) {
        CadastroDoacaoFragment fragment = new CadastroDoacaoFragment();
        fragment.fromReconhecimento = true;
        fragment.assunto = assunto;
        fragment.subdivisao = subdivisao;
        fragment.item = null;
        fragment.itemDoacao = null;
        fragment.categoria = null;
        fragment.filtro = "";
        fragment.setArguments();
        return fragment;
    }

}
