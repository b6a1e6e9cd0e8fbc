package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para listar pontos ou linhas de ônibus
 */
public class PontoOnibusAdapter extends RecyclerView.Adapter
{
	public static final int MODO_PONTO_ONIBUS = 0;
	public static final int MODO_LINHA_ONIBUS = 1;

	/**
	 * Inflater usado para montar as views
	 */
	private LayoutInflater inflater;

	/**
	 * Lista de pontos ou linhas de ônibus
	 */
	private List<?> dados = null;

	/**
	 * Modo de exibição: MODO_PONTO_ONIBUS ou MODO_LINHA_ONIBUS
	 */
	public int mode;
	
	/**
	 * Listener de seleção
	 */
	private PontoOnibusAdapterListener listener;

	/**
	 * Interface para selecionar Linha e Ponto de ônibus
	 */
	public interface PontoOnibusAdapterListener
	{
		/**
		 * Esse método será utilizado ao selecionar uma linha de ônibus
		 * @param linhaOnibus  linha de ônibus 
		 */
		void onSelectLinhaOnibus(LinhaOnibus linhaOnibus);

		/**
		 * Esse método será utilizado ao selecionar um ponto de ônibus
		 * @param pontoOnibus  ponto de ônibus
		 */
		void onSelectPontoOnibus(PontoOnibus pontoOnibus);
	}


	/**
	 * Construtor
	 *
	 * @param listener listener de seleção
	 * @param modo     modo
	 */
	public PontoOnibusAdapter(PontoOnibusAdapterListener listener, int modo)
	{
		this.mode = modo;
		this.listener = listener;
		this.dados = new ArrayList<>();
	}


	/**
	 * Método para obter a quantidade de itens de uma lista ou 0
	 *
	 * @return objeto dados ou 0
	 */
	@Override
	public int getItemCount()
	{
		if(dados != null)
		{
			return dados.size();
		}
		return 0;
	}


	/**
	 * Método para realizar um uma mudança em um objeto ViewHolder de acordo com o modo de visualização
	 *
	 * @param holder   para interagir com a tela
	 * @param position em que se encontra o objeto
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		View view = holder.itemView;
		// Ponto de ônibus (nome - distância - linhas)
		if(this.mode == MODO_PONTO_ONIBUS)
		{
			// In this mode dados must hold only PontoOnibus, or the cast fails.
			final PontoOnibus ponto = (PontoOnibus)dados.get(position);
			
			// nome
			((TextView)view.findViewById(R.id.nome)).setText(ponto.nome);
			
			// distância
			((TextView)view.findViewById(R.id.distancia)).setText(ponto.distancia + "M");

			// linhas
			ViewGroup lista = (LinearLayout)view.findViewById(R.id.lista_pontos);
			if(lista != null && ponto.linhas != null)
			{
				// Rows for the lines are rebuilt on every bind because this container is recycled
				// with the item view.
				lista.removeAllViews();

				// inflater is assigned in onCreateViewHolder, which always precedes a bind.
				for(int i = 0; i < ponto.linhas.size(); i++)
				{
					LinhaOnibus l = ponto.linhas.get(i);
					// verifica se precisa obter mais informações
					if(Util.temValor(l.nome) == false || Util.temValor(l.categoria) == false)
					{
						String sentido = l.sentido;
						// A line missing name or category is replaced by its full record, keeping
						// the direction, since that varies per stop and the lookup by id does not
						// carry it. The replacement is stored back so the lookup runs only once.
						LinhaOnibus completa = LinhaOnibus.getLinhaById(l.id);
						if(completa != null)
						{
							completa.sentido = sentido;
							ponto.linhas.set(i, completa);
							l = completa;
						}
					}
					
					// se o nome e sentido forem nulos, não montar visual
					if(Util.temValor(l.nome) == false || Util.temValor(l.sentido) == false)
						continue;
					
					// inflar view para adicionar no ViewGroup de pontos
					LinearLayout v = (LinearLayout)inflater.inflate(R.layout.fragment_ponto_onibus_item_ponto_sentido, lista, false);
					
					// dados
					// nome	
					TextView ds = (TextView)v.findViewById(R.id.id_linha);
						ds.setText(l.id + " - " + l.nome);
						ds.setTextColor(l.getCorTexto());		
					ds = (TextView)v.findViewById(R.id.sentido_ponto);
						ds.setText("Sent.: " + l.sentido);
						ds.setTextColor(l.getCorTexto());
						
					// cor
					v.setBackgroundColor(l.getCorLinha());

					lista.addView(v);
				}
			}
		}
		// Linha de Ônibus (nome - codigo - sentido - tarifa)
		else
		{
			LinhaOnibus linha = (LinhaOnibus)dados.get(position);
			// verifica se precisa obter mais informações
			if(Util.temValor(linha.nome) == false || Util.temValor(linha.categoria) == false )
			{
				String sentido = linha.sentido;
				LinhaOnibus completa = LinhaOnibus.getLinhaById(linha.id);
				if(completa != null) 
				{
					completa.sentido = sentido;
					((List<LinhaOnibus>)dados).set(position, completa);
					linha = completa;
				}
			}
			
			// se o nome e sentido forem nulos, não montar visual
			if(Util.temValor(linha.nome) == false || Util.temValor(linha.categoria) == false)
				return;
			
			// linha
			TextView ds = (TextView)view.findViewById(R.id.linha);
				ds.setText(linha.id + " - " + linha.nome);
				ds.setBackgroundColor(linha.getCorLinha());
				ds.setTextColor(linha.getCorTexto());
				
			// sentido
			ds = (TextView)view.findViewById(R.id.sentido);
				ds.setText(linha.sentido);

			// tarifa
			ds = (TextView)view.findViewById(R.id.tarifa);
				// somenteCartao must be non-null; any value other than "N" is shown as card-only.
				ds.setText("R$ " + linha.tarifa + " - " + (linha.somenteCartao.equals("N") ? "Dinheiro ou Cartão Transporte" : "Somente Cartão Transporte"));
		}
	}


	/**
	 * Método para atualizar a lista
	 *
	 * @param dados Lista para atualizar
	 */
	public void setDados(List<?> dados)
	{
		// A null argument is ignored, keeping the current list without notifying.
		if(dados == null)
			return;
		this.dados = dados;
		notifyDataSetChanged();
	}


	/**
	 * Método para inicializar o modo de layout
	 *
	 * @param parent   grupo
	 * @param viewType viewType
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		// Kept in a field so onBindViewHolder can inflate the per-line rows with the same context.
		inflater = LayoutInflater.from(parent.getContext());
		if(mode == MODO_PONTO_ONIBUS)
		{
			View view = inflater.inflate(R.layout.fragment_ponto_onibus_item, parent, false);
			return new ViewHolder(view);
		}
		else
		{
			View view = inflater.inflate(R.layout.fragment_ponto_onibus_linha_item, parent, false);
			return new ViewHolder(view);
		}
	}


	/**
	 * Classe criada para realizar a view do modelo de Layout
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
		}


		/**
		 * Método que repassa ao listener o ponto ou a linha na posição clicada
		 *
		 */
		@Override
		public void onClick(View v) {
			if(listener != null)
			{
				if(mode == MODO_PONTO_ONIBUS)
				{
					listener.onSelectPontoOnibus((PontoOnibus) dados.get(getLayoutPosition()));
				}
				else
				{
					listener.onSelectLinhaOnibus((LinhaOnibus) dados.get(getLayoutPosition()));
				}
			}
		}
	}
}
