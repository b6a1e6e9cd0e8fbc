/*
 * Shows a list of recon service types as rows and reports which one the user picks.
 * onCreateViewHolder inflates each row, and its ViewHolder wires the row's select button.
 * onBindViewHolder fills the name and description and stores the bound item as the row's tag. The
 * click handler reads that tag back and hands it to the listener given to the constructor. The
 * list is used as given, so it must not be null.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServiceType;

import java.util.List;

public class CadastroSolicitacaoFiltroReconAdapter extends RecyclerView.Adapter {

    private CadastroSolicitacaoFiltroImagemAdapterListener listener;
    private List<ReconServiceType> dados;

    public CadastroSolicitacaoFiltroReconAdapter(CadastroSolicitacaoFiltroImagemAdapterListener listener,
                                                 List<ReconServiceType> dados) {
        this.listener = listener;
        this.dados = dados;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataObj, int i) {

        ReconServiceType servicoRecon = dados.get(i);
        // The tag is the only link between a row and its item, and onClick reads it, so it must be
        // set on every bind, including on recycled rows.
        dataObj.itemView.setTag(servicoRecon);

        // Rows whose subdivision has the same service code as the donation subdivision get a fixed
        // title and a string-resource description instead of the item's own texts.
        if(servicoRecon.subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_DOACAO.CodigoServico) {
            TextView nome = ((TextView)dataObj.itemView.findViewById(R.id.nome));
            nome.setText("DOAÇÃO");

            TextView descricao = ((TextView)dataObj.itemView.findViewById(R.id.descricao));
            descricao.setText(R.string.doacao_desc);
        } else {
            TextView nome = ((TextView)dataObj.itemView.findViewById(R.id.nome));
            nome.setText(servicoRecon.subdivisao.NomeSubdivisao);

            TextView descricao = ((TextView)dataObj.itemView.findViewById(R.id.descricao));
            descricao.setText(servicoRecon.subdivisao.TextoExplicativo);
        }
    }

    @Override
    public int getItemCount() {
        return dados.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_cadastro_solicitacao_filtro_imagem_recon_item, viewGroup, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the select button reacts to taps, not the whole row.
            itemView.findViewById(R.id.selecionar).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener the tap is ignored.
            if (listener != null) {
                ReconServiceType servicoReconServiceType = (ReconServiceType) itemView.getTag();
                listener.onSelectReconService(servicoReconServiceType);
            }
        }
    }

    public interface CadastroSolicitacaoFiltroImagemAdapterListener {
        void onSelectReconService(ReconServiceType tipoSelecionado);
    }
}
