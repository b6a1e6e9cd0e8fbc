/*
 * Shows a searchable list of bus lines with two tabs, all lines and favorites, and opens the
 * schedule detail of the chosen line. The search text in filtro and the tab in menu are the shared
 * state: typing, the search key, clearing, switching tabs and task completion all end in the
 * adapter's setDados, called with the filter and whether favorites are shown. loadData asks the
 * adapter for data first and, when it reports failure, queues a LinhaOnibusTask whose result
 * returns through postExecuteTask. filtro and menu survive recreation through the saved state, and
 * origem through the fragment arguments.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.LinhaOnibusAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;

import java.util.List;

public class LinhaOnibusFragment extends BaseFragment156 implements TextWatcher, TextView.OnEditorActionListener, LinhaOnibusAdapter.LinhaOnibusAdapterListener {

    public static final String TAG = "LINHAS_ONIBUS";
    private LinearLayout todasLinhasView;
    private LinearLayout favoritasView;
    private EditText filtroView;
    private RecyclerView recyclerView;
    private LinearLayout searchView;

    private LinhaOnibusAdapter loAdapter = null;
    /**
     * Id of the menu entry that opened this screen; it picks the title and bottom bar and is
     * handed on to the detail fragment.
     */
    private int origem = R.id.menu_linhas;

    private String filtro = "";
    /**
     * Holds TODAS or FAVORITOS; each adapter call passes menu == FAVORITOS as its favorites flag.
     */
    private int menu = TODAS;
    private static final int TODAS = 0;
    private static final int FAVORITOS = 1;

    public LinhaOnibusFragment() {
        super();
        setArguments();
    }

    /**
     * The factory methods overwrite the fields after construction and call setArguments again, so
     * the arguments are rebuilt with the chosen origem.
     */
    public static LinhaOnibusFragment newInstance() {
        LinhaOnibusFragment fragment = new LinhaOnibusFragment();
        fragment.origem = R.id.menu_linhas;
        fragment.filtro = "";
        fragment.menu = TODAS;
        fragment.setArguments();
        return fragment;
    }

    /**
     * from becomes origem; for example R.id.menu_horarios makes setLayoutView show the "Horário
     * Linha Ônibus" title.
     */
    public static LinhaOnibusFragment newInstance(int from) {
        LinhaOnibusFragment fragment = new LinhaOnibusFragment();
        fragment.origem = from;
        fragment.filtro = "";
        fragment.menu = TODAS;
        fragment.setArguments();
        return fragment;
    }

    /**
     * For favorites it queries the matching favorites directly and hides the list when there are
     * none or the query throws. The adapter is reloaded only when setListView is true and the tab
     * really changes, so tapping the current tab again does nothing.
     */
    private void setMenuSelected(int menu, boolean setListView) {
        if (menu == TODAS) {
            todasLinhasView.setSelected(true);
            favoritasView.setSelected(false);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            todasLinhasView.setSelected(false);
            favoritasView.setSelected(true);

            List<LinhaOnibus> listFav = null;
            try {
                listFav = LinhaOnibus.getListLinhaByFiltro(filtro, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listFav == null || listFav.isEmpty()) recyclerView.setVisibility(View.GONE);
            else recyclerView.setVisibility(View.VISIBLE);
        }

        // this.menu still holds the old tab here; moving the assignment below above this check
        // would make the comparison always false.
        if (setListView && this.menu != menu) loAdapter.setDados(this.filtro, menu == FAVORITOS, true);

        this.menu = menu;
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Filtering starts at three characters: typing "50" leaves the list unchanged, "502"
        // filters it. Deleting back below three keeps the last filter applied.
        String txt = s.toString();
        if (txt.length() >= 3) {
            filtro = txt;
            loAdapter.setDados(filtro, menu == FAVORITOS, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // origem comes from the arguments; filtro and menu come back from the keys that
        // onSaveInstanceState writes.
        Bundle args = super.getFragmentArgs(savedInstanceState);

        if (args != null)
            origem = args.getInt("origem");

        if (savedInstanceState != null) {
            this.filtro = savedInstanceState.getString("filtro");
            this.menu = savedInstanceState.getInt("menu");
        }

        return args;
    }

    @Override
    protected void getLayoutField(View v) {
        // These views are used later by setLayoutView, setViewEvent and onClick, so this lookup
        // must run first.
        todasLinhasView = v.findViewById(R.id.todas_linhas);
        favoritasView = v.findViewById(R.id.linhas_favoritas);
        searchView = v.findViewById(R.id.search_linha);
        filtroView = searchView.findViewById(R.id.linha_buscar);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {
        // A false result means the adapter had no data to show, so the lines are fetched; 1920 is
        // the id postExecuteTask matches.
        boolean success = loAdapter.setDados(filtro, menu == FAVORITOS, true);

        if (success == false) {
            getTaskService().addTask(new LinhaOnibusTask(this, 1920));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing empties both the field and filtro before reloading, so the full list of the
            // current tab comes back.
            case R.id.clear_linha:
                hideKeyboard(filtroView);
                filtro = "";
                filtroView.setText("");
                filtroView.clearFocus();
                loAdapter.setDados(filtro, menu == FAVORITOS, false);
                break;
            case R.id.menu_linhas:
                activity.popFragmentToTag("BASE_FRAGMENT_MENU");
                break;
            case R.id.todas_linhas:
                setMenuSelected(TODAS, true);
                break;
            case R.id.linhas_favoritas:
                setMenuSelected(FAVORITOS, true);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The base class's returned view is ignored; this inflated layout is the fragment's view.
        View vg = inflater.inflate(R.layout.fragment_linha_onibus, container, false);
        return vg;
    }


    @Override
    // listener -> linha_buscar
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key applies the text at any length, unlike the three-character minimum in
        // afterTextChanged, and returns true to consume the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(v);
            filtro = v.getText().toString();
            loAdapter.setDados(filtro, menu == FAVORITOS, false);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        addTextWatcher(filtroView, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filtro", filtro);
        outState.putInt("menu", menu);
    }

    @Override
    public void onSelectLinha(LinhaOnibus linha) {
        // Hides the keyboard, then opens the line's detail, passing origem on.
        hideKeyboard(null);
        HorarioOnibusDetalheFragment dphd = HorarioOnibusDetalheFragment.newInstance(linha, origem);
        activity.replaceFragment(dphd, dphd.getTAG());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void postExecuteTask(Object result, int id) {
        // A null result gives a generic message and a String result is shown as the error; in
        // every case the list is reloaded.
        if (id == 1920) {
            if (result == null) {
                showLongToast("Não foi possível atualizar as linhas.");
            } else if (result instanceof String) {
                // apenas string de erro
                showLongToast(result.toString());
            }
            loAdapter.setDados(filtro, menu == FAVORITOS, true);
        }
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        // Only origem goes into the arguments; filtro and menu travel through the saved state.
        args.putInt("origem", origem);
    }

    @Override
    protected void setLayoutView(View vg, Bundle savedInstanceState) {
        View bar = actionBar.findViewById(R.id.extra_bar);
        bar.setVisibility(View.VISIBLE);

        if (origem == R.id.menu_horarios)
            setTitle("Horário Linha Ônibus");
        else
            setTitle(getString(R.string.title_linha_onibus));

        setBottomBarOnibus(vg, origem);

        TextView tl = todasLinhasView.findViewById(R.id.titulo);
        tl.setText("Todas as linhas");

        TextView fv = favoritasView.findViewById(R.id.titulo);
        fv.setText("Favoritas");

        // The adapter is created once and kept when the view is rebuilt, while the RecyclerView is
        // looked up and bound again each time.
        if (loAdapter == null)
            loAdapter = new LinhaOnibusAdapter(this);

        RecyclerView.LayoutManager rlm =
                new LinearLayoutManager(this.getActivity());

        recyclerView = vg.findViewById(R.id.recyclerViewLinhas);
        recyclerView.setLayoutManager(rlm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(loAdapter);
        // Restores the saved filter text into the search field.
        filtroView.setText(filtro);
        // false restores only the tab state, without reloading the adapter.
        setMenuSelected(menu, false);

    }

    @Override
    protected void setViewEvent(View vg, Bundle savedInstanceState) {
        // The clear button and both tabs are handled in onClick.
        vg.findViewById(R.id.clear_linha).setOnClickListener(this);
        filtroView.setOnEditorActionListener(this);

        // menu adapter
        todasLinhasView.setOnClickListener(this);
        favoritasView.setOnClickListener(this);
    }
}
