/*
 * Shows a list of topics in a RecyclerView: onStart queues a UsuarioTask of type 16 through the
 * task service, and postExecuteTask receives its result, binding a List to a new TopicoAdapter or
 * showing any other non-null result as a toast. alterarStatusTopico queues a type 17 task for one
 * topic; a Boolean result from it is silent and any other non-null result becomes a toast.
 * rlvNotificacoes is assigned in setLayoutView, so a type 16 result must arrive after the layout
 * has been set up for the list to be bound.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.notificacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.TopicoAdapter;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificacoesFragment extends BaseFragment {

    private static final String TAG = "NOTIFICACOES";

    public static final String PROTOCOLO = "protocolo";

    private RecyclerView rlvNotificacoes;

    /**
     * Holds the last topic list handed to the adapter; onStart replaces it with a new empty list
     * before deciding whether to load.
     */
    private List<TopicoResponse> lista;
    private TopicoRequest topico;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_notificacoes, container, false);
    }

    @Override
    protected void getLayoutField(View layoutView) {
    }

    @Override
    protected void setLayoutView(View layoutView, Bundle savedInstanceState) {
        rlvNotificacoes = (RecyclerView) layoutView.findViewById(R.id.rlvNotificacoes);

        setTitle("Notificações");
        // extra_bar is looked up on the actionBar view held by the base class, not on this
        // fragment's own layout.
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    protected void setViewEvent(View layoutView, Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is reassigned to a new empty ArrayList right before the isEmpty test, so the
        // test is always true and the type 16 task is queued on every start, including a return to
        // this screen.
        if ((lista = new ArrayList<>()).isEmpty()) {
            getTaskService().addTask(new UsuarioTask(this, 16));
        }
    }

    private void carregarListaDeTopicos(List<TopicoResponse> topicoResponses) {
        lista = topicoResponses;

        // A new adapter and layout manager are built on each load and replace whatever the
        // RecyclerView showed before; the adapter also receives this fragment.
        TopicoAdapter topicoAdapter = new TopicoAdapter(topicoResponses, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rlvNotificacoes.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size.
        rlvNotificacoes.setHasFixedSize(true);
        rlvNotificacoes.setAdapter(topicoAdapter);
    }

    @Override
    public void postExecuteTask(Object result, int tipo) {
        // tipo is the number given to UsuarioTask when the task was queued: 16 comes from onStart
        // and 17 from alterarStatusTopico.
        switch (tipo) {
            // lista de tópicos
            case 16:
                // Any other non-null result is shown as a toast through toString(); a null result
                // shows nothing.
                if (result != null && result instanceof List)
                    carregarListaDeTopicos((List) result);
                else if (result != null)
                    showLongToast(result.toString());

                break;
            // alteração de status do tópico; um resultado Boolean não exibe mensagem
            case 17:
                // A Boolean or null result shows nothing; any other result is shown as a
                // toast through toString().
                if (result != null && !(result instanceof Boolean))
                    showLongToast(result.toString());

                break;
        }
    }


    public void alterarStatusTopico(TopicoRequest topicoRequest) {
        // topico keeps a copy made with the copy constructor, while the task is given the caller's
        // own object.
        this.topico = new TopicoRequest(topicoRequest);
        getTaskService().addTask(new UsuarioTask(this, 17, topicoRequest));
    }

    // <editor-fold desc="Criação da instancia">
    public static NotificacoesFragment newInstance() {
        NotificacoesFragment fragment = new NotificacoesFragment();
        fragment.setArguments();
        return fragment;
    }
}
// </editor-fold>
