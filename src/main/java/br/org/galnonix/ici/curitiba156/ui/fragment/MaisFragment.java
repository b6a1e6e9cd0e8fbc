/*
 * Settings screen: it keeps the biometric-login switch in sync with the PREFERENCES_LOGIN
 * preference, opens web pages, messages, notifications and the onboarding activity, and runs the
 * logout chain. Logout is a series of queued tasks. The sair button asks for the topic list (task
 * 16), postExecuteTask unsubscribes each topic from Firebase and then sends an empty token (task
 * 14), and the reply to that clears the signed-in requester and returns to login. When
 * MainActivity asks for messages, setLayoutView redirects there before the switch and version
 * label are set up.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.OnboardActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragmentWebViewApp;
import br.org.galnonix.ici.curitiba156.ui.fragment.mensagem.MensagensFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.notificacao.NotificacoesFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.FingerPrint;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public class MaisFragment extends BaseFragment156 {

	private static final String TAG = "MAIS";
	
	private boolean goToMensagens = false;
	
	private Switch cbTouchLogin;

	private TextView versao;

	/**
	 * Returns true after replacing this screen with MensagensFragment, which makes setLayoutView
	 * skip the rest of its setup.
	 */
	private boolean goToMensagens() {
		if (((MainActivity)activity).getAbrirMensagem()) {
			MensagensFragment fragment = MensagensFragment.newInstance();
			activity.replaceFragment(fragment, TAG);
			return true;
		} 
		return false;
	}
	
	/**
	 * First step of logout: its list reply is routed by postExecuteTask case 16.
	 */
	private synchronized void listarTopicosApi() {
		getTaskService().addTask(new UsuarioTask(this, 16));
	}

	public static MaisFragment newInstance() {
    	MaisFragment fragment = new MaisFragment();
		fragment.setArguments();
        return fragment;
    }

	/**
	 * Sends an empty string with task 14; its reply completes the logout in postExecuteTask.
	 */
	private synchronized void removerTokenFirebaseApi() {
		getTaskService().addTask(new UsuarioTask(this, 14, ""));
	}

	/**
	 * Unsubscribes each topic value from Firebase messaging and logs it, then proceeds to token
	 * removal, even for a null or empty list.
	 */
	private synchronized void removerTopicosFirebase(List<TopicoResponse> response) {
		if(response != null && !response.isEmpty()) {
			for(TopicoResponse item: response) {
				FirebaseMessaging.getInstance().unsubscribeFromTopic(item.valor);
				Log.i("TopicoFirebase", "Descadastrado topico: " + item.valor);
			}
		}
		removerTokenFirebaseApi();
	}
	
	@Override
	public void getLayoutField(View view) {
		cbTouchLogin = (Switch) view.findViewById(R.id.touchid_login);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			
			case R.id.alterarsenha:
				BaseFragmentWebViewApp fragment1 = BaseFragmentWebViewApp
						.newInstance("https://auth.city.example/auto?param=seguranca&mobile=1", false);
				activity.replaceFragment(fragment1, MainFragment.TAG);
				break;
				
			case R.id.notificacoes:
				NotificacoesFragment page = NotificacoesFragment.newInstance();
				activity.replaceFragment(page, getTAG());			
				break;
				
			case R.id.onborad:
				Intent intent = new Intent(activity, OnboardActivity.class);
				intent.putExtra("informacoes", true);
				activity.startActivity(intent);
				break;
				
			case R.id.mensagens:
				MensagensFragment mensagens = MensagensFragment.newInstance();
				activity.replaceFragment(mensagens, getTAG());
				break;

			case R.id.sair:
				listarTopicosApi();
				break;

			case R.id.termo_de_uso:
				BaseFragmentWebViewApp fragment3 = BaseFragmentWebViewApp
						.newInstance("https://auth.city.example/auto?param=termos&mobile=1", false);
				activity.replaceFragment(fragment3, MainFragment.TAG);
				break;
				
			// The switch has a click listener, so it has already toggled and isChecked() returns
			// its new state. Turning it on without hardware support or without an enrolled
			// fingerprint reverts it, stores false and shows the matching message. Otherwise the
			// new state is stored; switching it off, for example, stores false.
			case R.id.touchid_login:

				SharedPreferences.Editor editor;
				
				if(cbTouchLogin.isChecked() && (!FingerPrint.isHardwareSupported(activity) || !FingerPrint.hasFingerPrint(activity))){
					cbTouchLogin.setChecked(false);
					editor = activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE).edit();
					editor.putBoolean("TOUCH_ID_LOGIN", false);
					// commit() writes synchronously, so the value is stored before the click
					// returns.
					editor.commit();
					
					if(!FingerPrint.isHardwareSupported(activity))
						showLongToast("Sem suporte para login com Biometria no seu aparelho.");
					else if(!FingerPrint.hasFingerPrint(activity))
						showLongToast("Biometria não cadastrada no aparelho.");
					break;
				}

				editor = activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE).edit();
				editor.putBoolean("TOUCH_ID_LOGIN", cbTouchLogin.isChecked());
				editor.commit();
				break;
								
			case R.id.politicaPrivacidade:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://api.city.example/privacidade.html"));
				activity.startActivity(intent);
				break;
				
			default:
				super.onClick(view);
				break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_mais, container, false);
	}

	@Override
	public void postExecuteTask(Object response, int task) {

		switch (task) {
			// A String reply is shown as a toast before logging out, and a Boolean true logs out
			// without a message. A false or null reply leaves the user signed in on this screen.
			case 14:
				if(response != null && response instanceof String) {
					showLongToast(response.toString());
					Constants.loginOk = false;
					Curitiba156.SOLICITANTE = null;
					BaseActivityNavigation.goToLogin(activity, false);
				} else if(response != null && (Boolean) response) {
					Constants.loginOk = false;
					Curitiba156.SOLICITANTE = null;
					BaseActivityNavigation.goToLogin(activity, false);
				}
				break;

			// Logout continues whatever the topic reply: a list goes through the unsubscribe step
			// first, and anything else goes straight to token removal.
			case 16:
				if(response != null && response instanceof List<?>) {
					removerTopicosFirebase((List<TopicoResponse>)response);
				} else {
					removerTokenFirebaseApi();
				}
				break;
		}
	}

	@Override
	public void setFragmentArguments(Bundle arguments) {
	}

	@Override
	public void setLayoutView(View view, Bundle savedInstanceState) {
		
		setTitle("Configurações");
		
		// The action bar's extra bar is shown and its back icon is swapped for the menu icon.
		actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
		((ImageView)actionBar.findViewById(R.id.icone_voltar)).setImageResource(R.drawable.icn_menu);

		goToMensagens = goToMensagens();
		
		if(!goToMensagens) {
			
			SharedPreferences sharedPref = activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE);
			boolean state = sharedPref.getBoolean("TOUCH_ID_LOGIN", false);
			
			// A stored true is reset to false when the device lacks biometric hardware;
			// fingerprint enrollment is only checked when the switch is clicked.
			if(state && !FingerPrint.isHardwareSupported(activity)){
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("TOUCH_ID_LOGIN", false);
				editor.commit();
				state = false;
			}
			
			cbTouchLogin.setChecked(state);
			
			versao = (TextView) view.findViewById(R.id.desc_versao);

			// The version label is set from a fixed literal.
			String v = "3.0.23";
			versao.setText(v);
		}
	}

	@Override
	public void setViewEvent(View view, Bundle savedInstanceState) {
		
		// The switch goes through the same onClick as the buttons, via its touchid_login case.
		cbTouchLogin.setOnClickListener(this);
		view.findViewById(R.id.alterarsenha).setOnClickListener(this);
		view.findViewById(R.id.termo_de_uso).setOnClickListener(this);
		view.findViewById(R.id.sair).setOnClickListener(this);
		view.findViewById(R.id.onborad).setOnClickListener(this);	
		view.findViewById(R.id.politicaPrivacidade).setOnClickListener(this);
		view.findViewById(R.id.mensagens).setOnClickListener(this);
		view.findViewById(R.id.notificacoes).setOnClickListener(this);	
	}
}
