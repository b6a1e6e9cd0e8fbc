/*
 * Home screen for a signed-in requester: it shows the requester's name and initials, two counters
 * of open and resolved requests, and buttons that replace the current fragment with other screens
 * or open a browser. On layout it first checks MainActivity flags that may redirect straight to
 * the request form, the request list or settings. Otherwise it may refresh the user, and it then
 * registers the Firebase token. Server calls are queued on the task service, and their replies
 * come back to postExecuteTask keyed by task code, where the totals, the subject lookup and the
 * topic list are handled. The loaded flag and the static MainActivity.totaisSolicitacao together
 * decide whether loadData reuses the totals or asks for them again.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.SituacaoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.TipoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.TotalSolicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragmentWebViewApp;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFiltroFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.CartaoTransporteFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.EquipamentosUrbanoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.LinhaOnibusFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.PontoOnibusProximoFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentMenu;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment156 {

	public static final String TAG = "MAIN";
	
	/**
	 * Set from goToSolicitacao() in setLayoutView; when true, loadData skips fetching totals
	 * because the fragment has already been replaced.
	 */
	private boolean goToSolicitacao = false;
	private boolean goToConfiguracao = false;
	
	/**
	 * Sums computed by setTotais; onClick reads them so the open and completed counters only
	 * navigate when their count is above zero.
	 */
	private long totalAberta;
	private long totalResolvida;
	
	private TextView solicitacaoAberta;
	private TextView solicitacaoResolvida;
	
	/**
	 * Set true only by a list reply to task 618. It is cleared by every click, by both redirect
	 * checks and on fresh creation, and is saved across state restore so loadData can reuse
	 * MainActivity.totaisSolicitacao instead of asking again.
	 */
	private boolean loaded = false;
	
	/**
	 * Queues one UsuarioTask with code 17 per topic in the reply, each with ativar = true; a null
	 * or empty list queues nothing.
	 */
	private void cadastrarTopicos(List<TopicoResponse> response) {
		if(response != null && !response.isEmpty()) {
			for(TopicoResponse res: response) {
				TopicoRequest item = new TopicoRequest();
				item.topico = res.valor;
				item.ativar = true;

				getTaskService().addTask(new UsuarioTask(this, 17, item, false));
			}
		}
	}

    /**
     * Replaces this screen with MaisFragment when MainActivity asks for settings to be opened, and
     * returns whether it did; loaded is reset either way.
     */
    private boolean goToConfiguracao() {
    	boolean result = false;
		loaded = false;
		if (((MainActivity)activity).getAbrirConfiguracao()) {
			MaisFragment fragment = MaisFragment.newInstance();
			activity.replaceFragment(fragment, TAG);
			result = true;
		} 
		return result;
	}
	
	/**
	 * Chooses between two redirects. The new-request form wins when MainActivity asks for it;
	 * otherwise the in-progress list opens when the activity holds a request with a protocol above
	 * zero. Returns false, leaving this screen in place, when neither holds.
	 */
	private boolean goToSolicitacao() {
		boolean result = false;
		loaded = false;
		MainActivity a = (MainActivity)activity;
		Solicitacao solicitacao = a.getSolicitacao();
		if (a.getAbrirSolicitacao()) {
			Util.setPath(null, 2, true);
			CadastroSolicitacaoFiltroFragment fragment = CadastroSolicitacaoFiltroFragment.newInstance(TipoSolicitacao.SOLICITACAO);
			activity.replaceFragment(fragment, TAG);
			result = true;
		} else if(solicitacao != null && solicitacao.ProtocoloSolicitacao > 0) {
			((MainActivity)activity).setSolicitacao(solicitacao);
			
			MinhasSolicitacoesListaFragment fragment = MinhasSolicitacoesListaFragment.newInstance(SituacaoSolicitacao.EmAndamento);
			activity.replaceFragment(fragment, TAG);
			result = true;
		}
		return result;
	}

	public static MainFragment newInstance() {
    	MainFragment fragment = new MainFragment();
    	fragment.loaded = false;
		fragment.setArguments();
        return fragment;
    }

	/**
	 * Asks Firebase for the current token asynchronously; on success the token is sent with
	 * UsuarioTask code 14, and a failed request sends nothing. While notifications are not yet on,
	 * it also stores RECEBER_NOTIFICACOES = true and sets the static flag, so later calls skip
	 * this block. It then queues task 16, whose topic list reply is handled in postExecuteTask.
	 */
	private void sendTokenFirebase() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						String token = task.getResult();
						// The log records only that a token arrived, not its value.
						Log.i("Token FIREBASE", "Token recebido");

						getTaskService().addTask(new UsuarioTask(this, 14, token));
					}
				});

		if(!Constants.recebeNotificacao) {
			Constants.activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE).edit()
					.putBoolean("RECEBER_NOTIFICACOES", true).apply();
			Constants.recebeNotificacao = true;
			getTaskService().addTask(new UsuarioTask(this, 16, false));
		}
	}

	/**
	 * Rebuilds both sums from zero and writes them into the two counters. For example, totals of 3
	 * in progress, 1 missing data, 2 answered, 5 completed and 4 in another situation give 6 open
	 * and 5 resolved, and the 4 is ignored. A null list shows 0 and 0, and any exception leaves
	 * the labels as they were.
	 */
	private void setTotais() {
		try {

			totalAberta = 0;
			totalResolvida = 0;

			if(MainActivity.totaisSolicitacao != null) {
				for(TotalSolicitacao tot: MainActivity.totaisSolicitacao) {
					if( tot.CodigoSituacao == SituacaoSolicitacao.EmAndamento.codigo
					 || tot.CodigoSituacao == SituacaoSolicitacao.FaltaDados.codigo
					 || tot.CodigoSituacao == SituacaoSolicitacao.Respondido.codigo) {
						totalAberta += tot.Total;
					} else if(tot.CodigoSituacao == SituacaoSolicitacao.Concluido.codigo) {
						totalResolvida += tot.Total;
					}
				}
			}

			solicitacaoAberta.setText(totalAberta + "");
			solicitacaoResolvida.setText(totalResolvida + "" );

		} catch(Exception ignored) {}
	}

	@Override
	public Bundle getFragmentArgs(Bundle arguments) {

    	// Reads back the two values written by onSaveInstanceState, so the keys must match those
    	// used there.
    	if(arguments != null) {
    		loaded = arguments.getBoolean("loaded");
			REFRESH_USER = arguments.getBoolean("REFRESH_USER");
		}
			
		return super.getFragmentArgs(arguments);
	}

	@Override
	public void getLayoutField(View view) {
		solicitacaoResolvida = (TextView)view.findViewById(R.id.solicitacao_resolvida);
		solicitacaoAberta = (TextView)view.findViewById(R.id.solicitacao_aberta);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Static, so the flag is shared by every instance; setLayoutView clears it after one refresh,
	 * and it is carried through saved state.
	 */
	public static boolean REFRESH_USER;

	/**
	 * Does nothing without a signed-in requester. Task 688 is queued whenever
	 * Curitiba156.ATUALIZAR_SISTEMA is set. Unless a redirect already replaced this screen, totals
	 * are shown from cache when loaded and a cached list both exist; otherwise task 618 requests
	 * them with the requester's code.
	 */
	@Override
	protected void loadData() {
		if(Curitiba156.SOLICITANTE != null) {
			if(Curitiba156.ATUALIZAR_SISTEMA)
				getTaskService().addTask(new SolicitacaoTask(this, 688));

			if(!goToSolicitacao) {
				if(loaded && MainActivity.totaisSolicitacao != null)
					setTotais();
				else
					getTaskService().addTask(new SolicitacaoTask(this, 618, Curitiba156.SOLICITANTE.Codigo));
			}
		}
	}

	/**
	 * Subject code searched for by the violencia button; with PREFIX_DOT the clause becomes
	 * "ASS.CodigoAssunto = 441".
	 */
	public static final int MAUS_TRATOS_CONTRA_CRIANCA_E_ADOLECENTE = 441;
	public static final String PREFIX_DOT = "ASS.";

	/**
	 * Cached after the first successful task 690 reply, so later clicks open the form without
	 * another server call.
	 */
	private Assunto assunto;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		Intent intent;
		
		// Cleared so that returning to this screen fetches the totals again instead of showing
		// stale counts.
		loaded = false;
		
		switch (view.getId()) {
			case R.id.foto:
			case R.id.perfil: {
				BaseFragmentWebViewApp fragment = BaseFragmentWebViewApp.newInstance("https://auth.city.example/auto?param=informacoes-pessoais&mobile=1", true);
				activity.replaceFragment(fragment, TAG);
				break;
			}
				
			case R.id.settings: {
				MaisFragment fragment = MaisFragment.newInstance();
				activity.replaceFragment(fragment, TAG);
				break;
			}
				
			case R.id.solicitacao: {
				Util.setPath(null, 2, true);
				CadastroSolicitacaoFiltroFragment fragment = CadastroSolicitacaoFiltroFragment.newInstance(TipoSolicitacao.SOLICITACAO);
				activity.replaceFragment(fragment, TAG);
				break;
			}
				
			case R.id.solicitacoes:
				MinhasSolicitacoesListaFragment fragment2 = MinhasSolicitacoesListaFragment.newInstance(SituacaoSolicitacao.EmAndamento);
				activity.replaceFragment(fragment2, TAG);
				break;
				
			case R.id.solicitacoesAbertas:
				if(totalAberta > 0){
					MinhasSolicitacoesListaFragment fragment0 = MinhasSolicitacoesListaFragment.newInstance(SituacaoSolicitacao.EmAndamento);
					activity.replaceFragment(fragment0, TAG);
				}
				break;
				
			case R.id.solicitacoesConcluidas:
				if(totalResolvida > 0){
					MinhasSolicitacoesListaFragment fragment1 = MinhasSolicitacoesListaFragment.newInstance(SituacaoSolicitacao.Concluido);
					activity.replaceFragment(fragment1, TAG);
				}
				break;
				
			// The first click queues task 690, and postExecuteTask opens the form once the subject
			// is found.
			case R.id.violencia:
				if(assunto == null) {
					getTaskService().addTask(new SolicitacaoTask(this, 690));
				} else {
					CadastroSolicitacaoFiltroFragment fragment = CadastroSolicitacaoFiltroFragment.newInstance(TipoSolicitacao.SOLICITACAO, assunto);
					activity.replaceFragment(fragment, TAG);
				}
				break;

			case R.id.equipamentos_urbanos: {
				EquipamentosUrbanoFragment fragment = EquipamentosUrbanoFragment.newInstance();
				activity.replaceFragment(fragment, TAG);
				break;
			}

			case R.id.iptu:
				Uri uri = Uri.parse("https://www.city.example/servicos/iptu-2023/869");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;

			// The menu lists three screens by class name; unlike the other cases, it is added
			// without this fragment's tag.
			case R.id.rota:
				BaseFragmentMenu fragmentMenu = BaseFragmentMenu.newInstance(new String[]{
						LinhaOnibusFragment.class.getName(),
						PontoOnibusProximoFragment.class.getName(),
						CartaoTransporteFragment.class.getName()
				});
				activity.replaceFragment(fragmentMenu);
				break;

			case R.id.telefone: {
				TelefonesFragment fragment = TelefonesFragment.newInstance();
				activity.replaceFragment(fragment, TAG);
				break;
			}

			// Any other view id falls through to the base class handling.
			default:
				super.onClick(view);
				break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same keys that getFragmentArgs reads back.
		outState.putBoolean("loaded", loaded);
		outState.putBoolean("REFRESH_USER", REFRESH_USER);
	}

	@Override
	public void postExecuteTask(Object response, int task) {

		switch (task) {
			// A list reply replaces the shared totals and marks them loaded. Anything else stores
			// an empty list, so the counters show 0 and 0 and the next loadData asks again.
			case 618:
				if(response != null && response instanceof List<?>) {
					loaded = true;
					MainActivity.totaisSolicitacao = (List<TotalSolicitacao>)response;
				} else
					MainActivity.totaisSolicitacao = new ArrayList<>();
				setTotais();
				break;

			// Only a Boolean reply starts the local subject lookup. A missing subject, a failed
			// lookup or any other reply shows the same unavailable message and returns to the main
			// screen.
			case 690:
				if (response != null && response instanceof Boolean) {
					try {
						Assunto assuntoViolencia = Assunto.getAssuntoByClause(PREFIX_DOT + "CodigoAssunto = " + MAUS_TRATOS_CONTRA_CRIANCA_E_ADOLECENTE);
						if(assuntoViolencia != null) {
							assunto = assuntoViolencia;
							CadastroSolicitacaoFiltroFragment fragment = CadastroSolicitacaoFiltroFragment.newInstance(TipoSolicitacao.SOLICITACAO, assuntoViolencia);
							activity.replaceFragment(fragment, TAG);
						} else {
							showLongToast("O pedido não está disponível no momento.");
							activity.popToMain();
						}
					}catch(Exception e) {
						showLongToast("O pedido não está disponível no momento.");
						activity.popToMain();
					}
				} else {
					showLongToast("O pedido não está disponível no momento.");
					activity.popToMain();
				}
			break;

			// Reply to the task 16 queued by sendTokenFirebase; a list of topics is registered one
			// by one through cadastrarTopicos.
			case 16:
				if(response != null && response instanceof List<?>) {
					cadastrarTopicos((List<TopicoResponse>) response);
				} else if (response != null) {
					// A non-null, non-list reply is shown as a toast; a null reply shows nothing.
					showLongToast(response.toString());
				}
				break;
		}
	}

	@Override
	public void setFragmentArguments(Bundle arguments) {
	}

	@Override
	public void setLayoutView(View view, Bundle savedInstanceState) {

		try {
			// GPS is stopped each time this screen is laid out.
			activity.getGpsUtil().stopGPS();

			Util.setPath(null, 2, true);
			
			// Both redirect checks run in this order. Name, initials and the user refresh are
			// skipped if either one replaced the screen.
			goToSolicitacao = goToSolicitacao();
			goToConfiguracao = goToConfiguracao();

			if(!goToSolicitacao && !goToConfiguracao) {

				// Requires Curitiba156.SOLICITANTE to be set; if it is null, the exception is
				// swallowed by the catch below.
				String nome = Curitiba156.SOLICITANTE.getFirstName();
				String iniciais = Curitiba156.SOLICITANTE.getNameInitials();
				((TextView) view.findViewById(R.id.nome)).setText(nome);
				((TextView) view.findViewById(R.id.iniciais)).setText(iniciais);

				// The flag is cleared before task 11 is queued, so the refresh happens once; the
				// session token defaults to an empty string when none is stored.
				if (REFRESH_USER) {
					REFRESH_USER = false;

					String token = activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE).getString("SESSAO_ECIDADAO", "");
					getTaskService().addTask(new UsuarioTask(new TaskHandler() {
						// When task 11 finishes, the name and initials are read again from
						// Curitiba156.SOLICITANTE and written into the same views.
						@Override
						public void postExecuteTask(Object response, int task) {
							String nome = Curitiba156.SOLICITANTE.getFirstName();
							String iniciais = Curitiba156.SOLICITANTE.getNameInitials();
							((TextView) view.findViewById(R.id.nome)).setText(nome);
							((TextView) view.findViewById(R.id.iniciais)).setText(iniciais);
						}

						@Override
						public void publishProgress(Object response, AbstractTask task) {
						}
					}, 11, token));
				}
			}		
				
			if (savedInstanceState == null)
				loaded = false;
					
		} catch(Exception ignored) {
		}

		// Placed outside the try block, so the token is sent even when a step above throws.
		sendTokenFirebase();
	}

	@Override
	public void setViewEvent(View view, Bundle savedInstanceState) {

		// Each id registered here needs a case in onClick to do more than the base handling.
		view.findViewById(R.id.foto).setOnClickListener(this);
		view.findViewById(R.id.perfil).setOnClickListener(this);
		view.findViewById(R.id.settings).setOnClickListener(this);
		view.findViewById(R.id.solicitacoes).setOnClickListener(this);	
		view.findViewById(R.id.solicitacao).setOnClickListener(this);
		view.findViewById(R.id.violencia).setOnClickListener(this);
		view.findViewById(R.id.iptu).setOnClickListener(this);
		view.findViewById(R.id.rota).setOnClickListener(this);
		view.findViewById(R.id.equipamentos_urbanos).setOnClickListener(this);
		view.findViewById(R.id.telefone).setOnClickListener(this);
		view.findViewById(R.id.solicitacoesAbertas).setOnClickListener(this);
		view.findViewById(R.id.solicitacoesConcluidas).setOnClickListener(this);
	}

}
