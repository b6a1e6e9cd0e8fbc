/*
 * Screen for acting on one request, chosen by the acao code: asking to cancel it, sending missing
 * data, disputing its answer, or viewing the cancellation status. newInstance stores the parent,
 * request and code. setFragmentArguments writes them to a Bundle, the request as Gson JSON and the
 * parent as its tag, and getFragmentArgs reads them back, finding the parent again by tag.
 * setLayoutView shapes the views for the code, and a tap on send runs sendMensagem, which queues a
 * SolicitacaoTask with id 603, 604 or 605. postExecuteTask closes the screen on a Boolean true
 * result or shows an error toast.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Complementacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.ComplementarSolicitacaoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class ComplementarSolicitacaoFragment extends BaseFragment156 {

    /**
     * Action codes given to newInstance. CANCELADA is display-only, since its input and send
     * button are hidden and sendMensagem has no case for it.
     */
    public static final int CANCELAR = 0;
    public static final int COMPLEMENTAR = 1;
    public static final int DEVOLVER = 2;
    public static final int CANCELADA = 4;
    private static final String TAG = "COMPLEMENTAR_SOLICITACAO";
    public EditText mensagem;
    private Solicitacao solicitacao;
    private TextView status;
    private TextView descricao;
    private RecyclerView recycler;
    private ComplementarSolicitacaoAdapter adapter;
    /**
     * Asked to scroll to the bottom when the message field is tapped; restored by tag after
     * recreation.
     */
    private VisualizarSolicitacaoFragment parent;
    private ImageButton send;
    private int acao;

    /**
     * The parent must be non-null, because setFragmentArguments reads its tag.
     */
    public static ComplementarSolicitacaoFragment newInstance(VisualizarSolicitacaoFragment parent, Solicitacao solicitacao, int acao) {
        ComplementarSolicitacaoFragment fragment = new ComplementarSolicitacaoFragment();
        fragment.parent = parent;
        fragment.solicitacao = solicitacao;
        fragment.acao = acao;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's returned view is discarded and this layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_complementar_solicitacao, container, false);
    }

    @Override
    public void getLayoutField(View layout) {
        status = (TextView) layout.findViewById(R.id.status_processo);
        descricao = (TextView) layout.findViewById(R.id.descricao);
        recycler = (RecyclerView) layout.findViewById(R.id.recyclerView);
        send = (ImageButton) layout.findViewById(R.id.btn_send);
        mensagem = (EditText) layout.findViewById(R.id.mensagem);
    }

    @Override
    public void setLayoutView(View layout, Bundle savedInstanceState) {
        // Each code shapes the same layout. CANCELAR and DEVOLVER hide the history list,
        // COMPLEMENTAR keeps it and hides the description, and CANCELADA keeps the list and status
        // but hides the input and send button, so it is read-only.
        if (acao == CANCELAR) {
            recycler.setVisibility(View.GONE);
            send.setActivated(true);
            status.setActivated(true);
            status.setText("Pedido de Cancelamento");
            descricao.setText("É necessário informar o motivo do cancelamento.");
            mensagem.setHint("Informe o motivo do cancelamento...");
        } else if (acao == COMPLEMENTAR) {
            send.setActivated(false);
            descricao.setVisibility(View.GONE);
            status.setText("Falta de dados");
            mensagem.setHint("Informe os dados faltantes...");
        } else if (acao == DEVOLVER) {
            recycler.setVisibility(View.GONE);
            send.setActivated(false);
            status.setText("Não concordo");
            mensagem.setHint("Informe o motivo");
        } else if (acao == CANCELADA) {
            status.setActivated(true);
            status.setText("Status do Cancelamento");
            descricao.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            mensagem.setVisibility(View.GONE);
        }

        // Built once and reused when the view is recreated; later data reaches it through
        // setDetalheSolicitacao.
        if (adapter == null) {
            adapter = new ComplementarSolicitacaoAdapter(this.solicitacao, acao);
        }

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        // Jumps to the last entry so the newest item is visible; with 5 items it scrolls to
        // position 4.
        recycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
        bundle.putInt("acao", acao);
        // Stored as Gson JSON, so after a restore the fragment holds a copy rather than the
        // caller's object.
        bundle.putString("solicitacao", new Gson().toJson(solicitacao));
        bundle.putString("parent", parent.getTAG());
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        args = super.getFragmentArgs(args);
        if (args != null) {
            Gson gson = new Gson();
            acao = args.getInt("acao");
            solicitacao = gson.fromJson(args.getString("solicitacao"), Solicitacao.class);
            // findFragmentByTag returns null when no fragment with that tag is attached, and
            // parent is then null.
            parent = (VisualizarSolicitacaoFragment) activity.getSupportFragmentManager().findFragmentByTag(args.getString("parent"));
        }
        return args;
    }

    @Override
    public void setViewEvent(View layout, Bundle savedInstanceState) {
        send.setOnClickListener(this);
        mensagem.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the input scrolls the parent screen to the bottom.
        if (id == R.id.mensagem) {
            parent.scroolToBottom();
        } else if (id == R.id.btn_send) {
            hideKeyboard(v);
            sendMensagem();
        } else {
            super.onClick(v);
        }
    }

    private void sendMensagem() {
        // Read from the view and trimmed, so surrounding spaces are not sent.
        String mensagem = ((EditText) getView().findViewById(R.id.mensagem)).getText().toString().trim();

        if (Util.temValor(mensagem)) {
            // CANCELADA and any other code match no case, so nothing is queued.
            switch (acao) {
                case COMPLEMENTAR:
                    // COMPLEMENTAR sends its text in a separate Complementacao. DEVOLVER and
                    // CANCELAR write it into the held Solicitacao, where it stays even if the task
                    // fails.
                    Complementacao complementacao = new Complementacao();
                    complementacao.Resposta = mensagem;
                    getTaskService().addTask(new SolicitacaoTask(this, 603, this.solicitacao, complementacao));
                    break;

                case DEVOLVER:
                    this.solicitacao.RespostaAceita = false;
                    this.solicitacao.ComentarioRespostaNaoAceita = mensagem;
                    getTaskService().addTask(new SolicitacaoTask(this, 604, this.solicitacao));
                    break;

                case CANCELAR:
                    this.solicitacao.MotivoCancelamento = mensagem;
                    getTaskService().addTask(new SolicitacaoTask(this, 605, this.solicitacao));
                    break;
            }
        } else {
            if (acao == COMPLEMENTAR) {
                showLongToast("O campo Complementar dados é obrigatório.");
            }else if (acao == CANCELAR) {
                showLongToast("O campo Informe o motivo do cancelamento é obrigatório.");
            }else if (acao == DEVOLVER) {
                showLongToast("O campo Motivo é obrigatório.");
            }else {
                showLongToast("O campo Motivo é obrigatório.");
            }
        }
    }

    @Override
    public void postExecuteTask(Object result, int taskId) {

        // Ids match those queued in sendMensagem. Only a Boolean true counts as success, which
        // shows the success text and pops this fragment; false, null or any other type leaves it
        // open with an error toast.
        switch (taskId) {
            case 603:
                if (result != null && result instanceof Boolean && (boolean) result) {
                    showLongToast(getString(R.string.complementar_sucesso));
                    activity.popFragment();
                } else {
                    showLongToast(getString(R.string.complementar_erro));
                }
                break;

            case 604:
                if (result != null && result instanceof Boolean && (boolean) result) {
                    showLongToast(getString(R.string.devolver_fechar_temp_sucesso));
                    activity.popFragment();
                } else {
                    showLongToast(getString(R.string.devolver_erro));
                }
                break;

            case 605:
                if (result != null && result instanceof Boolean && (boolean) result) {
                    showLongToast(getString(R.string.cancelamento_sucesso));
                    activity.popFragment();
                } else {
                    showLongToast(getString(R.string.cancelamento_erro));
                }
                break;
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * If the adapter exists, it gets the new request at once; otherwise setLayoutView builds the
     * adapter from it.
     */
    public void setDetalheSolicitacao(Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
        if (adapter != null) {
            adapter.setData(solicitacao);
        }
    }
}
