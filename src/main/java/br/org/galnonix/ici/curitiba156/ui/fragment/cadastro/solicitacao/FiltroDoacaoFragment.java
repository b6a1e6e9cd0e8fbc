/*
 * Shows the donation categories as a horizontal list and sends the user either to the donation
 * form or to the donation points screen. When the subject or the subdivision is missing, loadData
 * queues task 690, and postExecuteTask chains its Boolean result into a lookup of the donation
 * subdivision and, if no items are held yet, task 611, whose List result fills the category
 * adapter. Every failure on that path shows the same toast and returns to main. Fields survive
 * recreation as JSON strings in a HashMap that onSaveInstanceState writes to a file and
 * getFragmentArgs reads back when savedInstanceState is non-null.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CadastroDoacaoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class FiltroDoacaoFragment extends BaseFragment156 {

	private static final String TAG = "FILTRO_DOACAO";
	/**
	 * Every instance writes to and reads from this one file name under "main/".
	 */
	private static final String STATE_FILE = "filtrodoacao.state";

	public static final int MODE_CATEGORIA = 1;
	public static final int MODE_FILTRO = 3;

	private Subdivisao subdivisao;
	private Assunto assunto;
	private DadosImportantesResponse categoria;
	private boolean filtroCategorias;

	private CadastroDoacaoAdapter adapterCategoria;
	private RecyclerView categorias;
	/**
	 * Donation items shown as categories; when null or empty after task 690, task 611 is queued to
	 * fetch them.
	 */
	private List<DadosImportantesResponse> itemDoacao;

	/**
	 * With a non-null subject and subdivision, loadData queues nothing, so the items passed here
	 * are what the list shows.
	 */
	public static FiltroDoacaoFragment newInstance(Assunto assunto, Subdivisao subdivisao, List<DadosImportantesResponse> itemDoacao)
	{
		FiltroDoacaoFragment fragment = new FiltroDoacaoFragment();
		fragment.assunto = assunto;
		fragment.subdivisao = subdivisao;
		fragment.itemDoacao = itemDoacao;
		fragment.categoria = null;
		fragment.setArguments();
		return fragment;
	}

	/**
	 * Leaves every field null, so loadData always starts the task 690 chain.
	 */
	public static FiltroDoacaoFragment newInstance()
	{
		FiltroDoacaoFragment fragment = new FiltroDoacaoFragment();
		fragment.assunto = null;
		fragment.subdivisao = null;
		fragment.categoria = null;
		fragment.itemDoacao = null;
		fragment.setArguments();
		return fragment;
	}

	@Override
	public Bundle getFragmentArgs(Bundle savedInstanceState)
	{
		Bundle args = super.getFragmentArgs(savedInstanceState);
		Gson gson = new Gson();
		if (savedInstanceState != null)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, Object> fragmentState = (HashMap<String, Object>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
			if (fragmentState != null)
			{
				categoria = gson.fromJson((String) fragmentState.get("categoria"), DadosImportantesResponse.class);
				assunto = gson.fromJson((String) fragmentState.get("assunto"), Assunto.class);
				subdivisao = gson.fromJson((String) fragmentState.get("subdivisao"), Subdivisao.class);
				// A TypeToken keeps the element type of the generic list, which List.class alone
				// would lose.
				itemDoacao = gson.fromJson((String) fragmentState.get("itemDoacao"), new TypeToken<List<DadosImportantesResponse>>() {
				}.getType());
				filtroCategorias = (boolean) fragmentState.get("filtroCategorias");
			}
		}
		return args;
	}

	@Override
	protected void getLayoutField(View rootView)
	{
		categorias = (RecyclerView) rootView.findViewById(R.id.categorias);
	}

	@Override
	public String getTAG()
	{
		return TAG;
	}

	@Override
	protected void loadData()
	{
		// Runs the lookup when either of the two is missing, even if items were already supplied.
		if (assunto == null || subdivisao == null)
			getTaskService().addTask(new SolicitacaoTask(this, 690));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSelecionePontos:
				PontosDoacaoFragment pontosDoacaoFragment = PontosDoacaoFragment.newInstance();
				activity.replaceFragment(pontosDoacaoFragment, getTAG());
				break;
			case R.id.btnSelecioneDoacao:
				// All three values are needed to open the donation form; if any is missing, the
				// user is sent back to main.
				if (subdivisao == null || assunto == null || itemDoacao == null)
				{
					showLongToast("A doação não está disponível no momento.");
					activity.popToMain();
				}
				else
				{
					// Passes the subject carried by subdivisao rather than the assunto field;
					// after task 690 both come from the same Subdivisao.
					CadastroDoacaoFragment doacaoFragment = CadastroDoacaoFragment.newInstance(subdivisao.assunto, subdivisao, itemDoacao);
					activity.replaceFragment(doacaoFragment);
				}
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_filtro_doacao, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		// Capacity 5 matches the five entries stored below.
		HashMap<String, Object> fragmentState = new HashMap<String, Object>(5);
		fragmentState.put("categoria", gson.toJson(categoria));
		fragmentState.put("assunto", gson.toJson(assunto));
		fragmentState.put("subdivisao", gson.toJson(subdivisao));
		fragmentState.put("itemDoacao", gson.toJson(itemDoacao));
		fragmentState.put("filtroCategorias", filtroCategorias);
		Util.saveArgumentsToFile("main/", STATE_FILE, fragmentState);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized void postExecuteTask(Object result, int tarefa)
	{
		if (tarefa == 690)
		{
			// Only the type of the result is checked, so a Boolean false also proceeds to the
			// lookup.
			if (result != null && (result instanceof Boolean))
			{
				try
				{
					// Reads the full subdivision whose CodigoServico equals that of
					// Curitiba156.SUBDIVISAO_DOACAO; a null result or any exception ends in the
					// toast and popToMain.
					Subdivisao sub = Subdivisao.getSubdivisaoFullByClause("SUB.CodigoServico = " + Curitiba156.SUBDIVISAO_DOACAO.CodigoServico);
					if (sub != null)
					{
						this.assunto = sub.assunto;
						this.subdivisao = sub;
						// Items already passed in or restored are kept, so task 611 only runs when
						// there is nothing to show.
						if (itemDoacao == null || itemDoacao.size() == 0)
							getTaskService().addTask(new SolicitacaoTask(this, 611, Integer.valueOf(Curitiba156.SUBDIVISAO_DOACAO.CodigoServico)));
					}
					else
					{
						showLongToast("A doação não está disponível no momento.");
						activity.popToMain();
					}
				}
				catch (Exception e)
				{
					showLongToast("A doação não está disponível no momento.");
					activity.popToMain();
				}
			}
			else
			{
				showLongToast("A doação não está disponível no momento.");
				activity.popToMain();
			}
		}
		else if (tarefa == 611)
		{
			if (result != null && result instanceof List)
			{
				itemDoacao = (List<DadosImportantesResponse>) result;
				// An empty list counts as unavailable, the same as an error.
				if (itemDoacao.size() > 0)
				{
					adapterCategoria.setDados(itemDoacao);
				}
				else
				{
					showLongToast("A doação não está disponível no momento.");
					activity.popToMain();
				}
			}
			else if (result != null && result instanceof String)
			{
				showLongToast("A doação não está disponível no momento.");
				activity.popToMain();
			}
			else
			{
				showLongToast("A doação não está disponível no momento.");
				activity.popToMain();
			}
		}
	}

	@Override
	protected void setFragmentArguments(Bundle args)
	{
		Gson gson = new Gson();
		// Only the subject and the subdivision go into the arguments; items, category and flag are
		// kept only in the state file.
		args.putString("assunto", gson.toJson(assunto));
		args.putString("subdivisao", gson.toJson(subdivisao));
	}

	@Override
	protected void setLayoutView(View rootView, Bundle savedInstanceState)
	{
		setTitle("Doação");
		filtroCategorias = true;
		// The restored category, or null on a fresh start, is passed to the adapter in category
		// mode.
		adapterCategoria = new CadastroDoacaoAdapter(CadastroDoacaoAdapter.MODE_CATEGORIA, categoria, true);
		categorias.setHasFixedSize(true);
		categorias.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		categorias.setAdapter(adapterCategoria);
		// Supplied or restored items appear at once; otherwise the list stays empty until task 611
		// returns.
		if (itemDoacao != null && itemDoacao.size() > 0)
		{
			adapterCategoria.setDados(itemDoacao);
		}
	}

	@Override
	protected void setViewEvent(View rootView, Bundle savedInstanceState)
	{
		// Both buttons are handled by this fragment's onClick.
		View v = rootView.findViewById(R.id.btnSelecioneDoacao);
		v.setOnClickListener(this);

		v = rootView.findViewById(R.id.btnSelecionePontos);
		v.setOnClickListener(this);
	}
}
