/*
 * Lists address search results that can be Android Address objects or EnderecoModel instances.
 * Both binding and clicking convert an Address into an EnderecoModel on the fly. setEnderecos
 * accepts a list of either kind, and a click passes the chosen address to the listener with manual
 * set to false.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.ArrayList;
import java.util.List;

public class SearchEnderecoSolicitacaoAdapter extends RecyclerView.Adapter {

    /**
     * Despite its type, this list can hold Address elements because setEnderecos casts without
     * checking, so elements are read as Object and tested by type.
     */
    private List<EnderecoModel> dados = new ArrayList<>();
    public SearchEnderecoSolicitacaoListener listener;

    public SearchEnderecoSolicitacaoAdapter(SearchEnderecoSolicitacaoListener listener){
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_fragment_mapa_busca_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EnderecoModel obj =  null;
        Object obj_ = dados.get(position);

        if(obj_ instanceof  Address)
            obj = new EnderecoModel((Address)obj_);
        else if(obj_ instanceof EnderecoModel)
            obj = (EnderecoModel) obj_;

        // For an element of any other type the row keeps whatever text a previous bind left on it.
        if(obj != null)
            ((TextView)holder.itemView.findViewById(R.id.endereco)).setText(obj.toStringFull());
    }

    @Override
    public int getItemCount() {
        return dados != null?dados.size(): 0;
    }

    public void setEnderecos(List<?> enderecos){
        // Null becomes an empty list, so getItemCount and binding never see null; the unchecked
        // cast does not examine the elements.
        dados = enderecos == null?new ArrayList<>():(List<EnderecoModel>)enderecos;
        notifyDataSetChanged();
    }

    public interface SearchEnderecoSolicitacaoListener{

        void onSelectEnderecoSolicitacao(EnderecoModel endereco, boolean manual);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(listener != null) {

                // getLayoutPosition gives the row's position in the current layout, used to index
                // dados.
                Object obj_ = dados.get(getLayoutPosition());
                EnderecoModel endereco = null;

                if (obj_ instanceof Address)
                    endereco = new EnderecoModel((Address) obj_);
                else if (obj_ instanceof EnderecoModel)
                    endereco = (EnderecoModel) obj_;


                // endereco stays null when the element is neither an Address nor an EnderecoModel,
                // and the listener then receives null.
                listener.onSelectEnderecoSolicitacao(endereco, false);

            }

        }

    }

}
