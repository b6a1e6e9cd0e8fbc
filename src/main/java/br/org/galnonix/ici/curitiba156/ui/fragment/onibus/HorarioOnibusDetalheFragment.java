/*
 * Shows the timetable of one bus line: it fetches the line's stops with their per-day timetables
 * through LinhaOnibusTask, lets the user pick a stop and a day type, and fills a five-column grid
 * with the matching times. Data flows from pontosOnibus to filtraInformacoes, which keeps one
 * entry per distinct ponto, picks the first as pontoSelecionado and chooses a single, double or
 * scrolling stop selector. Then filtrarDias enables only the day buttons that stop has, and
 * habilitaPrimeiroDia clicks the first one, which sets tipoDia and runs filtraHorarios.
 * pontosOnibus, tipoDia and the line id are written to a state file on save and read back in
 * getFragmentArgs only for the same line, so a restored view skips the task.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.model.TipoDia;
import br.org.galnonix.ici.curitiba156.model.onibus.HorarioOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.GridItemDecoration;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.HorariosLinhaAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.PontosLinhaAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own day, stop, route and favourite views and as the stop callback
 * for PontosLinhaAdapter; view ids it does not handle fall through to the base fragment's onClick.
 */
public class HorarioOnibusDetalheFragment extends BaseFragment156 implements View.OnClickListener, PontosLinhaAdapter.PontoClickListener {

    private static final String TAG = "HORARIO_DETALHE";

    /**
     * The line being shown; it arrives through newInstance or the JSON arguments, and
     * setLayoutView replaces it with the instance looked up by its id.
     */
    protected LinhaOnibus linhaOnibus;
    /**
     * Passed unchanged to setBottomBarOnibus and to ItinerarioOnibusFragment.
     */
    private int origem;

    private ImageView imgOnibus;
    private ImageView imgFavorito;
    private FrameLayout favoritarLinha;
    private TextView txtLinha;
    private TextView txtPontoUnico;
    private TextView txtPontoUm;
    private TextView txtPontoDois;

    private RecyclerView recyclerPontos;
    private RecyclerView recyclerHorarios;

    private LinearLayout layoutPontoUnico;
    private RelativeLayout layoutPontoDuplo;

    private Button btnRota;
    private Button btnDiaUtil;
    private Button btnSabado;
    private Button btnDomingo;
    private Button btnFeriado;

    private PontosLinhaAdapter adapterPontos;
    private HorariosLinhaAdapter adapterHorarios;

    /**
     * Every stop and timetable record of the line, as returned by the task or restored from the
     * state file; all the filters read from it.
     */
    private List<PontoOnibusHorario> pontosOnibus = new ArrayList<>();
    /**
     * One record per distinct ponto; its size (one, two or more) decides which stop selector is
     * visible.
     */
    private List<PontoOnibusHorario> difPontosOnibus;
    /**
     * The times currently in the grid; each filter replaces this list instead of appending to it.
     */
    private List<HorarioOnibus> horariosFiltrados = new ArrayList<>();

    /**
     * Name of the chosen stop, compared with PontoOnibusHorario.ponto by string equality.
     */
    private String pontoSelecionado;

    /**
     * Day type code "1" to "4", matching btnDiaUtil, btnSabado, btnDomingo and btnFeriado in that
     * order.
     */
    private String tipoDia;

    /**
     * Gives the grid the horarios of the table whose ponto equals pontoSelecionado and whose
     * tipoDia equals tipoDia. When several tables match, the last one scanned wins; when none
     * match, the grid gets an empty list.
     */
    private void filtraHorarios(List<PontoOnibusHorario> tabelas) {

        // Resetting first means a stop and day pair without a table clears the grid instead of
        // leaving the previous times in place.
        horariosFiltrados = new ArrayList<>();

        for(int i = 0; i < tabelas.size(); i++) {

            List<TipoDia> tabelasDia = tabelas.get(i).tabelas;

            for (int x = 0; x < tabelasDia.size(); x++) {
                if (tabelasDia.get(x).tipoDia.equals(tipoDia) && tabelas.get(i).ponto.equals(pontoSelecionado))
                    horariosFiltrados = tabelasDia.get(x).horarios;
            }
        }

        adapterHorarios.setHorarios(horariosFiltrados);
    }

    /**
     * Builds difPontosOnibus and prepares the stop selector, setting pontoSelecionado to the first
     * distinct stop in every branch. An empty list changes nothing, so pontoSelecionado keeps its
     * old value. Example: stops A, A, B give two entries, so the two-label layout is filled with A
     * selected.
     */
    private void filtraInformacoes(List<PontoOnibusHorario> pontos) {

        difPontosOnibus = new ArrayList<>();

        if(pontos.size() > 0) {

            // Seeding the list with the first record keeps the inner loop from running over an
            // empty list, where add would stay false and nothing would ever be added.
            difPontosOnibus.add(pontos.get(0));

            // Mantém apenas um registro por ponto distinto
            for(int i = 0; i < pontos.size(); i++) {
                // add ends true only when no kept entry has the same ponto; a match sets it false
                // and breaks out of the scan.
                boolean add = false;

                PontoOnibusHorario pontoOnibusHorario = pontos.get(i);

                for(int x = 0; x < difPontosOnibus.size(); x++) {
                    if(difPontosOnibus.get(x).ponto.equals(pontoOnibusHorario.ponto)) {
                        add = false;
                        break;
                    } else if(add = true)
                        add = true;
                }

                if(add)
                    difPontosOnibus.add(pontoOnibusHorario);
            }

            // With a single stop, its label is shown selected in white and its text becomes the
            // selection.
            if(difPontosOnibus.size() == 1) {

                txtPontoUnico.setText(difPontosOnibus.get(0).ponto);
                txtPontoUnico.setTextColor(getResources().getColor(R.color.sac_white));
                txtPontoUnico.setSelected(true);
                pontoSelecionado = txtPontoUnico.getText().toString();

            } else if(difPontosOnibus.size() == 2) {

                // With two stops, the first label starts selected; the second is deselected but
                // keeps whatever colour the layout or an earlier click gave it.
                txtPontoUm.setText(difPontosOnibus.get(0).ponto);
                txtPontoUm.setTextColor(getResources().getColor(R.color.sac_white));
                txtPontoUm.setSelected(true);
                pontoSelecionado = txtPontoUm.getText().toString();

                txtPontoDois.setText(difPontosOnibus.get(1).ponto);
                txtPontoDois.setSelected(false);

            } else {
                // Three or more stops go to the horizontal list, and the first is preselected here
                // without going through onPontoClickListener.
                adapterPontos.fetchPontosOnibus(difPontosOnibus);
                pontoSelecionado = difPontosOnibus.get(0).ponto;
            }
        }
    }

    /**
     * Disables all four day buttons first, so days from a previously chosen stop don't stay
     * enabled. It then enables every day listed for the selected stop and returns the first day
     * code. It returns "" when the stop is not found or has no tables. Example: tables for "1" and
     * "3" enable btnDiaUtil and btnDomingo and return "1".
     */
    private String filtrarDias(List<PontoOnibusHorario> pontos) {

        for(int i = 1; i <= 4; i++) {
            habilitaDesabilitaDia(String.valueOf(i), false);
        }

        for(int i = 0; i < pontos.size(); i++) {

            List<TipoDia> tiposDia = pontos.get(i).tabelas;

            if(tiposDia.size() > 0 && pontos.get(i).ponto.equals(pontoSelecionado)) {
                String tipoDiaPrimeiro = "";

                for(TipoDia tipoDia : tiposDia){
                    habilitaDesabilitaDia(tipoDia.tipoDia, true);
                    // Only the first non-blank code is kept as the return value; later codes just
                    // enable their buttons.
                    if(tipoDiaPrimeiro.trim().equals(""))
                        tipoDiaPrimeiro = tipoDia.tipoDia;
                }

                return tipoDiaPrimeiro;
            }
        }


        return "";
    }

    /**
     * Maps a day code to its button and ignores unknown codes. Disabling also greys the text, but
     * enabling leaves the colour alone, because onClick recolours all four buttons.
     */
    private void habilitaDesabilitaDia(String dia, boolean exists) {
        switch (dia) {
            case "1":
                btnDiaUtil.setEnabled(exists);
                if(!exists) {
                    btnDiaUtil.setTextColor(getResources().getColor(R.color.sac_tipo_dia_disable));
                }
                break;
            case "2":
                btnSabado.setEnabled(exists);
                if(!exists)
                    btnSabado.setTextColor(getResources().getColor(R.color.sac_tipo_dia_disable));
                break;
            case "3":
                btnDomingo.setEnabled(exists);
                if(!exists)
                    btnDomingo.setTextColor(getResources().getColor(R.color.sac_tipo_dia_disable));
                break;
            case "4":
                btnFeriado.setEnabled(exists);
                if(!exists)
                    btnFeriado.setTextColor(getResources().getColor(R.color.sac_tipo_dia_disable));
                break;
        }
    }

    /**
     * Simulates a tap on the day button so that onClick does the highlighting, sets tipoDia and
     * refilters. An empty or unknown code does nothing, leaving tipoDia and the grid unchanged.
     */
    private void habilitaPrimeiroDia(String tipoDia) {
        switch (tipoDia) {
            case "1":
                btnDiaUtil.callOnClick();
                break;
            case "2":
                btnSabado.callOnClick();
                break;
            case "3":
                btnDomingo.callOnClick();
                break;
            case "4":
                btnFeriado.callOnClick();
                break;
        }
    }

    /**
     * setFragmentArguments writes these two fields into the bundle, the line as JSON and origem as
     * an int, and getFragmentArgs reads them back after recreation.
     */
    public static HorarioOnibusDetalheFragment newInstance(LinhaOnibus linhaOnibus, int origem) {

        HorarioOnibusDetalheFragment fragment = new HorarioOnibusDetalheFragment();
        fragment.linhaOnibus = linhaOnibus;
        fragment.origem = origem;
        fragment.setArguments();

        return fragment;
    }
    /**
     * File name shared by onSaveInstanceState and getFragmentArgs, stored under "main/".
     */
    private static final String STATE_FILE = "horariooonibus.state";

    private void scrollTopRecycler() {

        int[] lugar = new int[2];
        recyclerHorarios.getLocationInWindow(lugar);
        recyclerHorarios.smoothScrollToPosition(lugar[0]);
    }

    @Override
    public Bundle getFragmentArgs(Bundle inState) {

        Bundle args = super.getFragmentArgs(inState);

        Gson parser = new Gson();

        // The line and origin are read back from the keys written by setFragmentArguments.
        if (args != null) {
            origem = args.getInt("origem");
            linhaOnibus = parser.fromJson(args.getString("linhaOnibus"), LinhaOnibus.class);
        }

        // Saved state comes from the file rather than the Bundle. It is applied only when its
        // linhaId matches this line, so timetables saved for another line are ignored; a match
        // lets loadData skip the network task.
        if(inState != null) {
            HashMap<String, String> map = (HashMap<String, String>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

            if (map != null && linhaOnibus != null && String.valueOf(linhaOnibus.id).equals(map.get("linhaId"))) {
                tipoDia = map.get("tipoDia");
                pontosOnibus = parser.fromJson(map.get("pontosOnibus"), new TypeToken<List<PontoOnibusHorario>>(){}.getType());
            }
        }

        return args;
    }

    @Override
    protected void getLayoutField(View view) {

        imgOnibus = view.findViewById(R.id.icone_linha);
        imgFavorito = view.findViewById(R.id.favorita);
        favoritarLinha = view.findViewById(R.id.favoritar_linha);

        txtLinha = view.findViewById(R.id.linha);
        recyclerPontos = view.findViewById(R.id.recyclerPontos);
        recyclerHorarios = view.findViewById(R.id.recyclerHorarios);
        layoutPontoUnico = view.findViewById(R.id.layoutPontoUnico);
        layoutPontoDuplo = view.findViewById(R.id.layoutPontoDuplo);

        txtPontoUnico =  view.findViewById(R.id.txtPontoUnico);
        txtPontoUm =  view.findViewById(R.id.txtPontoUm);
        txtPontoDois =  view.findViewById(R.id.txtPontoDois);

        btnRota = view.findViewById(R.id.btnRota);

        btnDiaUtil = view.findViewById(R.id.btnDiaUtil);
        btnSabado = view.findViewById(R.id.btnSabado);
        btnDomingo = view.findViewById(R.id.btnDomingo);
        btnFeriado = view.findViewById(R.id.btnFeriado);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

        // With restored data, the screen is rebuilt locally; otherwise task 1926 fetches the stops
        // and postExecuteTask completes the setup.
        if (pontosOnibus != null && pontosOnibus.size() > 0) {

            // The order matters: filtraInformacoes sets pontoSelecionado, which filtrarDias needs
            // to pick the day buttons, and the simulated click sets tipoDia before the grid is
            // filtered.
            filtraInformacoes(pontosOnibus);
            habilitaPrimeiroDia(filtrarDias(pontosOnibus));
            // Filters again with the current tipoDia, which also covers the case where no day
            // button was clicked and the restored tipoDia is used as it is.
            filtraHorarios(pontosOnibus);

            // Only one of the three selectors is shown: the list for more than two stops, the
            // single label for one stop, and the pair for two.
            recyclerPontos.setVisibility(difPontosOnibus.size() > 2 ? View.VISIBLE : View.GONE);
            layoutPontoUnico.setVisibility(difPontosOnibus.size() == 1 ? View.VISIBLE : View.GONE);
            layoutPontoDuplo.setVisibility(difPontosOnibus.size() == 2 ? View.VISIBLE : View.GONE);

        } else {
            // The id 1926 must match the case handled in postExecuteTask.
            getTaskService().addTask(new LinhaOnibusTask(this, 1926, linhaOnibus));
        }
    }

    @Override
    public void onClick(View view) {

        // For the day buttons, the tapped one gets the primary border and colour. The others get
        // the plain background, with normal or disabled text depending on isEnabled, so
        // unavailable days stay greyed.
        switch (view.getId()) {
            case R.id.btnDiaUtil:
            case R.id.btnSabado:
            case R.id.btnDomingo:
            case R.id.btnFeriado:

                btnDiaUtil.setBackgroundResource(view.getId() == R.id.btnDiaUtil ? R.drawable.view_bottom_primary_border : R.color.sac_fundo_pesquisa_satisfacao);
                btnDiaUtil.setTextColor(view.getId() == R.id.btnDiaUtil ? getResources().getColor(R.color.sac_primary) : btnDiaUtil.isEnabled()? getResources().getColor(R.color.sac_text) : getResources().getColor(R.color.sac_tipo_dia_disable));

                btnSabado.setBackgroundResource(view.getId() == R.id.btnSabado ? R.drawable.view_bottom_primary_border : R.color.sac_fundo_pesquisa_satisfacao);
                btnSabado.setTextColor(view.getId() == R.id.btnSabado ? getResources().getColor(R.color.sac_primary) : btnSabado.isEnabled()? getResources().getColor(R.color.sac_text) : getResources().getColor(R.color.sac_tipo_dia_disable));

                btnDomingo.setBackgroundResource(view.getId() == R.id.btnDomingo ? R.drawable.view_bottom_primary_border : R.color.sac_fundo_pesquisa_satisfacao);
                btnDomingo.setTextColor(view.getId() == R.id.btnDomingo ? getResources().getColor(R.color.sac_primary) : btnDomingo.isEnabled()? getResources().getColor(R.color.sac_text) : getResources().getColor(R.color.sac_tipo_dia_disable));

                btnFeriado.setBackgroundResource(view.getId() == R.id.btnFeriado ? R.drawable.view_bottom_primary_border : R.color.sac_fundo_pesquisa_satisfacao);
                btnFeriado.setTextColor(view.getId() == R.id.btnFeriado ? getResources().getColor(R.color.sac_primary) : btnFeriado.isEnabled()? getResources().getColor(R.color.sac_text) : getResources().getColor(R.color.sac_tipo_dia_disable));

                // Any day id other than the first three yields "4", which among the handled ids
                // can only be btnFeriado.
                tipoDia = view.getId() == R.id.btnDiaUtil ? "1" : view.getId() == R.id.btnSabado ? "2" : view.getId() == R.id.btnDomingo ? "3" : "4";

                filtraHorarios(pontosOnibus);
                scrollTopRecycler();
                break;
            case R.id.btnRota:
                // GPS is started and the coordinate is read straight away, so the itinerary
                // receives whatever getCoordenada holds at that moment.
                activity.getGpsUtil().startGPS();
                ItinerarioOnibusFragment fragment = ItinerarioOnibusFragment.newInstance(activity.getGpsUtil().getCoordenada(), linhaOnibus, null, origem);
                activity.replaceFragment(fragment, fragment.getTAG());
                break;
            case R.id.favoritar_linha:
                // Toggles the favourite flag through LinhaOnibus.setFavorita, then sets the star
                // from the new value.
                LinhaOnibus.setFavorita(linhaOnibus, !linhaOnibus.favorita);
                imgFavorito.setImageResource(linhaOnibus.favorita ? R.drawable.icn_menu_favoritos_hover : R.drawable.icn_menu_favoritos);
                break;
            // The two stop labels work as a toggle: the tapped one becomes selected and white, the
            // other turns to normal text, and the grid is refiltered for the same day type. Day
            // buttons are not recomputed here, unlike in onPontoClickListener.
            case R.id.txtPontoUm:
                txtPontoUm.setSelected(true);
                txtPontoUm.setTextColor(getResources().getColor(R.color.sac_white));
                txtPontoDois.setTextColor(getResources().getColor(R.color.sac_text));
                txtPontoDois.setSelected(false);
                pontoSelecionado = txtPontoUm.getText().toString();
                filtraHorarios(pontosOnibus);
                break;
            case R.id.txtPontoDois:
                txtPontoDois.setSelected(true);
                txtPontoDois.setTextColor(getResources().getColor(R.color.sac_white));
                txtPontoUm.setTextColor(getResources().getColor(R.color.sac_text));
                txtPontoUm.setSelected(false);
                pontoSelecionado = txtPontoDois.getText().toString();
                filtraHorarios(pontosOnibus);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_horario_onibus_detalhe, container, false);
    }

    @Override
    public void onPontoClickListener(View view, TextView ponto) {
        pontoSelecionado = ponto.getText().toString();
        scrollTopRecycler();
        habilitaPrimeiroDia(filtrarDias(pontosOnibus));
        filtraHorarios(pontosOnibus);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when times are on screen, and passes them to the adapter's
        // verificaHorarioProximo each time the fragment resumes; a ParseException from it is only
        // printed.
        if(horariosFiltrados != null && horariosFiltrados.size() > 0) {
            try {
                adapterHorarios.verificaHorarioProximo(horariosFiltrados);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson parser = new Gson();
        HashMap<String, String> map = new HashMap<>(5);
        map.put("tipoDia", tipoDia);
        map.put("pontosOnibus", parser.toJson(pontosOnibus));
        map.put("linhaId", String.valueOf(linhaOnibus.id));
        Util.saveArgumentsToFile("main/", STATE_FILE, map);
    }

    @Override
    public synchronized void postExecuteTask(Object result, int taskId) {
        switch (taskId) {
            case 1926:
                if (result instanceof List) {

                    pontosOnibus = (List<PontoOnibusHorario>) result;

                    filtraInformacoes(pontosOnibus);
                    habilitaPrimeiroDia(filtrarDias(pontosOnibus));

                    recyclerPontos.setVisibility(difPontosOnibus.size() > 2 ? View.VISIBLE : View.GONE);
                    layoutPontoUnico.setVisibility(difPontosOnibus.size() == 1 ? View.VISIBLE : View.GONE);
                    layoutPontoDuplo.setVisibility(difPontosOnibus.size() == 2 ? View.VISIBLE : View.GONE);

                } else {
                    showLongToast("Não foi possível listar os pontos da linha.");
                }
                break;
        }
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
        bundle.putInt("origem", origem);
        bundle.putString("linhaOnibus", (new Gson().toJson(linhaOnibus)));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);

        // Replaces the passed-in line with the one looked up by its id, so the icon, favourite
        // flag and name come from that lookup.
        linhaOnibus = LinhaOnibus.getLinhaById(linhaOnibus.id);

        imgOnibus.setImageResource(linhaOnibus.getIconeLinha());
        imgFavorito.setImageResource(linhaOnibus.favorita ? R.drawable.icn_menu_favoritos_hover : R.drawable.icn_menu_favoritos);
        txtLinha.setText(linhaOnibus.id + " - " + linhaOnibus.nome);

        setTitle(getString(R.string.title_horario_onibus));
        setBottomBarOnibus(view, origem);

        // Both adapters are created only once and reused when the view is rebuilt, while the
        // recyclers are reconfigured on every call.
        if (adapterPontos == null)
            adapterPontos = new PontosLinhaAdapter(activity, this);

        int margemGrid = getResources().getDimensionPixelSize(R.dimen.card_margin_teste);
        recyclerPontos.addItemDecoration(new GridItemDecoration(margemGrid));
        recyclerPontos.setHasFixedSize(true);
        recyclerPontos.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerPontos.setAdapter(adapterPontos);

        if(adapterHorarios == null)
            adapterHorarios = new HorariosLinhaAdapter(activity, this);

        recyclerHorarios.setHasFixedSize(true);
        // Times are laid out five per row in a vertical grid.
        recyclerHorarios.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        recyclerHorarios.setAdapter(adapterHorarios);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

        txtPontoUm.setOnClickListener(this);
        txtPontoDois.setOnClickListener(this);
        btnRota.setOnClickListener(this);
        btnDiaUtil.setOnClickListener(this);
        btnSabado.setOnClickListener(this);
        btnDomingo.setOnClickListener(this);
        btnFeriado.setOnClickListener(this);
        favoritarLinha.setOnClickListener(this);
    }
}
