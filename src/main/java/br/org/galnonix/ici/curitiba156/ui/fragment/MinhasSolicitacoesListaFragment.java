/*
 * Shows the signed-in requester's requests, grouped by status tabs, with a search filter and
 * swipe-to-refresh. When the view is built, it first checks whether the activity holds a pending
 * request and opens its detail screen instead. Otherwise loadData queues task 618 for the
 * per-status totals. Its result enables the tabs in setSituacaoBar, and selecting a tab queues
 * task 677 to reload that status's list, which postExecuteTask hands to the adapter. The selected
 * status, the filter text and the dialog flag are saved to the instance state and read back in
 * getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Notificacao;
import br.org.galnonix.ici.curitiba156.model.SituacaoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.TotalSolicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.MinhasSolicitacoesAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MinhasSolicitacoesListaFragment extends BaseFragment156 implements TextWatcher, MinhasSolicitacoesAdapter.MinhasSolicitacoesAdapterListener, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener
{
    /**
     * Also used as the back-stack name when the detail screen replaces this fragment.
     */
    public static final String TAG = "MINHAS_SOLICITACOES";

    private HorizontalScrollView scrollView;
    private ViewGroup painelSituacao;
    private SwipeRefreshLayout swipeRefresh;
    private EditText buscar;
    private View menuBuscar;
    private ImageView icone;
    private View titulo;

    /**
     * Enum constants are shared instances, so the total values written into them here are seen by
     * every other user of the enum.
     */
    private SituacaoSolicitacao[] situacoes = SituacaoSolicitacao.values();

    private MinhasSolicitacoesAdapter mAdapter = null;

    /*package*/ static void setShow(MinhasSolicitacoesListaFragment pai, boolean show)
    {
        pai.show = show;
    }

    /**
     * When false, mensagem shows no dialog; it is kept across recreation through the instance
     * state.
     */
    private boolean show = true;

    /**
     * The status whose list is shown; setSituacaoBar and refreshSolicitacoes read its codigo, so
     * it must be set before either runs.
     */
    private SituacaoSolicitacao situacao = null;

    /**
     * The search text applied to the adapter; it is empty when search is closed.
     */
    private String filtro = "";

    /**
     * True when the view was rebuilt from saved state; the cached totals are then reused instead
     * of being requested again.
     */
    private boolean loaded = false;

    /**
     * True when setLayoutView redirected to a request's detail screen; all list setup and loading
     * is then skipped.
     */
    private boolean gotoSolicitacao = false;

    public MinhasSolicitacoesListaFragment()
    {
        super();
        setArguments();
    }

    /**
     * Starts on the EmAndamento status with no filter.
     */
    public static MinhasSolicitacoesListaFragment newInstance() {
        MinhasSolicitacoesListaFragment fragment = new MinhasSolicitacoesListaFragment();
        fragment.situacao = SituacaoSolicitacao.EmAndamento;
        fragment.filtro = "";
        fragment.loaded = false;
        fragment.gotoSolicitacao = false;

        fragment.setArguments();
        return fragment;
    }

    public static MinhasSolicitacoesListaFragment newInstance(SituacaoSolicitacao situacao) {
        MinhasSolicitacoesListaFragment fragment = new MinhasSolicitacoesListaFragment();
        fragment.situacao = situacao;
        fragment.filtro = "";
        fragment.loaded = false;
        fragment.gotoSolicitacao = false;

        fragment.setArguments();
        return fragment;
    }

    /**
     * Linear search that returns the first notification whose situacao equals the status code, or
     * null if none matches.
     */
    private Notificacao getNotificacao(List<Notificacao> notificacoes, SituacaoSolicitacao situacao)
    {
        for (Notificacao n: notificacoes)
        {
            if (n.situacao == situacao.codigo)
                return n;
        }
        return null;
    }

    /**
     * A request counts as pending only when one is present and its protocol number is above zero;
     * zero or a negative number leaves this screen in place.
     */
    private boolean goToSolicitacao()
    {
        Solicitacao s = ((MainActivity) activity).getSolicitacao();

        if (s != null && s.ProtocoloSolicitacao > 0)
        {
            VisualizarSolicitacaoFragment f = VisualizarSolicitacaoFragment.newInstance(s, false, VisualizarSolicitacaoFragment.ORIGEM_LISTA);
            activity.replaceFragment(f, getTAG());
            return true;
        }
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    private void listarSolicitacoes()
    {
        // Task 618 fetches the requester's per-status totals; its result arrives in
        // postExecuteTask.
        getTaskService().addTask(new SolicitacaoTask(this, 618, Curitiba156.SOLICITANTE.Codigo));
    }

    @Override
    protected void loadData() {
        // After a redirect to the detail screen, nothing is loaded here.
        if (!gotoSolicitacao)
        {
            if (!loaded)
                listarSolicitacoes();
            else
            {
                // On a restore, the tab bar is rebuilt from the totals already held in
                // MainActivity, and the current filter is reapplied. setSituacaoBar still reloads
                // the list through refreshSolicitacoes.
                setSituacaoBar();
                mAdapter.doFiltrar(true, situacao, filtro);
            }
        }
    }

    public void mensagem()
    {
        if (show)
        {
            getDialog("", "Aqui estão listados os 50 últimos pedidos concluídos de acordo com a data de criação. Caso deseje consultar um que não está na lista, pesquise pelo número do protocolo ou acesse o Portal 156 (www.atendimento.example).", "", "OK", false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int which) {
                    // Only the negative button disables later dialogs; every button dismisses it.
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                    {
                        MinhasSolicitacoesListaFragment.setShow(MinhasSolicitacoesListaFragment.this, false);
                        d.dismiss();
                    }
                    d.dismiss();
                }

            }).show();
        }
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle)
    {
        if (bundle != null)
        {
            // The status comes back from the JSON written by onSaveInstanceState.
            situacao = new Gson().fromJson(bundle.getString("situacao"), SituacaoSolicitacao.class);
            filtro = bundle.getString("filtro");
            show = bundle.getBoolean("show");
        }
        return super.getFragmentArgs(bundle);
    }

    @Override
    public void getLayoutField(View view) {
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview);
        painelSituacao = (ViewGroup) view.findViewById(R.id.painelSituacao);
        // The search field, title and search button belong to the shared action bar, not to this
        // fragment's view.
        buscar = (EditText) actionBar.findViewById(R.id.menu_busca);
        titulo = actionBar.findViewById(R.id.menu_title);
        menuBuscar = actionBar.findViewById(R.id.menu_buscar);
        icone = (ImageView) menuBuscar.findViewById(R.id.icone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root is the SwipeRefreshLayout itself, which stopRefresh relies on.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_minhas_solicitacoes, container, false);

        return swipeRefresh;
    }

    @Override
    public void setFragmentArguments(Bundle args)
    {
    }

    @Override
    public void setLayoutView(View rootView, Bundle savedInstanceState)
    {
        // Must run first, because a redirect skips the rest of the setup.
        gotoSolicitacao = goToSolicitacao();
        // A non-null saved state means this is a recreation, so loadData skips the totals request.
        loaded = savedInstanceState != null;

        if (!gotoSolicitacao)
        {
            swipeRefresh.setColorSchemeColors(Util.getColor(R.color.sac_primary));
            actionBar.findViewById(R.id.menu_avancar_icone).setVisibility(View.GONE);
            menuBuscar.setVisibility(View.VISIBLE);
            actionBar.findViewById(R.id.menu_avancar).setVisibility(View.VISIBLE);
            setTitle(getString(R.string.title_register_request));

            setBottomBarSolicitacoes(rootView, R.id.menu_solicitacao);

            // A restored filter reopens the search field without the keyboard. The filter and
            // text are set again after showBuscar, which clears them.
            if (Util.temValor(filtro))
            {
                String restaurado = filtro;
                showBuscar(true, false);
                filtro = restaurado;
                buscar.setText(filtro);
            }

            // The adapter starts with the current status and the possibly restored filter.
            mAdapter = new MinhasSolicitacoesAdapter(this, situacao, filtro, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

            RecyclerView r = (RecyclerView) rootView.findViewById(R.id.recyclerViewRequest);
            r.setHasFixedSize(true);

            r.setAdapter(mAdapter);
            r.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public void setViewEvent(View rootView, Bundle savedInstanceState)
    {
        swipeRefresh.setOnRefreshListener(this);

        menuBuscar.setOnClickListener(this);
        buscar.setOnEditorActionListener(this);
        rootView.findViewById(R.id.menu_mapa).setOnClickListener(this);
        rootView.findViewById(R.id.menu_solicitacao).setOnClickListener(this);
    }

    /**
     * Tabs carry their status as a tag set in setSituacaoBar. Clicking the tab that is already
     * selected does nothing; any other tab reloads the list.
     */
    private void selecionaTab(View view)
    {
        SituacaoSolicitacao sSolicitacao = (SituacaoSolicitacao)view.getTag();

        if (!sSolicitacao.equals(situacao))
        {
            situacao = sSolicitacao;
            setSituacaoBarSelected(true);
        }
    }

    /**
     * Walks the enum values and the panel's children by the same index, so the panel needs at
     * least one child per value, in enum order. Each child is tagged with its status. A tab is
     * enabled and clickable only when its status has show set and the cached totals list a count
     * above zero. Otherwise it is disabled, deselected and ignores clicks.
     */
    private synchronized void setSituacaoBar()
    {
        SituacaoSolicitacao tSSelecionado = null;

        for (int i = 0, childCount=0 ; i < situacoes.length ; i++, childCount++)
        {
            SituacaoSolicitacao sSolicitacao = situacoes[i];
            View child = (LinearLayout)painelSituacao.getChildAt(childCount);
            child.setTag(sSolicitacao);

            TextView descricao = child.findViewById(R.id.situacao);
            descricao.setText(sSolicitacao.descricao);

            // Shows the badge count taken from the enum constant, which onCountSituacao may have
            // set earlier.
            if (sSolicitacao.total > 0)
            {
                TextView t = child.findViewById(R.id.total);
                t.setText(sSolicitacao.total+"");
                t.setVisibility(View.VISIBLE);
            }

            TotalSolicitacao tS = TotalSolicitacao.getSituacaoFromTotal(MainActivity.totaisSolicitacao, sSolicitacao.codigo);

            if (sSolicitacao.show && tS != null && tS.Total > 0)
            {
                if (tSSelecionado == null)
                    tSSelecionado = sSolicitacao;

                child.setOnClickListener(this);
                if (sSolicitacao.codigo == situacao.codigo)
                    child.setSelected(true);
                else
                    child.setSelected(false);
                child.findViewById(R.id.situacao).setEnabled(true);

                // For the tramite and falta_dados tabs, the scroll target is the tramite child.
                if (child.getId() == R.id.tramite)
                    child = painelSituacao.findViewById(R.id.tramite);
                else if (child.getId() == R.id.falta_dados)
                    child = painelSituacao.findViewById(R.id.tramite);

                scrollView.scrollTo(child.getLeft(), child.getRight());
            }
            else {
                child.setOnClickListener(null);
                child.setSelected(false);
                child.findViewById(R.id.situacao).setEnabled(false);
            }
        }

        // Only when no tab is enabled does the status fall back to the first enum value. An
        // enabled set keeps the current status even if its own tab is disabled.
        if (tSSelecionado == null)
            situacao = situacoes[0];
        // Passing true reloads the list for the resolved status.
        setSituacaoBarSelected(true);
    }

    /**
     * Marks the visible child whose tag equals the current status as selected and scrolls the bar
     * toward it; every other visible child is deselected. With reload set, the match also queues
     * task 677.
     */
    private void setSituacaoBarSelected(boolean reload)
    {
        for (int i = 0 ; i < painelSituacao.getChildCount() ; i++)
        {
            View child = painelSituacao.getChildAt(i);

            if (child.getVisibility() == View.VISIBLE)
            {
                if (child.getTag().equals(situacao))
                {
                    child.setSelected(true);

                    if (reload)
                        refreshSolicitacoes();

                    if (child.getId() == R.id.tramite)
                        child = painelSituacao.findViewById(R.id.tramite);
                    else if (child.getId() == R.id.falta_dados)
                        child = painelSituacao.findViewById(R.id.tramite);

                    scrollView.scrollTo(child.getLeft(), child.getRight());
                }
                else
                    child.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.menu_buscar:
                // Toggles the search field: it opens when the field is hidden and closes when it
                // is visible.
                showBuscar(buscar.getVisibility() != View.VISIBLE, true);
                break;

            case R.id.menu_solicitacao:
                activity.replaceFragment(this, "MAIN");
                break;

            case R.id.menu_mapa:
                // Pops back to the MAIN entry, keeping that entry itself, before putting the map
                // fragment in its place.
                activity.getSupportFragmentManager().popBackStack("MAIN", 0);
                MinhasSolicitacoesMapaFragment f = MinhasSolicitacoesMapaFragment.newInstance();
                activity.replaceFragment(f, "MAIN");
                break;

            case R.id.tramite:
            case R.id.concluido:
            case R.id.respondido:
            case R.id.falta_dados:
                selecionaTab(view);
                break;

            default:
                super.onClick(view);
        }
    }

    private void showBuscar(boolean buscaVisible, boolean teclado)
    {
        // Closing: hides the keyboard, restores the icon to wrap_content size while keeping its
        // margin and gravity, clears the filter and shows the full list again.
        if (!buscaVisible)
        {
            hideKeyboard(null);
            buscar.setActivated(false);
            menuBuscar.setActivated(false);

            FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams)icone.getLayoutParams();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = params0.topMargin;
            params.gravity = params0.gravity;
            icone.setLayoutParams(params);

            filtro = "";
            // The watcher is removed before the text is cleared, so clearing raises no text
            // callbacks.
            buscar.removeTextChangedListener(this);
            buscar.setText("");
            buscar.setVisibility(View.GONE);
            titulo.setVisibility(View.VISIBLE);

            mAdapter.doFiltrar(true, situacao, filtro);
        }
        else
        {
            // On a restore, setLayoutView reopens search before the adapter exists; its list
            // loads in loadData.
            if (mAdapter == null || mAdapter.dados.size() > 0)
            {
                // Opening: the icon shrinks to 14 dp while keeping its original top margin and
                // gravity.
                int tam = Util.dpToPx(14);
                FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams)icone.getLayoutParams();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tam, tam);
                params.topMargin = params0.topMargin;
                params.gravity = params0.gravity;
                icone.setLayoutParams(params);

                buscar.setActivated(true);
                menuBuscar.setActivated(true);
                filtro = "";
                buscar.setText("");
                // The watcher's methods are empty, so typing alone never filters; the filter is
                // applied in onEditorAction.
                buscar.addTextChangedListener(this);
                titulo.setVisibility(View.GONE);
                buscar.setVisibility(View.VISIBLE);
                buscar.requestFocus();
                // The restore path in setLayoutView passes false here, so the keyboard stays
                // hidden.
                if (teclado)
                    showKeyboard(buscar);
            }
            else
                showLongToast("Não há pedidos para buscar.");
        }
    }

    private void stopRefresh() {
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }

    // ==========================================================//
    // ============System Listeners===============================//
    // ==========================================================//

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Written as JSON so getFragmentArgs can rebuild the status with Gson.
        outState.putString("situacao", gson.toJson(situacao));
        outState.putString("filtro", filtro);
        outState.putBoolean("show", show);
    }

    // ==========================================================//
    // ============== TextWatcher ===============================//
    // ==========================================================//

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    // ==============================================================//
    // ========= MinhasSolicitacoesAdapterListener Listener =========//
    // ==============================================================//

    @Override
    public void onSelectSolicitacao(Solicitacao solicitacao, boolean possuiNotificacao)
    {
        // Opening a request ignores possuiNotificacao; the detail screen is pushed under this
        // fragment's TAG.
        VisualizarSolicitacaoFragment f = VisualizarSolicitacaoFragment.newInstance(solicitacao, false, VisualizarSolicitacaoFragment.ORIGEM_LISTA);
        activity.replaceFragment(f, getTAG());
    }

    // ==============================================================//
    // ======================== Task Call ===========================//
    // ==============================================================//

    @Override
    public void postExecuteTask(final Object results, int tipoTask) {
        switch (tipoTask) {
            case 618:
                // A null or non-list result becomes an empty list. Every tab is then disabled, and
                // setSituacaoBar falls back to the first status.
                if (results != null && results instanceof List)
                {
                    //noinspection unchecked
                    MainActivity.totaisSolicitacao = (List<TotalSolicitacao>)results;
                }
                else
                    MainActivity.totaisSolicitacao = new ArrayList<>();

                setSituacaoBar();
                break;
            case 677:
                // A Boolean true shows nothing; false, null or any type other than a String shows
                // the generic failure toast. A String is shown as the message itself.
                if (results != null)
                {
                    if (results instanceof Boolean)
                    {
                        if (!((Boolean) results))
                            showLongToast("Não foi possível listar os pedidos.");
                    }
                    else if (results instanceof String)
                        showLongToast((String)results);
                    else
                        showLongToast("Não foi possível listar os pedidos.");
                }
                else
                    showLongToast("Não foi possível listar os pedidos.");
                // The adapter is refiltered with the current status and filter whatever the
                // outcome, so the list matches the current status and search text.
                mAdapter.doFiltrar(true, situacao, filtro);
                // Passing false reselects the tab without queuing task 677 again, which would
                // otherwise repeat the reload.
                setSituacaoBarSelected(false);
                // Ends the swipe spinner whether or not a refresh gesture started this load.
                stopRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads only the currently selected status; the totals are not requested again.
        refreshSolicitacoes();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId())
        {
            case R.id.menu_busca:
                // Only the keyboard's search action applies the filter; every other action falls
                // through and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    hideKeyboard(v);
                    filtro = buscar.getText().toString();

                    // The adapter is refiltered only when the text differs from the filter it
                    // already uses.
                    if (!filtro.equals(mAdapter.buscar))
                        mAdapter.doFiltrar(true, situacao, filtro);

                    return true;
                }
                break;
        }
        return false;
    }

    public synchronized void refreshSolicitacoes()
    {
        // Task 677 loads the requests of the current status for this requester; its result is
        // handled in postExecuteTask.
        getTaskService().addTask(new SolicitacaoTask(this, 677, Curitiba156.SOLICITANTE.Codigo, situacao.codigo));
    }

    @Override
    public void onCountSituacao(List<Notificacao> notificacoes) {
        // Updates the badges of only two tabs, FaltaDados and Respondido, from the adapter's
        // counts. The tabs' tags must already be set by setSituacaoBar, because the count is
        // written into the tagged enum constant. A missing notification or a count of zero sets
        // the total to 0 and hides the badge. For example, a Respondido count of 3 shows "3" and
        // stores 3 for the next setSituacaoBar.
        Notificacao n = getNotificacao(notificacoes, SituacaoSolicitacao.FaltaDados);

        View view;
        TextView total;
        SituacaoSolicitacao s;

        view = painelSituacao.findViewById(R.id.falta_dados);
        total = view.findViewById(R.id.total);
        s = (SituacaoSolicitacao)view.getTag();
        if (n != null)
        {
            s.total = n.total;
            if (s.total > 0)
            {
                total.setText(s.total + "");
                total.setVisibility(View.VISIBLE);
            }
            else
            {
                total.setText("");
                total.setVisibility(View.GONE);
            }
        }
        else
        {
            s.total = 0;
            total.setText("");
            total.setVisibility(View.GONE);
        }

        n = getNotificacao(notificacoes, SituacaoSolicitacao.Respondido);
        view = painelSituacao.findViewById(R.id.respondido);
        total = view.findViewById(R.id.total);
        s = (SituacaoSolicitacao)view.getTag();
        if (n != null)
        {
            s.total = n.total;
            if (s.total > 0)
            {
                total.setText(s.total + "");
                total.setVisibility(View.VISIBLE);
            }
            else
            {
                total.setText("");
                total.setVisibility(View.GONE);
            }
        }
        else
        {
            s.total = 0;
            total.setText("");
            total.setVisibility(View.GONE);
        }
    }

    @Override
    public void semSolicitacao() {
        // Called when the selected status has no requests; the toast names the status by its
        // descricao.
        showLongToast("Você não tem pedidos com o status "+situacao.descricao);
    }
}
