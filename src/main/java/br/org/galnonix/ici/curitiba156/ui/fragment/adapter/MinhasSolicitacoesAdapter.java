package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Notificacao;
import br.org.galnonix.ici.curitiba156.model.SituacaoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.MinhasSolicitacoesListaFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Métodos utilizados para realizar consultas no BD
 * Classe para exibir as solicitações consultadas
 */
public class MinhasSolicitacoesAdapter extends RecyclerView.Adapter implements TaskHandler
{
	// BD
	private static final String LIST_ORDER_BY = "SOL.Situacao DESC, SOL.DataAberturaOrder DESC ";
	/**
	 * Sorted by street and number first so that requests at the same address are adjacent, which
	 * lets the map group them under one marker.
	 */
	public static final String MAP_ORDER_BY = "END.Logradouro, END.Numero, SOL.Situacao DESC, SOL.DataAberturaOrder DESC ";
	/**
	 * Clause prefix only; getDefaultSQL appends the requester code, so any extra filter must begin
	 * with " AND".
	 */
	public static final String MINHAS_SOLICITACOES_SQL = "SOL.Enabled = 1 AND SOL.Usuario = ";

	protected static final int DEFAULT = 0;
	protected static final int HEADER = 1;
	protected static final int FOOTER = 2;


	private MinhasSolicitacoesAdapterListener listener;

	/**
	 * Interface
	 * onSelectSolicitacao
	 * onCountSituacao
	 * semSolicitacao
	 */
	public interface MinhasSolicitacoesAdapterListener
	{
		/**
		 * Método para selecionar uma solicitação
		 * 
		 * @param s        pedido do munícipe
		 */
		void onSelectSolicitacao(Solicitacao s, boolean binding);

		/**
		 * Método para setar a notificação
		 * 
		 * @param notificacoes  responsável por informar ao munícipe caso exista uma atualização sobre seu pedido 
		 */
		void onCountSituacao(List<Notificacao> notificacoes);

		/**
		 * Método para tratar a ausência de pedidos retornados na consulta
		 */
		void semSolicitacao();
	}


	public List<Solicitacao> dados = null;
	public List<Solicitacao> listaExterna = null;
	public SituacaoSolicitacao filtro;
	public String buscar = "";

	private MinhasSolicitacoesListaFragment fragment;

	public static final int MAP_VIEW = 1;
	public static final int MARKER_VIEW = 2;
	public static final int LIST_VIEW = 0;

	/**
	 * Determina o tipo de visualização
	 * Padrão é LIST_VIEW
	 */
	private int type_view = LIST_VIEW;


	/**
	 * Construtor
	 * Inicializa uma lista
	 * Define o tipo de visualização para a lista
	 * 
	 * @param listener  para interagir com a tela
	 * @param filtro    para realizar a busca dos pedidos no banco de dados
	 * @param buscar    Requisição realizada pelo munícipe
	 * @param fragment  fragment que exibe a lista
	 */
	public MinhasSolicitacoesAdapter(MinhasSolicitacoesAdapterListener listener, SituacaoSolicitacao filtro, String buscar, MinhasSolicitacoesListaFragment fragment) {
		this.listener = listener;
		this.filtro = filtro;
		this.buscar = buscar;
		this.dados = new ArrayList<>();
		this.listaExterna = new ArrayList<>();
		this.fragment = fragment;
	}


	/**
	 * Construtor 
	 * Inicializa uma lista
	 * Define o tipo de visualização para o mapa
	 * 
	 * @param listener  para interagir com a tela
	 */
	public MinhasSolicitacoesAdapter(MinhasSolicitacoesAdapterListener listener)
	{
		type_view = MAP_VIEW;
		this.listener = listener;
		this.filtro = SituacaoSolicitacao.EmAndamento;
		this.dados = new ArrayList<>();
	}


	/**
	 * Construtor
	 * Usa a lista recebida
	 * Define o tipo de visualização para o marcador
	 * 
	 * @param listener  para interagir com a tela 
	 * @param dados     Lista de pedidos
	 */ 
	public MinhasSolicitacoesAdapter(MinhasSolicitacoesAdapterListener listener, List<Solicitacao> dados)
	{
		type_view = MARKER_VIEW;
		this.listener = listener;
		this.filtro = SituacaoSolicitacao.EmAndamento;
		this.dados = dados;
	}


	/**
	 * Método que retorna uma consulta SQL formatada
	 * 
	 * @return String
	 */
	private String getDefaultSQL()
	{
		// Requires Curitiba156.SOLICITANTE to be set before any query, or this throws and
		// doFiltrar falls back to an empty list.
		return MINHAS_SOLICITACOES_SQL + Curitiba156.SOLICITANTE.Codigo;
	}


	/**
	 * Método que ajusta o ícone para um tamanho predeterminado
	 *
	 * @param iconOrigem imagem a ser transformada em icone
	 * @return ImageView Ícone com a origem do chamado
	 */
	public ImageView SetTamanhoOrigemSolicitacao(ImageView iconOrigem){
		iconOrigem.getLayoutParams().width = Util.dpToPx(15);
		iconOrigem.getLayoutParams().height = Util.dpToPx(15);
		return iconOrigem;
	}


	/**
	 * Método que realiza a consulta dos pedidos de acordo com o tipo de visualização escolhida
	 */
	public void doFiltrar() {
		// Only MAP_VIEW queries here; in LIST_VIEW and MARKER_VIEW this method leaves dados
		// unchanged.
		try {
			if(type_view == MAP_VIEW) {
				// Inside this branch type_view is MAP_VIEW, so MAP_ORDER_BY is always the ordering
				// used.
				this.dados = Solicitacao.getSolicitacaoFullListByClause(
						getDefaultSQL()
						+ " AND SOL.Situacao IN (" + SituacaoSolicitacao.EmAndamento.codigo + ", " + SituacaoSolicitacao.FaltaDados.codigo + ", " + SituacaoSolicitacao.Respondido.codigo + ")",
						type_view == LIST_VIEW ? LIST_ORDER_BY : MAP_ORDER_BY);

				if(this.dados == null || this.dados.size() == 0)
					listener.semSolicitacao();
			}
		} catch (Exception e) {
			// Any query failure is swallowed and the adapter shows zero items instead of
			// propagating the error.
			this.dados = new ArrayList<>();
		}
	}


	/**
	 * Método que retorna a quantidade de pedidos da lista ou 0
	 * 
	 * @return int
	 */
	@Override
	public int getItemCount() {
		if(dados != null)
			return dados.size();
		else
			return 0;
	}


	/**
	 * Método para realizar a verificação do item na posição da lista
	 * 
	 * @param position   em que se encontra o pedido na lista
	 * @return int
	 */
	@Override
	public int getItemViewType(int position) {
		// The footer check runs first, so a single-item list reports FOOTER, not HEADER, for
		// position 0. With dados null this throws, unlike getItemCount.
		if (position == dados.size() - 1) {
			return FOOTER;
		} else if (position == 0) {
			return HEADER;
		} else {
			return DEFAULT;
		}
	}


	/**
	 * Método que realiza a definição do layout da lista
	 * 
	 * @param position em que se encontra o pedido na lista
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Views are recycled, so every visibility and text below is set in both branches to avoid
		// leaking state from a previous item.
		final Solicitacao solicitacao = dados.get(position);
		View view = holder.itemView;

		// Aplicar uma pequena margem nos itens para definir melhor o Header e Footer
		if(type_view == LIST_VIEW && position == 0) { ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = Util.dpToPx(10); }
		else if (type_view == LIST_VIEW && position == getItemCount() - 1) { ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = Util.dpToPx(10); }

		// Interação
		if (solicitacao != null && view != null)
		{
			SetTamanhoOrigemSolicitacao((ImageView)view.findViewById(R.id.icon_origem)).setImageResource(solicitacao.getIconOrigem(solicitacao.Origem));
			if (solicitacao.Sigiloso)
			{
				((ImageView) view.findViewById(R.id.icon_sigiloso)).setVisibility(View.VISIBLE);
			}
			else
			{
				((ImageView) view.findViewById(R.id.icon_sigiloso)).setVisibility(View.GONE);
			}

			if (solicitacao.PossuiImagem)
			{
				((ImageView) view.findViewById(R.id.icon_fotoSolicitacao)).setVisibility(View.VISIBLE);
			}
			else
			{
				((ImageView) view.findViewById(R.id.icon_fotoSolicitacao)).setVisibility(View.GONE);
			}

			view.findViewById(R.id.barra).setVisibility(View.VISIBLE);

			// The tag carries the bound request so view-level code can recover it without the
			// position.
			view.setTag(solicitacao);

			// assunto
			((ImageView)view.findViewById(R.id.icone_assunto))
					.setImageResource(solicitacao.Assunto.getIconeSubDivisao(false));

			// Notificação
			view.findViewById(R.id.notificacao).setVisibility(solicitacao.notificacao != null && solicitacao.notificacao.id > 0 ? View.VISIBLE : View.GONE);

			// data
			TextView ds = (TextView) view.findViewById(R.id.data); 
				ds.setText(DataUtil.getData(solicitacao.DataAbertura));

			// protocolo
			ds = (TextView) view.findViewById(R.id.cdSolicitacao);
				ds.setText("" + solicitacao.ProtocoloSolicitacao);

			// assunto
			ds = (TextView) view.findViewById(R.id.dsAssunto);
				ds.setText(solicitacao.Assunto.NomeAssunto);

			// endereço
			if(Util.temValor(solicitacao.Endereco.Logradouro))
			{
				String txtEndereco = solicitacao.Endereco.Logradouro + ", " + solicitacao.Endereco.Numero;
				txtEndereco += Util.temValor(solicitacao.Endereco.Bairro.Nome) ? " - " + solicitacao.Endereco.Bairro.Nome : "";
				ds = (TextView) view.findViewById(R.id.dsEndereco);
				ds.setText(txtEndereco);
			}
			else
			{
				ds = (TextView) view.findViewById(R.id.dsEndereco);
				ds.setText("Não identificado");
			}

			// status
			SituacaoSolicitacao situacao = solicitacao.getSituacao();
			ds = (TextView) view.findViewById(R.id.status_label);
				ds.setText(situacao.descricao);

			// status color
			int color = situacao.getColor();
			// The background must be a GradientDrawable; other drawable types fail the cast.
			GradientDrawable circle = (GradientDrawable) view.findViewById(R.id.status).getBackground().mutate();
			circle.setColor(color);

			// icones
			if(solicitacao.PossuiImagem || solicitacao.Sigiloso)
			{
				// The separator is shown only when at least one of the photo or confidential icons
				// follows it.
				view.findViewById(R.id.separador).setVisibility(View.VISIBLE);
			}
			else
			{
				view.findViewById(R.id.separador).setVisibility(View.GONE);	
			}
			view.findViewById(R.id.icon_foto).setVisibility(solicitacao.PossuiImagem ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.icon_sigilo).setVisibility(solicitacao.Sigiloso ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * Método para publicar o progresso da consulta (não utilizado)
	 */
	@Override
	public void publishProgress(Object o, AbstractTask task)
	{}


	/**
	 * Método para criação da view
	 * 
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_minhas_solicitacoes_item, parent, false);
		return new ViewHolder(view);
	}


	/**
	 * Método para tratar o retorno da consulta externa de solicitações
	 * 
	 * @param objRetorno   retorno da consulta 
	 * @param idTask       id da tarefa
	 */
	@Override
	public void postExecuteTask(Object objRetorno, int idTask)
	{
		switch(idTask)
		{
			// 689 is the task id passed to SolicitacaoTask in doFiltrar; results from other ids
			// are ignored.
			case 689:
				if(objRetorno != null && objRetorno instanceof List<?>)
				{
					this.listaExterna = (List<Solicitacao>)objRetorno;
					// Merging relies on Solicitacao.equals so that external items already loaded
					// locally are not duplicated.
					if(this.dados.size() > 0)
					{
						for(Solicitacao s : this.listaExterna)
						{
							if(this.dados.contains(s) == false)
							{
								this.dados.add(s);
							}
						}
					}
					else
					{
						this.dados.addAll(listaExterna);
					}
					// The empty callback is skipped while a search term is active, so a search
					// with no hits leaves the list empty instead.
					if(this.dados == null || (this.dados.size() == 0 && !Util.temValor(this.buscar)))
						listener.semSolicitacao();

					notifyDataSetChanged();
				}
				break;
		}
	}


	/**
	 * Método que automatiza o processo de filtragem
	 *
	 * @param notificar Atualizar a lista ao final
	 * @param filtro    Definir filtro para caso do munícipe aplicar
	 * @param buscar    texto de busca
	 */
	public void doFiltrar(boolean notificar, SituacaoSolicitacao filtro, String buscar)
	{
		this.filtro = filtro;
		this.buscar = buscar;

		try {
			// MARKER_VIEW keeps the list given to its constructor and never queries, but still
			// gets the notify at the end.
			if(type_view != MARKER_VIEW) {
				String sql = getDefaultSQL();
				if (type_view == MAP_VIEW) {
					sql += " AND SOL.Situacao IN ("
							+ SituacaoSolicitacao.EmAndamento.codigo
							+ ", "
							+ SituacaoSolicitacao.FaltaDados.codigo
							+ ", "
							+ SituacaoSolicitacao.Respondido.codigo + ")";
				} else {
					// In list mode exactly one status is shown, chosen by filtro, which must not
					// be null here.
					sql += " AND SOL.Situacao = " + filtro.codigo;

					if (Util.temValor(buscar)) {
						// Accents are removed because the *Busca columns are matched against an
						// accent-free term.
						String termo = Util.removeAccents(buscar);
						// escapa aspas simples para o literal SQL
						if (termo != null)
							termo = termo.replace("'", "''");
						sql += " AND (SOL.ProtocoloSolicitacao LIKE '%" + termo + "%'";
						sql += " OR SOL.DataBusca LIKE '%" + termo + "%'";
						sql += " OR SOL.NomeAssuntoBusca LIKE '%" + termo + "%'";
						sql += " OR SOL.NomeSubdivisaoBusca LIKE '%" + termo + "%'";
						sql += " OR END.LogradouroBusca LIKE '%" + termo + "%'";
						sql += " OR END.BairroNomeBusca LIKE '%" + termo + "%'";
						sql += " )";
					}
				}

				// Inicializar a lista
				this.dados = Solicitacao.getSolicitacaoFullListByClause(sql, type_view == LIST_VIEW ? LIST_ORDER_BY : MAP_ORDER_BY);
				List<Notificacao> c = Notificacao.countNotificacao();

				// resultado
				if (this.dados.size() == 50 && this.filtro.codigo == 4) {
					this.fragment.mensagem();
				}

				// A purely numeric search under status 4 also queries the external service; its
				// result merges in postExecuteTask under id 689. Needs fragment, so not for the
				// map constructor.
				if (!"".equals(this.buscar) && this.buscar.matches("[0-9]*") && this.filtro.codigo == 4) {
					this.fragment.getTaskService().addTask(
							new SolicitacaoTask(this, 689, Curitiba156.SOLICITANTE.Codigo, this.filtro.codigo, this.buscar));
				}

				// contador
				if (c != null && listener != null) {
					listener.onCountSituacao(c);
				}
				// dados is dereferenced above, so a null result has already thrown and been caught
				// by this point.
				if (this.dados == null || (this.dados.size() == 0 && !Util.temValor(buscar))) {
					listener.semSolicitacao();
				}
			}
		} catch (Exception e) {
			this.dados = new ArrayList<>();
		}

		// filtro
		if(notificar) { notifyDataSetChanged(); }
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
		 * Método que repassa ao listener a solicitação na posição clicada
		 *
		 */
		@Override
		public void onClick(View v) {
			// getLayoutPosition may lag the adapter during a pending layout, so a click right
			// after a data change can map to a different item.
			if(listener != null)
			{
				listener.onSelectSolicitacao(dados.get(getLayoutPosition()), false);
			}
		}
	}
}
