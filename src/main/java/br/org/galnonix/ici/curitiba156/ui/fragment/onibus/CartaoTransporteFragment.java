/*
 * Shows the user's transport cards and links to credit purchase, service points and the card
 * website. loadData queues a CartaoTransporteTask of type 1016 with the requester's CPF.
 * postExecuteTask stores the returned list, and carregarListaCartoes inflates one row for each
 * card whose state is active or has a block request; each row opens SaldoCartaoFragment for its
 * card. The card list is written to and read from the instance state as JSON under "cartoeslist".
 * The other clickable views open the credit or service-point screens in place of this one, pop
 * back to the base menu, or open the card website.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.CartoesCpfResponse;
import br.org.galnonix.ici.curitiba156.controller.task.CartaoTransporteTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CartaoTransporteFragment extends BaseFragment156 {
    // <editor-fold desc="Atributos">
    public static final String TAG = "CARTAO_TRANSPORTE";
    /**
     * Address opened in an external viewer by the credito_cartao_urbs option.
     */
    public final static String siteUrbs = "https://sbe.curitiba.pr.gov.br/sbe-web/login/login.html";
    private LinearLayout scrollviewCartoes;
    private TextView msgCartao;
    private TextView msgServicoIndisponivel;
    /**
     * Written by postExecuteTask and getFragmentArgs and read by onSaveInstanceState.
     */
    private List<CartoesCpfResponse> cartoeslist;
    // </editor-fold>

    // <editor-fold desc="onCreateView e get e set de elementos do layout">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartao_transporte, container, false);
    }

    @Override
    public void getLayoutField(View layoutView) {
        scrollviewCartoes = layoutView.findViewById(R.id.lista_cartoes_usuario);
        msgCartao = layoutView.findViewById(R.id.msg_cartoes);
        msgServicoIndisponivel = layoutView.findViewById(R.id.msg_servico_indisponivel);
    }

    @Override
    public void setLayoutView(View layoutView, Bundle savedInstanceState) {
        setTitle(getString(R.string.fragment_cartao_transporte));
        // The bottom-bar item menu_saldo is handled in onClick by popping back to the menu
        // fragment's tag.
        setBottomBarOnibus(layoutView, R.id.menu_saldo);
    }

    @Override
    public void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    public void setViewEvent(View layoutView, Bundle savedInstanceState) {
        layoutView.findViewById(R.id.credito_cartao).setOnClickListener(this);
        layoutView.findViewById(R.id.postos_atendimento).setOnClickListener(this);
        layoutView.findViewById(R.id.credito_cartao_urbs).setOnClickListener(this);
    }
    // </editor-fold>

    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_saldo:
                // Pops the back stack to the fragment tagged BASE_FRAGMENT_MENU instead of adding
                // a new screen.
                activity.popFragmentToTag("BASE_FRAGMENT_MENU");
                return;
            case R.id.credito_cartao_urbs:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(siteUrbs));
                activity.startActivity(intent);
                return;
            case R.id.credito_cartao:
                CartaoTransporteCreditoFragment credito = CartaoTransporteCreditoFragment.newInstance();
                activity.replaceFragment(credito);
                return;
            case R.id.postos_atendimento:
                CartaoTransporteAtendimentoFragment atendimento = CartaoTransporteAtendimentoFragment.newInstance();
                activity.replaceFragment(atendimento);
                return;
        }
        super.onClick(view);
    }

    // </editor-fold>

    // <editor-fold desc="Save Data">
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putString("cartoeslist", gson.toJson(cartoeslist));
    }

    @Override
    protected void loadData() {
        // The CPF is read from the static requester in Curitiba156 at the moment the data is
        // loaded.
        BuscaCartoesCpf(Curitiba156.SOLICITANTE.CPF);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle b = super.getFragmentArgs(savedInstanceState);
        if(savedInstanceState != null){
            Gson gson = new Gson();
            // The TypeToken keeps the element type, so Gson rebuilds CartoesCpfResponse objects
            // instead of generic maps.
            cartoeslist = gson.fromJson(savedInstanceState.getString("cartoeslist"), new TypeToken<List<CartoesCpfResponse>>(){}.getType());
        }
        return b;
    }
    // </editor-fold>

    // <editor-fold desc="Requisição de Listas al inicar tela">
    private void carregarListaCartoes(List<CartoesCpfResponse> body) {
        // Old rows are removed first so a repeated result does not stack duplicate cards.
        scrollviewCartoes.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // A null or empty list shows msg_cartoes; a non-empty list in which no card passes the
        // state filter shows neither rows nor that message.
        if (body != null && body.size() > 0) {
            for(CartoesCpfResponse cartao : body){
                // States are compared in upper case, so "ativo" and "Ativo" both pass; each card's
                // estado must be non-null here.
                boolean canadd = cartao.estado.toUpperCase().equals("ATIVO");
                canadd |= (cartao.estado.toUpperCase().equals("COM SOLICITAÇÃO DE BLOQUEIO"));
                if(canadd){
                    View inf = inflater.inflate(R.layout.fragment_cartao_item, scrollviewCartoes, false);
                    // The card is stored as the row's tag so the click listener can read it back
                    // from the clicked view.
                    inf.setTag(cartao);
                    ((TextView) inf.findViewById(R.id.nome_usuario)).setText(cartao.nomeUsuario);
                    ((TextView) inf.findViewById(R.id.text_extrato)).setText("R$ " + cartao.saldo);
                    ((TextView) inf.findViewById(R.id.numero_cartao)).setText(cartao.numero);
                    // The cancellation note is shown only for cards with a block request; active
                    // cards hide it with GONE so it takes no space.
                    inf.findViewById(R.id.info_cancelamento).setVisibility((cartao.estado.toUpperCase().equals("COM SOLICITAÇÃO DE BLOQUEIO")) ?
                            View.VISIBLE : View.GONE);
                    scrollviewCartoes.addView(inf);
                    inf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.getTag();
                            SaldoCartaoFragment saldoCartaoFragment = SaldoCartaoFragment.newInstance((CartoesCpfResponse)view.getTag());
                            activity.replaceFragment(saldoCartaoFragment, getTAG());
                        }
                    });

                }
            }
        } else {
            // findViewById on msgCartao returns msgCartao itself when its id is msg_cartoes, so
            // this makes that message visible.
            msgCartao.findViewById(R.id.msg_cartoes).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void postExecuteTask(Object result, int taskType) {
        switch (taskType) {
            // cartões do usuário
            case 1016:
                // Any non-null result is taken as the card list and both stored and drawn.
                if (result != null){
                    cartoeslist = (List<CartoesCpfResponse>)result;
                    carregarListaCartoes(cartoeslist);
                }

                else{
                    // This branch runs only with a null result, so the String test does not pass
                    // and the service-unavailable message is shown.
                    if(result != null && result instanceof String)
                        showLongToast((String) result);
                    else
                        msgServicoIndisponivel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    // </editor-fold>

    // <editor-fold desc="TAG">
    @Override
    public String getTAG() {
        return TAG;
    }
    // </editor-fold>

    // <editor-fold desc="Task's chamadas">
    public void BuscaCartoesCpf(String Cpf) {
        // 1016 is the task type that postExecuteTask matches when the result comes back.
        getTaskService().addTask(new CartaoTransporteTask(this, 1016, "", Cpf));
    }
    // </editor-fold>

    // <editor-fold desc="Criação da instancia">
    public static CartaoTransporteFragment newInstance() {
        CartaoTransporteFragment fragment = new CartaoTransporteFragment();
        fragment.setArguments();
        return fragment;
    }
    // </editor-fold>
}
