/*
 * Hosts every screen as a fragment in one container, R.id.fragment_general, and also owns a GPS
 * helper, a task service shared by all instances, and one progress modal at a time. Navigation
 * methods set voltando: the pop methods set it to true or to their ignore flag, and the replace
 * and start methods reset it to false. startFragment records the root fragment's tag in mainStack
 * so popToMain can later return to that entry. onSaveInstanceState writes the fields, along with
 * two Constants flags, to a file named after the concrete class, and onCreate reads them back only
 * when the system supplies a saved bundle. Back presses go through a callback registered in
 * onCreate, which hands them to the current fragment or pops the stack.
 */
package br.org.galnonix.ici.icilibrary.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragmentListener;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Activity base da aplicação. <br>
 * O controle da inicialização de serviço gerais, gerência de fragment e mensagem modais ocorrem aqui. <br>
 */
public abstract class BaseActivity extends AppCompatActivity implements MapaBaseFragmentListener {

	// use para aguardar retorno da ativação de permissão do usuário
	public static final int REQUEST_GPS_PERMISSION = 546;
	/**
	 * Joined with the concrete class name, so each subclass reads and writes its own state file
	 * inside STATE_FOLDER.
	 */
	private static final String STATE_FILE = "base.state";
	public static final String STATE_FOLDER = "main/";
	/**
	 * Static, so one service instance outlives activities; startSystemTask and getSystemTask
	 * rebind it to whichever activity calls them.
	 */
	public static GeneralTaskService systemTask;
	/**
	 * Saved and restored with the activity state; true after popAllFragments and popFragmentToTag,
	 * false after any replace or start.
	 */
	public boolean voltando = false;
	/**
	 * Back stack entry name of the root fragment, set by startFragment; popToMain pops down to it
	 * and keeps it.
	 */
	public String mainStack = null;
	protected boolean isLogin = false;
	/**
	 * Only one modal is referenced at a time; showProgessModal dismisses the previous one before
	 * storing a new one.
	 */
	private Dialog taskDialog = null;
	protected GpsUtil_V2 gpsUtil = null;
	/**
	 * One-slot hand-off filled by setEnderecofromMap and emptied by getEnderecoFromMap.
	 */
	private EnderecoModel enderecoMapa;
	private String msgDialog;
	/**
	 * When true, back presses go to the current fragment's onBackPressed; when false, the callback
	 * only pops the stack or finishes.
	 */
	public boolean useBackPressedCustomized = true;

	/**
	 * Static accessors let the Runnables in removeModal and showModal reach private fields through
	 * BaseActivity.this.
	 */
	static Dialog getTaskDialog(BaseActivity activity) {

		return activity.taskDialog;

	} // ..............................................................

	static void setMsgDialog(BaseActivity activity, String value_) {

		activity.msgDialog = value_;

	} // ..............................................................

	static void setTaskDialog(BaseActivity activity, Dialog value_) {

		activity.taskDialog = value_;

	} // ..............................................................

	/**
	 * Called from onStart, so the service is built once per process and then rebound to the
	 * activity that becomes visible.
	 */
	private synchronized void startSystemTask() {

		if (systemTask == null) {

			systemTask = new GeneralTaskService(this);

		}
		else {

			systemTask.setActivity(this);

		}

	} // ..............................................................

	/**
	 * Informa se o usuário está logado no sistema<br>
	 * <b>Não use a estática</b>
	 */
	public boolean checkLogin() {

		// Either the static flag or this instance's flag is enough to count as logged in.
		return Constants.loginOk || isLogin;

	} // ..............................................................

	public void finalizar() {

		finish();

	} // ..............................................................

	/**
	 * Método que retorna um endereço dentro da classe para a Activity.<br>
	 * Nesse método, o objecto é retornado e removido da classe.
	 */
	@Override
	public synchronized EnderecoModel getEnderecoFromMap() {

		// Read-and-clear: a second call returns null until setEnderecofromMap stores a new
		// address.
		EnderecoModel e = enderecoMapa;
		enderecoMapa = null;

		return e;

	} // ..............................................................

	public BaseFragment getFragmentAtual() {

		// Returns null when the container is empty; the cast requires any fragment placed there to
		// be a BaseFragment.
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_general);

	} // ..............................................................

	public synchronized GpsUtil_V2 getGpsUtil() {

		return (getGpsUtil(false));

	} // ..............................................................

	public synchronized Dialog getModal() {

		return taskDialog;

	} // ..............................................................

	/**
	 * Builds the dialog but does not show it. Because it is non-cancelable, back and outside taps
	 * never close it, so the cancel view is the only way out, and it is visible only when a
	 * listener is given.
	 */
	public synchronized Dialog getProgessModal(String msg_, OnClickListener clickListener_) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View promptView = getLayoutInflater().inflate(R.layout.template_dialog_modal, null);
		((TextView) promptView.findViewById(R.id.title)).setText(msg_);

		View help = promptView.findViewById(R.id.cancelar);
		// If the inflated template has no view with that id, the listener is simply not attached.
		if (help != null) {

			if (clickListener_ != null) {

				help.setVisibility(View.VISIBLE);
				help.setOnClickListener(clickListener_);

			}
			else {

				help.setVisibility(View.GONE);

			}
		}

		builder.setView(promptView);
		builder.setCancelable(false);

		AlertDialog ald = builder.create();

		return ald;

	} // ..............................................................

	/**
	 * Unlike startSystemTask, this rebinds the activity even right after creating the service.
	 */
	public synchronized GeneralTaskService getSystemTask() {

		if (systemTask == null) {

			systemTask = new GeneralTaskService(this);

		}
		systemTask.setActivity(this);

		return (systemTask);

	} // ..............................................................

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the GPS activation request is handled here; any other request code goes to the
		// default handling.
		if (requestCode == REQUEST_GPS_PERMISSION) {

			if (resultCode == RESULT_OK) {

				// ativou
				getGpsUtil().startGPSFromPermission();

			}
			else {

				// recusou a ativação
				getGpsUtil().GPSBlocked();

			}
		}
		else {

			super.onActivityResult(requestCode, resultCode, data);

		}

	} // ..............................................................

	public void onBackPressedFragment() {

		// With more than one entry it pops the top, so the root entry is never popped here; at one
		// entry it clears the static login flag and closes the activity instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

			getSupportFragmentManager().popBackStack();

		}
		else {

			Constants.loginOk = false;
			finalizar();

		}

	} // ..............................................................

	/**
	 * Método onCreate - foca o recuperar dos estados da activity<br>
	 * Se alterar esse método é necessário alterar o onSaveInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState_) {

		super.onCreate(savedInstanceState_);

		// Seta esta activity como a activity corrente
		Constants.activity = this;

		// Created before the restore below, because the helper reads its own keys from the bundle.
		gpsUtil = getGpsUtil();

		if (savedInstanceState_ != null) {

			gpsUtil.onRestoreSavedState(savedInstanceState_);

			Gson gson = new Gson();
			// The map comes from the file written by onSaveInstanceState; each Boolean key must be
			// present, because the casts unbox directly.
			HashMap<String, Object> map = Util.readArgumentsFromFile(STATE_FOLDER, getClass().getName() + "." + STATE_FILE, HashMap.class, false);

			if (map != null) {

				isLogin = (Boolean) map.get("isLogin");
				voltando = (Boolean) map.get("voltando");
				mainStack = (String) map.get("mainStack");
				// The address was stored as JSON; a null address was written as "null", which Gson
				// parses back to null.
				enderecoMapa = gson.fromJson((String) map.get("enderecoMapa"), EnderecoModel.class);
				msgDialog = (String) map.get("msgDialog");
				Constants.recebeNotificacao = (Boolean) map.get("recebeNotificacao");
				Constants.loginOk = (Boolean) map.get("loginOk");

			}
		}

		// In non-custom mode it pops while any entry remains (count > 0). That differs from
		// onBackPressedFragment, which keeps the last entry.
		final OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {

			@Override
			public void handleOnBackPressed() {
				if (BaseActivity.this.useBackPressedCustomized) {

					BaseFragment fragment = BaseActivity.this.getFragmentAtual();

					if (fragment != null) {

						// trata o onBackPressed() da fragment atual
						fragment.onBackPressed();

					}
					else { // nenhum fragment foi encontrado

						// With no fragment in the container it falls back to plain stack popping,
						// finishing the activity once the stack is empty.
						if (BaseActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 0) {

							BaseActivity.this.getSupportFragmentManager().popBackStack();

						}
						else {

							// Delegaremos a finalização da Activity ao Android
							BaseActivity.this.finish();

						}
					}

				}
				else {

					if (BaseActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 0) {

						BaseActivity.this.getSupportFragmentManager().popBackStack();

					}
					else {

						// Delegaremos a finalização da Activity ao Android
						BaseActivity.this.finish();

					}

				}
			}
		};

		// Registered with this activity as lifecycle owner, so the callback is active only while
		// the activity is at least started.
		getOnBackPressedDispatcher().addCallback(this, callback);

	} // ..............................................................

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Stops location updates only if the helper reports that they are running.
		if (gpsUtil != null) {

			if (gpsUtil.isStarted()) gpsUtil.stopGPS();

		}

	} // ..............................................................

	/**
	 * Método onSaveInstanceState - foca o salvar dos estados da activity<br>
	 * Se alterar esse método é necessário alterar o onCreate
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState_) {

		super.onSaveInstanceState(savedInstanceState_);

		if (gpsUtil != null) {

			gpsUtil.onSaveInstanceState(savedInstanceState_);

		}

		// Keys must match the ones read in onCreate; values are stored as raw objects, and the
		// address is stored as a JSON string.
		Gson gson = new Gson();
		HashMap<String, Object> map = new HashMap<String, Object>(10);
		map.put("isLogin", isLogin);
		map.put("voltando", voltando);
		map.put("mainStack", mainStack);
		map.put("enderecoMapa", gson.toJson(enderecoMapa));
		map.put("msgDialog", msgDialog);
		map.put("recebeNotificacao", Constants.recebeNotificacao);
		map.put("loginOk", Constants.loginOk);

		// The map goes to a file rather than the Bundle; only the GPS helper uses the Bundle
		// itself.
		Util.saveArgumentsToFile(STATE_FOLDER, getClass().getName() + "." + STATE_FILE, map);

	} // ..............................................................

	@Override
	protected void onStart() {

		super.onStart();

		if (gpsUtil != null) {

			// Resumes updates only for a helper that was already started, so tracking is never
			// switched on here for the first time.
			if (gpsUtil.isStarted()) gpsUtil.startGPS();

		}

		// Start Task Service
		startSystemTask();

	} // ..............................................................

	@Override
	protected void onStop() {

		super.onStop();

	} // ..............................................................

	/**
	 * Limpeza da stack de fragments - remove todos os fragmentos
	 */
	public void popAllFragments() {

		voltando = true;
		// A null name with the inclusive flag pops every entry, including the root, leaving the
		// container empty until the next transaction.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

	} // ..............................................................

	/**
	 * Remove o fragment que estiver no topo da stack
	 */
	public void popFragment(boolean ignoreModalError_) {

		// The caller's flag goes straight into voltando; the no-argument overload passes true.
		voltando = ignoreModalError_;
		getSupportFragmentManager().popBackStack();

	} // ..............................................................

	public void popFragmentToTag(String tag_, boolean inclusive_, boolean execute_) {

		voltando = true;

		// An empty tag falls back to popToMain.
		if (Util.temValor(tag_)) {

			FragmentManager fmanager = getSupportFragmentManager();

			boolean stop = false;

			// The count is read once; the loop re-reads entries by index, from the top down to
			// index 1.
			int keepStateCount = fmanager.getBackStackEntryCount();

			String entryName = null;

			// Percorre do topo até o índice 1, preservando o primeiro elemento da stack
			for (int i = keepStateCount - 1; (i >= 1) && (!stop); i--) {

				// Example: stack [A,B,C,D], tag B. At i=3 D is popped, at i=2 C is popped, and at
				// i=1 the name matches and the loop stops, leaving [A,B]; with inclusive_ true B
				// is popped as well, leaving [A]. Index 0 is never examined, so the root stays
				// even if no entry has the tag.
				FragmentManager.BackStackEntry back = fmanager.getBackStackEntryAt(i);

				if (back != null) {

					entryName = back.getName();

					if (!tag_.equals(entryName)) {

						// execute_ chooses between popping at once and queuing the pop; each
						// iteration pops exactly one entry, so the count of pops is the same
						// either way.
						if (execute_) {

							fmanager.popBackStackImmediate();

						}
						else {

							fmanager.popBackStack();

						}
					}
					else {

						if (inclusive_) {

							if (execute_) {

								fmanager.popBackStackImmediate();

							}
							else {

								fmanager.popBackStack();

							}
						}

						stop = true;

					}
				}
			}
		}
		else {

			popToMain();

		}

	} // ..............................................................

	public void popFragmentToTag(String tag_, boolean inclusive_) {

		// Defaults to exclusive, queued pops.
		popFragmentToTag(tag_, inclusive_, false);

	} // ..............................................................

	public void popFragmentToTag(String tag_) {

		popFragmentToTag(tag_, false, false);

	} // ..............................................................

	/**
	 * Nettoa a stack de fragmentos até o fragmento principal
	 */
	public void popToMain(boolean ignoreModalError_) {

		// Flag 0 means not inclusive, so the mainStack entry stays on top; with mainStack null
		// only the top entry is popped.
		voltando = ignoreModalError_;
		getSupportFragmentManager().popBackStack(mainStack, 0);

	} // ..............................................................

	public synchronized void removeModal() {

		// Posted to the UI thread, so it can be called from worker threads; the message is cleared
		// even when no dialog is showing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				setMsgDialog(BaseActivity.this, null);

				Dialog dialog = getTaskDialog(BaseActivity.this);

				if ((dialog != null) && (dialog.isShowing())) {
					getTaskDialog(BaseActivity.this).dismiss();

				}
				setTaskDialog(BaseActivity.this, null);

			}
		});

	} // ..............................................................

	/**
	 * Método para remover o fragment atual da activity e adicionar um novo.
	 *
	 * @param fragment_ {@link BaseFragment}
	 */
	public void replaceFragment(BaseFragment fragment_) {

		voltando = false;
		// Reuses the current fragment's backTo, so a fragment must already be in the container.
		replaceFragment(fragment_, getFragmentAtual().getBackTo());

	} // ..............................................................

	/**
	 * Remove o fragment do topo da stack e substitue pelo novo.
	 *
	 * @param fragment_ {@link BaseFragment}
	 */
	public void replaceFragmentOnStack(BaseFragment fragment_) {

		voltando = false;
		// The new fragment inherits backTo only when the current one has a value; otherwise it
		// keeps its own.
		String backTo = getFragmentAtual().getBackTo();

		if (Util.temValor(backTo)) {

			fragment_.setBackTo(backTo);

		}

		FragmentManager fManager = getSupportFragmentManager();

		// tira o fragments corrente (topo da stack)
		fManager.popBackStack();

		fManager.beginTransaction().replace(R.id.fragment_general, fragment_, fragment_.getTAG()).addToBackStack(fragment_.getTAG()).commit();

	} // ..............................................................

	/**
	 * Substitui o fragment (topo da stack) inserindo um com uma animação
	 */
	public void replaceFragmentTransitionBottom(BaseFragment fragment_) {

		voltando = false;

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The first two animations play when the fragment enters, the last two when this entry is
		// popped.
		transaction.setCustomAnimations(R.anim.fragment_enter_bottom, R.anim.fragment_exit_bottom, R.anim.fragment_enter_top, R.anim.fragment_exit_top);

		transaction.replace(R.id.fragment_general, fragment_, fragment_.getTAG()).addToBackStack(fragment_.getTAG());

		transaction.commit();

	} // ..............................................................

	/**
	 * Método para salvar o endereço na Activity.<br>
	 *
	 * @see getEnderecoFromMap
	 */
	@Override
	public synchronized void setEnderecofromMap(EnderecoModel endereco_) {

		this.enderecoMapa = endereco_;

	} // ..............................................................

	public void showLongToast(int res_) {

		Toast.makeText(this, res_, Toast.LENGTH_LONG).show();

	} // ..............................................................

	/**
	 * The message is recorded and shown on the UI thread, so callers on other threads do not touch
	 * views.
	 */
	public synchronized void showModal(final String msg_) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String tmsg = msg_;

				setMsgDialog(BaseActivity.this, tmsg);

				showProgessModal(tmsg);

			}
		});

	} // ..............................................................

	public synchronized Dialog showProgessModal(String msg_) {

		return showProgessModal(msg_, null);

	} // ..............................................................

	public void startFragment(BaseFragment fragment_) {

		// Clears the whole stack before the new root is added; the pop is queued ahead of the
		// commit below.
		popAllFragments();

		voltando = false;
		mainStack = fragment_.getTAG();

		// The root's backTo points to itself, and replaceFragment passes that value on to the next
		// fragments.
		fragment_.setBackTo(mainStack);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_general, fragment_, mainStack).addToBackStack(mainStack).commit();

	} // ..............................................................

	/**
	 * Método para iniciar o fragment principal com adições de outros fragmentos.
	 */
	public void startFragment(BaseFragment fragment_, BaseFragment... fragments_) {

		popAllFragments();

		voltando = false;
		mainStack = fragment_.getTAG();

		fragment_.setBackTo(mainStack);

		// All replaces share one transaction. Repeated addToBackStack calls on one transaction
		// leave a single entry, named by the last call, so one pop undoes the whole group.
		if ((fragments_ != null) && (fragments_.length != 0)) {

			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.fragment_general, fragment_, mainStack).addToBackStack(mainStack);

			for (BaseFragment f : fragments_) {

				t.replace(R.id.fragment_general, f, f.getTAG()).addToBackStack(f.getTAG());

			}

			t.commit();

		}
		else {

			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_general, fragment_, mainStack).addToBackStack(mainStack).commit();

		}

	} // ..............................................................

	// ------------------------------------------------------------------------
	// PRIVATE
	// ------------------------------------------------------------------------

	private Dialog showProgessModal(int msg_) {

		String m = (msg_ > 0) ? getString(msg_) : "";

		return showProgessModal(m);

	} // ..............................................................

	// ------------------------------------------------------------------------

	public synchronized GpsUtil_V2 getGpsUtil(boolean restart_) {

		// With restart_ true the running helper is stopped and thrown away, so a new one is built
		// below.
		if (restart_) {

			if (gpsUtil != null) {

				gpsUtil.stopGPS();
				gpsUtil = null;

			}
		}

		if (gpsUtil == null) {

			gpsUtil = new GpsUtil_V2(this);

		}

		return (gpsUtil);

	} // ..............................................................

	public void showLongToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();

	} // ..............................................................

	public void popFragment() {
		popFragment(true);

	} // ..............................................................

	public void popToMain() {
		popToMain(true);

	} // ..............................................................

	public void replaceFragment(BaseFragment fragment_, String backTo_) {
		voltando = false;

		// An empty backTo_ leaves the fragment's existing backTo untouched.
		if (Util.temValor(backTo_)) {

			fragment_.setBackTo(backTo_);

		}

		replaceFragment(R.id.fragment_general, fragment_);

	} // ..............................................................

	public synchronized Dialog showProgessModal(String msg_, OnClickListener clickListener_) {

		// Dismisses the dialog that is showing before its reference is overwritten, so it does not
		// stay on screen with no way to close it.
		if ((taskDialog != null) && (taskDialog.isShowing())) {

			taskDialog.dismiss();

		}

		taskDialog = getProgessModal(msg_, clickListener_);

		taskDialog.show();

		return (taskDialog);

	} // ..............................................................

	public void replaceFragment(int containerId_, BaseFragment fragment_) {

		voltando = false;

		// Each call adds one back stack entry named by the fragment's tag, which is what
		// popFragmentToTag matches against.
		getSupportFragmentManager().beginTransaction().replace(containerId_, fragment_, fragment_.getTAG()).addToBackStack(fragment_.getTAG()).commit();

	} // ..............................................................

}
