/*
 * Shows notification topics as switches, each labelled with its titulo and set to its ativo state.
 * When the user toggles a switch, a TopicoRequest with the topic's valor and the new state goes to
 * NotificacoesFragment.alterarStatusTopico. The list passed to the constructor is used directly.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.ui.fragment.notificacao.NotificacoesFragment;

import java.util.List;

public class TopicoAdapter extends RecyclerView.Adapter<TopicoAdapter.MyViewHolder> {
    /**
     * Kept by reference from the constructor; its size drives getItemCount.
     */
    private List<TopicoResponse> lista;
    private NotificacoesFragment fragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Switch swtTopico;

        public MyViewHolder(View v) {
            super(v);
            swtTopico = (Switch) v.findViewById(R.id.swtTopico);
        }
    }

    public TopicoAdapter(List<TopicoResponse> lista, NotificacoesFragment fragment) {
        this.lista = lista;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int i) {
        // final so that the listener created below captures this row's topic.
        final TopicoResponse topico = lista.get(i);

        viewHolder.swtTopico.setText(topico.titulo);
        // The old listener of a recycled holder is removed first, so it can't fire with its topic.
        viewHolder.swtTopico.setOnCheckedChangeListener(null);
        // With the listener cleared, this setChecked sends no request; only later changes of the
        // switch call the fragment.
        viewHolder.swtTopico.setChecked(topico.ativo);
        viewHolder.swtTopico.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ativar) {
                TopicoRequest request = new TopicoRequest();
                request.topico = topico.valor;
                request.ativar = ativar;

                fragment.alterarStatusTopico(request);
                // Logs the topic title and its new state under a fixed tag.
                Log.i("NotificacaoFragment", topico.titulo + " : " + ativar);
            }
        });
    }

    @Override
    public TopicoAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_topico_item, viewGroup, false);
        return new TopicoAdapter.MyViewHolder(v);
    }
}
