/*
 * Shows image recognition results (Recon) as rows, each with its matched service's icon, name and
 * probability as a percentage. Each row also holds a nested list of that service's entries, driven
 * by CadastroSolicitacaoFiltroReconAdapter. The constructor removes low-probability results from
 * the list it is given, changing that list in place. A row's nested list opens when its service
 * name matches selected, or when it is the only row; a tap toggles selected and redraws all rows.
 * The listener is handed to every nested adapter.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.firebase.Recon;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.List;
import java.util.Locale;

public class CadastroSolicitacaoFiltroImagemAdapter extends RecyclerView.Adapter {

    private List<Recon> dados;
    /**
     * The service whose nested list is open; null leaves every list closed unless there is only
     * one row.
     */
    private ReconServices selected;

    private CadastroSolicitacaoFiltroReconAdapter.CadastroSolicitacaoFiltroImagemAdapterListener listener;

    /**
     * Construído para valores em PT_BR
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    public CadastroSolicitacaoFiltroImagemAdapter(CadastroSolicitacaoFiltroReconAdapter.CadastroSolicitacaoFiltroImagemAdapterListener listener, List<Recon> recons) {

        this.listener = listener;
        this.dados = recons;
        this.selected = null;

        // Walks backwards so removals do not shift entries that are still unvisited; it stops at
        // index 1, so the first entry is always kept. Example: probabilities 0.9, 0.05, 0.3, 0.01
        // leave 0.9 and 0.3.
        if (recons != null) {
            for (int i = recons.size() - 1; i > 0; i--) {
                Recon recon = recons.get(i);
                if (recon.probability < 0.07) {
                    recons.remove(i);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cadastro_solicitacao_filtro_imagem_item, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Recon recon = dados.get(position);
        holder.itemView.setTag(recon);

        final RecyclerView servicos = holder.itemView.findViewById(R.id.servicos);
        boolean abrirLista = true;
        // The result is looked up in Curitiba156.RECON_SERVCICES; without a match the row shows an
        // empty name, "0,00%" and no nested list.
        ReconServices reconService = recon.getReconService(Curitiba156.RECON_SERVCICES);
        if (reconService != null) {

            // With a single row, that row's service becomes selected and its list stays open.
            if (dados.size() == 1) {
                selected = recon.getReconService(Curitiba156.RECON_SERVCICES);
                abrirLista = true;
            } else {
                abrirLista = (selected != null && selected.nome.equalsIgnoreCase(reconService.nome));
            }
            // Each bind builds a new nested adapter and layout manager, using Constants.activity
            // as the context.
            CadastroSolicitacaoFiltroReconAdapter adapter = new CadastroSolicitacaoFiltroReconAdapter(listener, reconService.servicos);
            servicos.setVisibility(abrirLista ? View.VISIBLE : View.GONE);
            servicos.setLayoutManager(new LinearLayoutManager(Constants.activity));
            servicos.setHasFixedSize(true);
            servicos.setAdapter(adapter);

            // Overwrites the name on the shared assunto object, so the change persists beyond this
            // row.
            if (reconService.doacao) {
                reconService.assunto.NomeAssunto = "Doacao";
            }

            ImageView iconeView = holder.itemView.findViewById(R.id.icone);
            iconeView.setImageResource(reconService.assunto.getIconeAssunto(false));
            TextView nome = holder.itemView.findViewById(R.id.descricao);
            nome.setText(reconService.descricao.toUpperCase());
            TextView percentual = holder.itemView.findViewById(R.id.percentual);
            // The pt-BR locale uses a comma as the decimal separator. Example: 0.1234 becomes
            // "12,34", shown as "12,34%".
            String percentualValor = String.format(LOCALE_BR, "%.2f", recon.probability * 100f);
            percentual.setText(percentualValor + "%");
        } else {
            servicos.setVisibility(View.GONE);

            TextView nome = holder.itemView.findViewById(R.id.descricao);
            nome.setText("");
            TextView percentual = holder.itemView.findViewById(R.id.percentual);
            percentual.setText("0,00%");
        }


    }

    @Override
    public int getItemCount() {
        return (dados != null ? dados.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Compares selected.nome with the tapped recon's name: equal clears the selection and
            // closes the list, otherwise this recon's service becomes selected. The full redraw
            // then recomputes which list is open.
            Recon recon = (Recon) view.getTag();
            if (selected != null && selected.nome.equalsIgnoreCase(recon.name)) {
                selected = null;
            } else {
                selected = recon.getReconService(Curitiba156.RECON_SERVCICES);
            }
            notifyDataSetChanged();
        }

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }


    }
}
