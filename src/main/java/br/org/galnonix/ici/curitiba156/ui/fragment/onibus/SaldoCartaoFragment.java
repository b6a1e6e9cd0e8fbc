/*
 * Shows a transport card's holder, number and balance with its statement, and lets the user block
 * an active card or cancel the block on any other card. Requests go out through getTaskService()
 * as tasks tagged with numeric origin codes (1015 balance, 1017 block reasons, 1018 block, 1019
 * cancel block, 1020 cancellation reasons), and results come back to postExecuteTask, which
 * switches on that code. The card, CPF and card number travel through the fragment arguments as
 * strings and Gson JSON. The fetched balance and both spinner positions survive recreation through
 * the saved-instance bundle. Screens change by toggling the visibility of the details, statement,
 * block and cancellation panels.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.CartoesCpfResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.CartoesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.MotivoBloqueioResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.curitiba156.controller.task.CartaoTransporteTask;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.SaldoCartaoExtratoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SaldoCartaoFragment extends BaseFragment156 implements AdapterView.OnItemSelectedListener {

    /**
     * Returned by getTAG.
     */
    public static final String TAG = "SALDO_CARTAO";
    /**
     * Formats amounts with a comma decimal separator, so 12.5 becomes "12,50".
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    private String nrCartaoTransporte;
    private String cpf;
    /**
     * Source of the name, number, state, initial balance and card CPF shown and sent in block
     * requests.
     */
    private CartoesCpfResponse cartao;

    private LinearLayout viewPainelExtrato;
    private FrameLayout viewDetalhes;
    private FrameLayout viewBloqueio;
    private FrameLayout viewCancelamento;
    private TextView semMovimentacao;
    private Spinner spMotivo;
    private Spinner spMotivoCancelamento;


    private RecyclerView recycler;
    private SaldoCartaoExtratoAdapter adapter;
    /**
     * Stays null until the 1015 lookup succeeds or a saved state restores it; loadData fetches
     * only while it is null.
     */
    private SaldoCartaoTransporteResponse saldo;
    private List<MotivoBloqueioResponse> motivosBloqueio;
    /**
     * Spinner positions; 0 is the "Selecione" placeholder, so only values above 0 count as a
     * chosen reason.
     */
    private int selectedmotivo;
    private int selectedMotivoCancelamento;

    public static SaldoCartaoFragment newInstance(CartoesCpfResponse cartao) {
        SaldoCartaoFragment frag = new SaldoCartaoFragment();
        frag.nrCartaoTransporte = cartao.numero;
        // The CPF is taken from the current requester and stored with its mask removed.
        frag.cpf = Util.unmask(Curitiba156.SOLICITANTE.CPF);
        frag.cartao = cartao;
        frag.saldo = null;
        // Stores the card fields as arguments so getFragmentArgs can rebuild them after
        // recreation.
        frag.setArguments();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saldo_cartao_transporte, container, false);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void setLayoutView(View view, Bundle bundle) {
        setTitle(getString(R.string.fragment_saldo_cartao_transporte));
        setBottomBarOnibus(view, R.id.menu_saldo);

        ((TextView) view.findViewById(R.id.nome)).setText(cartao.nomeUsuario);
        ((TextView) view.findViewById(R.id.nrCartao)).setText(cartao.numero);
        ((TextView) view.findViewById(R.id.saldo)).setText("R$ " + String.format(LOCALE_BR, "%.2f", cartao.getSaldo()));


        // An "ATIVO" state in any letter case offers blocking; any other state offers cancelling
        // the block.
        if(cartao.estado.toUpperCase().equals("ATIVO"))
            view.findViewById(R.id.btn_bloquear_cartao).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.btn_cancelar_bloqueio).setVisibility(View.VISIBLE);

        // Keeps an existing adapter when the view is rebuilt, so the statement it already holds is
        // not lost.
        if (adapter == null) {
            adapter = new SaldoCartaoExtratoAdapter();
        }
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        // Repaints a restored balance at once; with no balance this does nothing until the 1015
        // result arrives.
        setSaldo();

        // Reapplies saved spinner positions; the 1017 and 1020 handlers apply them again once each
        // list is loaded.
        if (bundle != null) {
            selectedmotivo = bundle.getInt("selectedmotivo", 0);
            selectedMotivoCancelamento = bundle.getInt("selectedMotivoCancelamento", 0);
            spMotivo.setSelection(selectedmotivo);
            spMotivoCancelamento.setSelection(selectedMotivoCancelamento);
        }
    }

    @Override
    public void setViewEvent(View view, Bundle bundle) {
        // Both the open-panel buttons and the confirm buttons go to onClick, which tells them
        // apart by view id.
        view.findViewById(R.id.btn_bloquear_cartao).setOnClickListener(this);
        view.findViewById(R.id.confirmar_bloqueio).setOnClickListener(this);

        view.findViewById(R.id.btn_cancelar_bloqueio).setOnClickListener(this);
        view.findViewById(R.id.confirmar_cancelamento).setOnClickListener(this);

        // Each spinner reports to onItemSelected, which records the position per spinner.
        spMotivo.setOnItemSelectedListener(this);
        spMotivoCancelamento.setOnItemSelectedListener(this);
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        // Reads back the three keys written by setFragmentArguments; the key names must match in
        // both methods.
        Bundle args = super.getFragmentArgs(bundle);
        if (args != null) {
            this.nrCartaoTransporte = args.getString("nrCartaoTransporte");
            this.cpf = args.getString("cpf");
            this.cartao = new Gson().fromJson(args.getString("cartao"), CartoesCpfResponse.class);
        }

        // The bundle here is saved state; restoring saldo from it makes loadData skip a new
        // balance lookup.
        if (bundle != null)
            this.saldo = new Gson().fromJson(bundle.getString("saldo"), SaldoCartaoTransporteResponse.class);

        return args;
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
        bundle.putString("nrCartaoTransporte", nrCartaoTransporte);
        bundle.putString("cpf", cpf);
        bundle.putString("cartao", new Gson().toJson(cartao));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A null balance is written by Gson as "null" and read back as null, so the lookup runs
        // again after recreation.
        bundle.putString("saldo", new Gson().toJson(saldo));
        bundle.putInt("selectedmotivo", selectedmotivo);
        bundle.putInt("selectedMotivoCancelamento", selectedMotivoCancelamento);
    }

    @Override
    protected void loadData() {
        if (saldo == null) {
            // 1015: card balance lookup
            getTaskService().addTask(new LinhaOnibusTask(this,
                    1015, cpf, nrCartaoTransporte));
        }
    }

    @Override
    public void getLayoutField(View view) {
        recycler = (RecyclerView) view.findViewById(R.id.extrato);
        viewDetalhes = (FrameLayout) view.findViewById(R.id.painel_usuario);
        viewBloqueio = (FrameLayout) view.findViewById(R.id.painel_usuario_bloqueio);
        viewPainelExtrato = (LinearLayout) view.findViewById(R.id.painel_extrato);
        viewCancelamento = (FrameLayout) view.findViewById(R.id.painel_usuario_cancelar_bloqueio);
        semMovimentacao = (TextView) view.findViewById(R.id.sem_movimentacao);
        spMotivo = (Spinner) view.findViewById(R.id.spMotivo);
        spMotivoCancelamento = (Spinner) view.findViewById(R.id.spMotivoCancelamento);

    }

    @Override
    public void postExecuteTask(Object resultado, int origem) {

        // Each case handles the result of the task created with the same origin code.
        switch (origem) {
            // card balance lookup
            case 1015:
                // A balance object is kept and shown, a String is shown as the error text, and
                // anything else gets the generic balance error.
                if (resultado != null && resultado instanceof SaldoCartaoTransporteResponse) {

                    saldo = (SaldoCartaoTransporteResponse) resultado;
                    setSaldo();
                } else {
                    if (resultado != null && resultado instanceof String) {
                        showLongToast(resultado.toString());
                    } else {
                        showLongToast(getString(R.string.msg_err_consultar_saldo_cartao));
                    }
                }
                break;
            // block reasons list
            case 1017:
                if (resultado instanceof List<?>) {
                    motivosBloqueio = (List<MotivoBloqueioResponse>) resultado;
                    // Puts a "Selecione" entry with id -1 at index 0, so three returned reasons
                    // fill positions 1 to 3 and position 0 fails the check in onClick.
                    MotivoBloqueioResponse placeholder = new MotivoBloqueioResponse();
                    placeholder.id=-1;
                    placeholder.descricao="Selecione";
                    motivosBloqueio.add(0,placeholder);
                    // This local adapter hides the statement adapter field, which is left
                    // untouched.
                    ArrayAdapter<MotivoBloqueioResponse> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.template_spinner_item, motivosBloqueio);
                    spMotivo.setAdapter(adapter);
                    spMotivo.setSelection(selectedmotivo);
                }
                break;

            // block card
            case 1018:
                if (resultado != null && resultado instanceof CartoesResponse){
                    // retorno is a String: "1" is success, as in 1019.
                    if(((CartoesResponse) resultado).retorno.equals("1")) {
                        showLongToast(getString(R.string.msg_suc_bloqueio));
                        // After a successful block the statement view returns and the block panel
                        // is hidden.
                        setTitle(getString(R.string.fragment_cartao_transporte));
                        viewDetalhes.setVisibility(View.VISIBLE);
                        viewPainelExtrato.setVisibility(View.VISIBLE);
                        viewBloqueio.setVisibility(View.GONE);
                    }else showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                }else
                    showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                break;

            // cancel card block
            case 1019:
                if (resultado != null && resultado instanceof CartoesResponse){
                    if(((CartoesResponse) resultado).retorno.equals("1")) {
                        showLongToast(getString(R.string.msg_suc_cancelamento));
                        // Same return to the statement view as in 1018, hiding the cancellation
                        // panel instead.
                        setTitle(getString(R.string.fragment_cartao_transporte));
                        viewDetalhes.setVisibility(View.VISIBLE);
                        viewPainelExtrato.setVisibility(View.VISIBLE);
                        viewCancelamento.setVisibility(View.GONE);
                    }else showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                } else
                    showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                break;

            // block cancellation reasons list
            case 1020:
                if (resultado != null) {
                    // The field holds whichever reason list arrived last, from 1017 or 1020.
                    motivosBloqueio = (List<MotivoBloqueioResponse>) resultado;

                    MotivoBloqueioResponse placeholder = new MotivoBloqueioResponse();
                    placeholder.id=-1;
                    placeholder.descricao="Selecione";
                    motivosBloqueio.add(0,placeholder);

                    ArrayAdapter<MotivoBloqueioResponse> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.template_spinner_item, motivosBloqueio);
                    spMotivoCancelamento.setAdapter(adapter);
                    // Restores the remembered position, for example after recreation, once the
                    // list exists.
                    spMotivoCancelamento.setSelection(selectedMotivoCancelamento);
                }
                break;
        }

    }

    private void listaMotivosBloqueio(){
        // Each press of the block button fetches the list again, so a fresh placeholder is added
        // to each new list.
        getTaskService().addTask(new CartaoTransporteTask(this, 1017, ""));
    }

    private void listaMotivosCancelamento(){
        getTaskService().addTask(new CartaoTransporteTask(this, 1020, ""));
    }

    private void setSaldo() {
        // Needs a created view, because it looks up the balance and update-time labels through
        // getView().
        if (saldo != null) {
            View view = getView();
            semMovimentacao.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.saldo)).setText("R$ " + String.format(LOCALE_BR, "%.2f", saldo.getSaldo()));
            ((TextView) view.findViewById(R.id.atualizacao)).setText(DataUtil.formatarDataWsParaPadraoTransporte(Calendar.getInstance()));
            List<SaldoCartaoTransporteResponse.Lancamentos> list = saldo.lctos;
            // A null entry list shows the "no movement" label; a non-null list, even an empty one,
            // goes to the adapter and the label stays hidden.
            if (list != null)
                adapter.setExtrato(list);
            else
                semMovimentacao.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){

            case R.id.confirmar_cancelamento:
                // Reads the item at the stored position before validating it; position 0 is the
                // placeholder.
                MotivoBloqueioResponse motivo = (MotivoBloqueioResponse) spMotivoCancelamento.getItemAtPosition(selectedMotivoCancelamento);

                EditText desc = viewCancelamento.findViewById(R.id.dsDescricaoCancelamento);
                String edDesc = desc.getText().toString();

                // Without a real reason, any modal is removed and the user is warned before
                // anything is sent.
                if(selectedMotivoCancelamento <= 0) {
                    activity.removeModal();
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao));
                    return;
                }

                // A typed description is required before the request is sent.
                if (edDesc.isEmpty()){
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao_vazio));
                    return;
                }
                // Sends the card number, the card's own CPF, and the chosen reason's description
                // and id with origin 1019.
                getTaskService().addTask(new CartaoTransporteTask(this, 1019, "", cartao.numero, cartao.cpf, motivo.descricao, motivo.id));
                break;

            case R.id.btn_bloquear_cartao:
                // Switches to the block panel and loads its reasons; the 1018 handler switches
                // back on success.
                setTitle(getString(R.string.fragment_saldo_cartao_transporte_bloqueio));
                viewDetalhes.setVisibility(View.GONE);
                viewPainelExtrato.setVisibility(View.GONE);
                viewBloqueio.setVisibility(View.VISIBLE);
                listaMotivosBloqueio();
                break;

            case R.id.confirmar_bloqueio:
                // Same placeholder rule as the cancellation case, applied to the block spinner.
                MotivoBloqueioResponse mot = (MotivoBloqueioResponse) spMotivo.getItemAtPosition(selectedmotivo);

                EditText bloqueio = viewBloqueio.findViewById(R.id.dsDescricao);
                String edDescBlo = bloqueio.getText().toString();

                // Unlike the cancel case there is no return here; each branch ends at the break.
                if(selectedmotivo <= 0) {
                    activity.removeModal();
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao));
                } else if (edDescBlo.isEmpty()){
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao_vazio));
                } else {
                    // Sends the same fields as the cancellation request, with origin 1018.
                    getTaskService().addTask(new CartaoTransporteTask(this, 1018, "", cartao.numero, cartao.cpf, mot.descricao, mot.id));
                }
                break;

            case R.id.btn_cancelar_bloqueio:
                // Mirrors the block flow with the cancellation panel and the 1020 reason list.
                setTitle(getString(R.string.fragment_saldo_cartao_transporte_cancelar_bloqueio));
                viewDetalhes.setVisibility(View.GONE);
                viewPainelExtrato.setVisibility(View.GONE);
                viewCancelamento.setVisibility(View.VISIBLE);
                listaMotivosCancelamento();
                break;

            // Ids not handled here go to the base class handler.
            default: super.onClick(view);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's view id decides which position field is updated; these fields feed onClick
        // and the saved state.
        switch ((parent.getId())){
            case R.id.spMotivo:
                selectedmotivo = position;
                break;
            case R.id.spMotivoCancelamento:
                selectedMotivoCancelamento = position;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
