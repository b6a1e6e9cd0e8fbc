/*
 * Shows the entries of a transport card statement, one row per entry, with its date, place, amount
 * in reais, and a debit or credit style. setExtrato replaces dados and refreshes the list.
 * getItemCount treats a null dados as empty, so binding only runs once a list is set.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.List;
import java.util.Locale;

public class SaldoCartaoExtratoAdapter extends RecyclerView.Adapter  {

    /**
     * The Brazilian locale makes %.2f use a comma as decimal separator, so 12.5 is shown as "R$
     * 12,50".
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");
    /**
     * Null until setExtrato is called; the list is kept by reference.
     */
    public List<SaldoCartaoTransporteResponse.Lancamentos> dados;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_saldo_cartao_extrato_item, parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SaldoCartaoTransporteResponse.Lancamentos obj = dados.get(position);
        ((TextView)holder.itemView.findViewById(R.id.data_extrato)).setText(DataUtil.getDataVisualizacaoTransporte(obj.data));
        ((TextView)holder.itemView.findViewById(R.id.local_extrato)).setText(obj.local);
        TextView tv_valor_extrato = holder.itemView.findViewById(R.id.valor_extrato);
        tv_valor_extrato.setText("R$ " + String.format(LOCALE_BR, "%.2f", obj.getValor()));

        // Same view as tv_valor_extrato, since both are looked up with the valor_extrato id.
        TextView tv_valor_extrato_color = holder.itemView.findViewById(R.id.valor_extrato);
        TextView tv_text_extrato = holder.itemView.findViewById(R.id.text_extrato);

        // A debit is recognized by a minus sign in the formatted text: -3.5 gives "-3,50" and is a
        // debit, 0 and positive values are credits, and -0.001 formats as "-0,00" and still counts
        // as a debit.
        if (String.format(LOCALE_BR, "%.2f", obj.getValor()).contains("-")) {
            holder.itemView.findViewById(R.id.valor).setBackgroundResource(R.drawable.fragment_saldo_cartao_extrato_item_debito);

            tv_valor_extrato_color.setTextColor(Util.getColor(R.color.sac_red));
            tv_text_extrato.setText(R.string.fragment_saldo_cartao_valor_debitado);

        } else {
            holder.itemView.findViewById(R.id.valor).setBackgroundResource(R.drawable.fragment_saldo_cartao_extrato_item);

            tv_valor_extrato_color.setTextColor(Util.getColor(R.color.sac_secundary));
            tv_text_extrato.setText(R.string.fragment_saldo_cartao_valor_creditado);

        }
    }

    @Override
    public int getItemCount() {

        return dados != null?dados.size() : 0;
    }

    /**
     * Keeps no view references; every bind finds its views again with findViewById on itemView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    public void setExtrato(List<SaldoCartaoTransporteResponse.Lancamentos> extrato) {

        dados = extrato;
        notifyDataSetChanged();
    }
}
