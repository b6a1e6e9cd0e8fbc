/*
 * Lists the user's messages and opens one when its row is tapped. Each start of the fragment
 * queues a UsuarioTask with request code 15, whose result arrives in postExecuteTask: a non-empty
 * list is sorted, bound to the RecyclerView and kept in the field, an empty list shows the
 * empty-state layout, and any other non-null result is shown as a toast. The tap listener,
 * registered in setLayoutView, looks up the tapped row in that same field and replaces this
 * fragment with a MensagemFragment for it.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.mensagem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.MensagemResponse;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.controller.util.RecyclerItemClickListener;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.MensagemAdapter;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MensagensFragment extends BaseFragment {

    private static final String TAG = "MENSAGENS";

    private RecyclerView rlvMensagens;
    private LinearLayout llSemMensagens;
    /**
     * The list the adapter currently shows; the tap handler indexes it by row position, so it must
     * be the same list that was passed to the adapter.
     */
    private List<MensagemResponse> lista;

    public static MensagensFragment newInstance() {
        MensagensFragment fragment = new MensagensFragment();
        fragment.setArguments();

        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /*************************************************
     * CRIACAO
     *************************************************/
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mensagens, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list keeps the rows currently shown until the refetch replaces them, and the
        // messages are refetched each time the fragment starts.
        if (lista == null) {
            lista = new ArrayList<>();
        }

        // Consultar lista de mensagens
        getTaskService().addTask(new UsuarioTask(this, 15));
    }

    /*************************************************
     * EVENTOS LISTENER
     *************************************************/
    @Override
    protected void getLayoutField(View view) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // The views are looked up before abrirMensagemSelecionada, which attaches its listener to
        // rlvMensagens.
        rlvMensagens = (RecyclerView) view.findViewById(R.id.rlvMensagens);
        llSemMensagens = (LinearLayout) view.findViewById(R.id.llSemMensagens);

        setTitle("Mensagens");
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);

        abrirMensagemSelecionada();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    /*************************************************
     * DADOS
     *************************************************/
    @Override
    protected void loadData() {

    }

    @Override
    protected void setFragmentArguments(Bundle outState) {

    }

    /*************************************************
     * METODOS
     *************************************************/
    private void carregarListaDeMensagens(final List<MensagemResponse> lista) {
        // Keeping the list handed to the adapter keeps the field and the displayed rows in step
        // for the tap handler.
        this.lista = lista;
        MensagemAdapter adapter = new MensagemAdapter(lista);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rlvMensagens.setLayoutManager(linearLayoutManager);
        // A new adapter and layout manager are set on every load, replacing the previous ones
        // rather than updating them.
        rlvMensagens.setHasFixedSize(true);
        rlvMensagens.setAdapter(adapter);
    }

    /*************************************************
     * TASK
     *************************************************/
    @Override
    public void postExecuteTask(Object result, int requestTask) {

        // 15 is the request code passed to UsuarioTask in onStart; results with other codes are
        // ignored.
        switch (requestTask) {

            case 15:

                // Any non-null, non-list result, such as an error message, is shown as a toast.
                if (result != null && result instanceof List) {

                    List<MensagemResponse> lista = (List<MensagemResponse>) result;

                    if (!lista.isEmpty()) {
                        llSemMensagens.setVisibility(View.GONE);
                        rlvMensagens.setVisibility(View.VISIBLE);
                        // Sorted in place by MensagemResponse's own ordering before binding, so
                        // row positions match the order of the stored list.
                        Collections.sort(lista);
                        carregarListaDeMensagens(lista);
                    } else {
                        // An empty result only swaps visibility; the adapter and the field keep
                        // the previous rows.
                        llSemMensagens.setVisibility(View.VISIBLE);
                        rlvMensagens.setVisibility(View.GONE);
                    }
                } else if (result != null) {
                    showLongToast(result.toString());
                }
                break;

        }
    }

    /**
     * Only the short tap on a row acts; the other two callbacks do nothing.
     */
    private void abrirMensagemSelecionada() {
        rlvMensagens.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rlvMensagens, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // position indexes the field lista, which holds the sorted list bound in
                // carregarListaDeMensagens; this fragment's tag goes along to replaceFragment.
                MensagemFragment mensagemFragment = MensagemFragment.newInstance(lista.get(position));
                activity.replaceFragment(mensagemFragment, getTAG());
            }
        }));
    }

}
