/*
 * Shows the follow-up history of a request, or, when the action code is 4, a single card with its
 * cancellation details. The action code is fixed at construction and picks both the row count and
 * the layout inflated in onCreateViewHolder. onBindViewHolder fills that layout from the same
 * request object. setData swaps the request and refreshes all rows, but the mode does not change
 * after construction.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.Complementacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class ComplementarSolicitacaoAdapter extends RecyclerView.Adapter {

    private Solicitacao solicitacao;
    /**
     * Mode switch: 4 selects the cancellation view, and any other value shows the list of
     * complements.
     */
    private int acao;

    public ComplementarSolicitacaoAdapter(Solicitacao solicitacao, int acao) {
        this.acao = acao;
        this.solicitacao = solicitacao;
    }

    @Override
    public int getItemCount() {
        // In cancellation mode there is exactly one row, whatever the request's complements are.
        if(acao == 4) {
            return 1;
        } else {
            // A null complement list yields zero rows, so onBindViewHolder is not asked to read
            // it.
            return solicitacao.Complementacoes == null ? 0 : solicitacao.Complementacoes.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataObj, int i) {

        String date;

        // The cancellation card reads the request, not a complement, so the position is ignored
        // here. Each field falls back to an empty string when Util.temValor rejects it, which also
        // clears text left by a recycled view.
        if(acao == 4) {
            date = DataUtil.getDataVisualizacao(solicitacao.DataCancelamento);

            ((TextView)dataObj.itemView.findViewById(R.id.titulo)).setText(
                    Util.temValor(solicitacao.OrgaoResponsavel) ? solicitacao.OrgaoResponsavel : ""
            );

            ((TextView)dataObj.itemView.findViewById(R.id.texto)).setText(
                    Util.temValor(solicitacao.MotivoCancelamento) ?
                            solicitacao.MotivoCancelamento : ""
            );

            ((TextView)dataObj.itemView.findViewById(R.id.data)).setText(
                    Util.temValor(date) ? date : ""
            );
        } else {

            // Each position maps to the complement at the same index in the request's list.
            Complementacao complementacao = solicitacao.Complementacoes.get(i);

            // The question block is shown only when a question date exists, and is hidden
            // otherwise.
            if (complementacao.DataQuestionamento != null) {

                // Visibility is set in both branches so a recycled row does not keep a block from
                // another complement.
                dataObj.itemView.findViewById(R.id.central).setVisibility(View.VISIBLE);
                // The date is formatted for display before being checked, and an empty result is
                // shown as blank.
                date = DataUtil.getDataVisualizacao(complementacao.DataQuestionamento);

                ((TextView) dataObj.itemView.findViewById(R.id.questionamento)).setText(
                        Util.temValor(complementacao.Questionamento) ? complementacao.Questionamento : ""
                );

                ((TextView) dataObj.itemView.findViewById(R.id.dataQuestionamento)).setText(
                        Util.temValor(date) ? date : ""
                );
            } else {
                dataObj.itemView.findViewById(R.id.central).setVisibility(View.GONE);
            }

            // The answer block appears only when an answer date exists, shown with the
            // requester's initials, and is hidden otherwise.
            if (complementacao.DataResposta != null) {
                dataObj.itemView.findViewById(R.id.solicitante).setVisibility(View.VISIBLE);
                date = DataUtil.getDataVisualizacao(complementacao.DataResposta);

                ((TextView) dataObj.itemView.findViewById(R.id.iniciais)).setText(Curitiba156.SOLICITANTE.getNameInitials());

                ((TextView) dataObj.itemView.findViewById(R.id.resposta)).setText(
                        Util.temValor(complementacao.Resposta) ? complementacao.Resposta : ""
                );

                ((TextView) dataObj.itemView.findViewById(R.id.dataResposta)).setText(
                        Util.temValor(date) ? date : ""
                );
            } else {
                dataObj.itemView.findViewById(R.id.solicitante).setVisibility(View.GONE);
            }
        }
    }

    public void setData(Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
        // Rebinds every row, since any complement may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view;

        // Must match the mode used in getItemCount and onBindViewHolder, because binding in each
        // mode looks up ids from the layout chosen here.
        if(acao == 4) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_complementar_solicitacao_adapter_item_central,
                            viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_complementar_solicitacao_adapter_item,
                            viewGroup, false);
        }

        return new ComplementarSolicitacaoAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }
}
