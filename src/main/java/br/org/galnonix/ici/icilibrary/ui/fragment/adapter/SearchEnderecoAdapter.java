/*
 * Feeds a RecyclerView of address suggestions. setEnderecos swaps in a new list and refreshes the
 * view, each row inflates the search-item layout and shows the entry's full text, and a tap on a
 * row hands that entry to the SearchEnderecoListener. Entries may be android.location.Address or
 * EnderecoModel objects, and both binding and clicks wrap an Address in a new EnderecoModel before
 * use.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment.adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.ArrayList;
import java.util.List;

public class SearchEnderecoAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced, not copied, by setEnderecos; a null argument there becomes a
     * fresh empty list.
     */
    private List<EnderecoModel> dados = new ArrayList<>();
    /**
     * Public so the owner can swap the callback after construction; onClick reads it at tap time,
     * so a new listener applies to later taps.
     */
    public SearchEnderecoListener listener;

    public SearchEnderecoAdapter(SearchEnderecoListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dados != null ? dados.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = dados.get(position);
        EnderecoModel endereco = null;

        // An Address is wrapped in a new EnderecoModel on every bind; an entry of any other type
        // leaves the row's text unchanged.
        if (item instanceof Address) endereco = new EnderecoModel((Address) item);
        else if (item instanceof EnderecoModel) endereco = (EnderecoModel) item;

        if (endereco != null) {
            ((TextView) holder.itemView.findViewById(R.id.endereco)).setText(endereco.toStringFull());
        }
    }

    public void setEnderecos(List<?> dados) {
        this.dados = dados == null ? new ArrayList<>() : (List<EnderecoModel>) dados;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {

        View v = LayoutInflater.from(group.getContext()).inflate(R.layout.template_fragment_mapa_busca_item, group, false);

        return new ViewHolder(v);
    }

    public interface SearchEnderecoListener {
        void onSelectEndereco(EnderecoModel endereco);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener == null) return;

            // getLayoutPosition picks the entry under the tapped row from whatever list is current
            // at tap time.
            Object endereco = dados.get(getLayoutPosition());
            EnderecoModel endereco_conv = null;

            if (endereco instanceof Address) endereco_conv = new EnderecoModel((Address) endereco);
            else if (endereco instanceof EnderecoModel) endereco_conv = (EnderecoModel)endereco;

            listener.onSelectEndereco(endereco_conv);
        }
    }
}
