/*
 * Collects a star rating and an optional comment for a request protocol and submits them. Tapping
 * Finalizar runs validaForm, which reads the stars and the comment on the UI thread and then, on a
 * new thread, either warns about a missing rating or queues task 221 with a
 * GravarPesquisaSatisfacaoRequest. postExecuteTask closes the modal, shows the outcome and calls
 * voltar on success or from the second failed attempt on. protocolo and origem travel through the
 * fragment arguments, while nota and tentativa are kept in the saved instance state.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.GravarPesquisaSatisfacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.GravarPesquisaSatisfacaoResponse;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.custom.estrelas.EstrelasView;

public class PesquisaSatisfacaoFragment extends BaseFragment156 implements TaskHandler {
    private static final String TAG = "PESQUISA_SATISFACAO";

    /**
     * Used only to compute the remaining-character text under the comment.
     */
    private static final int MAX_LENGTH_COMENTARIO = 140;

    private EstrelasView estrelasView;
    private EditText comentarioEd;
    private TextView totalTx;
    private Button btnFinalizar;
    /**
     * Selects the back-stack tag in voltar: 0 for the list, 1 for the map, any other value for
     * main.
     */
    private int origem = 0;
    private long protocolo;
    /**
     * Refreshed from the stars on each submit and saved so that the rating is shown again after
     * recreation.
     */
    private int nota = 0;
    /**
     * Submission count; once it exceeds 1, a failed submit closes the screen instead of allowing
     * another retry.
     */
    private int tentativa = 0;

    public static PesquisaSatisfacaoFragment newInstance(long protocolo, int origem) {
        PesquisaSatisfacaoFragment fragment = new PesquisaSatisfacaoFragment();

        fragment.protocolo = protocolo;
        fragment.origem = origem;
        fragment.setArguments();
        return fragment;
    }

    /**
     * The modal is shown before the thread starts, and each branch inside the thread removes it,
     * directly or through postExecuteTask. Example: with 0 stars a toast asks for the rating, no
     * request is sent and tentativa stays unchanged.
     */
    private void validaForm() {
        hideKeyboard(null);
        activity.showModal("Validando informações");

        nota = (int) estrelasView.getNota();
        final String comentario = comentarioEd.getText().toString();

        new Thread(() -> {
            if (nota <= 0) {
                activity.removeModal();
                showLongToast("Informe a Nota.");
            } else {
                GravarPesquisaSatisfacaoRequest request = new GravarPesquisaSatisfacaoRequest();
                request.Protocolo = protocolo;
                request.Avaliacao = nota;
                request.Comentario = comentario;
                // Counted before queueing, so the first failure leaves tentativa at 1 and the form
                // open, and the second brings it to 2 and triggers voltar.
                tentativa++;
                getTaskService().addTask(new SolicitacaoTask(PesquisaSatisfacaoFragment.this, 221, request));
            }
        }).start();
    }

    /**
     * Sends the user back to the screen that opened the survey, chosen by origem.
     */
    private void voltar() {
        if (origem == 0)
            activity.popFragmentToTag("MINHAS_SOLICITACOES", false);
        else if (origem == 1)
            activity.popFragmentToTag("MINHAS_SOLICITACOES_MAPA", false);
        else
            activity.popFragmentToTag("MAIN", false);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        // protocolo and origem are restored here from the values written by setFragmentArguments.
        if (args != null) {
            protocolo = args.getLong("protocolo");
            origem = args.getInt("origem");
        }
        return args;
    }

    @Override
    public void getLayoutField(View rootView) {
        estrelasView = (EstrelasView) rootView.findViewById(R.id.estrelas);
        comentarioEd = (EditText) rootView.findViewById(R.id.comentario);
        totalTx = (TextView) rootView.findViewById(R.id.total_caracteres);
        btnFinalizar = (Button) rootView.findViewById(R.id.btnFinalizar);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinalizar:
                validaForm();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_pesquisa_satisfacao, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the counter text up to date. Example: 20 typed characters show "120 caracteres",
        // and 150 show "-10 caracteres".
        addTextWatcher(comentarioEd, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String t = s.toString();
                if (t == null)
                    t = "";
                totalTx.setText((MAX_LENGTH_COMENTARIO - t.length()) + " caracteres");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in setLayoutView before the stars are drawn.
        outState.putInt("nota", nota);
        outState.putInt("tentativa", tentativa);
    }

    @Override
    public void postExecuteTask(Object result, int tarefa) {
        // The modal from validaForm is removed first, whatever the outcome.
        if (tarefa == 221) {
            activity.removeModal();
            if (result instanceof GravarPesquisaSatisfacaoResponse) {
                GravarPesquisaSatisfacaoResponse response = (GravarPesquisaSatisfacaoResponse) result;
                // On success the server message is shown and the user leaves at once; the return
                // skips the retry check below.
                if (response.Retorno) {
                    showLongToast(response.Mensagem);
                    voltar();
                    return;
                } else if (Util.temValor(response.Mensagem))
                    showLongToast(response.Mensagem);
                else
                    showLongToast(getString(R.string.pesquisa_satisfacao_erro));
            } else if (result instanceof String) {
                showLongToast((String) result);
            } else
                showLongToast(getString(R.string.pesquisa_satisfacao_erro));

            // After a failure on the first attempt the form stays open for a retry; from the
            // second attempt on the user is sent back.
            if (tentativa > 1)
                voltar();
        }
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        // The keys must match the ones read in getFragmentArgs.
        args.putLong("protocolo", protocolo);
        args.putInt("origem", origem);
    }

    @Override
    public void setLayoutView(View rootView, Bundle savedInstanceState) {
        setTitle(R.string.fragment_pesquisa_satisfacao);

        actionBar.findViewById(R.id.menu_title).setPadding(12, 0, 0, 0);
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
        if (actionBar != null)
            actionBar.findViewById(R.id.menu_voltar).setVisibility(View.GONE);

        // Restores before setNota so that a recreated screen shows the earlier rating and keeps
        // the attempt count.
        if (savedInstanceState != null) {
            nota = savedInstanceState.getInt("nota");
            tentativa = savedInstanceState.getInt("tentativa");
        }
        estrelasView.setNota(nota, true);
    }

    @Override
    public void setViewEvent(View rootView, Bundle savedInstanceState) {
        btnFinalizar.setOnClickListener(this);
    }

}
