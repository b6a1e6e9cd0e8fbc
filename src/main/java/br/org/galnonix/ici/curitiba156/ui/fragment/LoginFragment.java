/*
 * Login screen fragment that puts each of its entry paths (the login button, the sign-up button
 * and the automatic login on start) behind an app version check, which runs once and is then
 * cached. onStart asks for permissions and then calls validaVersao in autologin mode. The first
 * call queues a UsuarioTask, whose callback stores versaoValida and msgVersao and then carries on
 * with the chosen path; later calls reuse the stored values. Automatic login tries a saved cookie,
 * then a login GUID, then fingerprint sign-in, and a fingerprint match resumes a saved session.
 * The cached version result is saved as strings in onSaveInstanceState and read back in
 * getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.ValidarVersaoResponse;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragmentLogin;
import br.org.galnonix.ici.curitiba156.ui.fragment.login.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.FingerPrint;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends BaseFragmentLogin implements FingerPrint.FingerPrintListener, View.OnClickListener {

    public static final String TAG = "LOGIN";

    private FingerPrint fingerPrint;

    /**
     * Three states: null means no version check has finished, so validaVersao queues a server
     * request. True or false is the cached answer that later calls reuse.
     */
    private Boolean versaoValida = null;

    /**
     * Message from the version response. When it has no value, showMensagemVersaoApp shows a
     * generic connectivity error instead of the update prompt.
     */
    private String msgVersao = null;

    /**
     * Used when the cached version is invalid or the check returned something other than a
     * ValidarVersaoResponse. With a message, the button opens the app's Google Play page; without
     * one, it only closes the dialog.
     */
    private void showMensagemVersaoApp(){
        if (Util.temValor(msgVersao)) {
            Dialog dialog = this.getDialog("", msgVersao, "Atualizar", null, false
                    , (dialog1, which) -> {
                        dialog1.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=br.org.galnonix.ici.curitiba156"));
                        startActivity(intent);
                    });
            dialog.show();
        } else {
            Dialog dialog = this.getDialog("", "Não foi possível validar a versão do aplicativo. Verifique sua conexão com a internet."
                    , "Ok", null, false
                    , (dialog1, which) -> {
                        dialog1.dismiss();
                    });
            dialog.show();
        }
    }

    /**
     * Order matters: the cookie is tried first, then the GUID, then the fingerprint. While
     * activity.voltando is set, both saved-login branches are skipped and only the fingerprint
     * branch runs. Fingerprint sign-in starts only if TOUCH_ID_LOGIN is true in preferences, the
     * hardware is supported and a fingerprint is enrolled; otherwise nothing happens and the user
     * must use the buttons.
     */
    private void checkAutoLogin(){
        if (!this.activity.voltando && Util.temValor(loginActivity.getCookie())) {
            gotoLoginEcidadaoCookie(loginActivity.getCookie());
        } else if (!this.activity.voltando && Util.temValor(loginActivity.getLoginGuid())) {
            gotoLoginEcidadao();
        } else {
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE);
            Boolean touchId = sharedPreferences.getBoolean("TOUCH_ID_LOGIN", false);
            if (touchId && FingerPrint.isHardwareSupported(this.activity)) {
                if (FingerPrint.hasFingerPrint(this.activity)) {
                    // The reference is kept so that onStop can stop the sensor. The match result
                    // comes back in onFingerPrintResult.
                    this.fingerPrint = new FingerPrint(this, this);
                    this.fingerPrint.startTouchSensor();
                }
            }
        }
    }

    /**
     * Opens the e-Cidadão fragment in registration mode instead of login mode.
     */
    private void gotoCadastroEcidadao() {
        LoginECidadaoFragment loginECidadaoFragment = LoginECidadaoFragment.newInstance(LoginECidadaoFragment.MODO_CADASTRO);
        this.activity.replaceFragment(loginECidadaoFragment);
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments();
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * The three flags pick what happens once the version is valid, with btnLogin first, then
     * btnCadastrar, then autologin. The method returns true when a check was queued (the result
     * comes later in the callback) or the cached version is valid, and false only when the cached
     * version is invalid.
     */
    private synchronized boolean validaVersao(boolean btnLogin, boolean autologin, boolean btnCadastrar) {
        if (this.versaoValida == null) {
            UsuarioTask task = new UsuarioTask(new TaskHandler() {
                @Override
                public void postExecuteTask(Object result, int code) {
                    if (result instanceof ValidarVersaoResponse) {
                        ValidarVersaoResponse validarVersaoResponse = (ValidarVersaoResponse) result;
                        // Caching here lets later button clicks skip the network call and branch
                        // straight away.
                        versaoValida = validarVersaoResponse.valida;
                        msgVersao = validarVersaoResponse.mensagem;
                        if (versaoValida) {
                            if (btnLogin) {
                                gotoLoginEcidadao();
                            } else if (btnCadastrar) {
                                gotoCadastroEcidadao();
                            } else if (autologin) {
                                checkAutoLogin();
                            }
                        } else {
                            // Invalid version: the dialog's button opens the store page with a
                            // random long added as an extra query parameter.
                            Dialog dialog = getDialog("", validarVersaoResponse.mensagem, "Atualizar", null, false
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            long id = new Random().nextLong();
                                            Intent irGoogle = new Intent(Intent.ACTION_VIEW);
                                            irGoogle.setData(Uri.parse("https://play.google.com/store/apps/details?id=br.org.galnonix.ici.curitiba156&start=" + id));
                                            startActivity(irGoogle);
                                        }
                                    });
                            dialog.show();
                        }
                    } else {
                        // For any other result, including null, versaoValida stays null, so the
                        // next call asks the server again.
                        showMensagemVersaoApp();
                    }
                }

                @Override
                public void publishProgress(Object result, AbstractTask abstractTask) {

                }
            }, 24);
            this.getTaskService().addTask(task);
            return true;
        } else {
            if (this.versaoValida) {
                if (btnLogin) {
                    gotoLoginEcidadao();
                } else if (btnCadastrar) {
                    gotoCadastroEcidadao();
                } else if (autologin) {
                    checkAutoLogin();
                }
                return true;
            } else {
                showMensagemVersaoApp();
                return false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Restores the cached check. "true" gives true, any other non-empty string gives false, and a
     * missing or empty value gives null, which forces a new check.
     */
    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        if (bundle != null) {
            this.msgVersao = bundle.getString("msgVersao");
            String versaoValida = bundle.getString("versaoValida");
            if (Util.temValor(versaoValida)) {
                this.versaoValida = versaoValida.equals("true");
            } else {
                this.versaoValida = null;
            }
        }
        return super.getFragmentArgs(bundle);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void getLayoutField(View view) {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

    }

    /**
     * A false result is ignored. On a match, the saved SESSAO_ECIDADAO session is resumed; if none
     * is stored, a toast is shown and the normal e-Cidadão login screen opens.
     */
    @Override
    public void onFingerPrintResult(boolean result) {
        if (result) {
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE);
            String sessao = sharedPreferences.getString("SESSAO_ECIDADAO", "");
            if (Util.temValor(sessao)) {
                doLoginSessaoEcidadao(sessao, true);
            } else {
                this.showLongToast("Não foi possível validar as informações.");
                this.gotoLoginEcidadao();
            }
        }
    }

    /**
     * Both buttons go through validaVersao, so navigation happens only after the version is known
     * to be valid. Any other view goes to the base class handler.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btLogin) {
            this.validaVersao(true, false, false);
        } else if (v.getId() == R.id.btCadastrar){
            this.validaVersao(false, false, true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btLogin).setOnClickListener(this);
        view.findViewById(R.id.btCadastrar).setOnClickListener(this);
    }

    /**
     * Each time this screen resumes, the shared SOLICITANTE and Constants.loginOk are reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        Curitiba156.SOLICITANTE = null;
        Constants.loginOk = false;
    }

    /**
     * Stored as strings so that getFragmentArgs can tell "never checked" (null) apart from
     * "false".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msgVersao", msgVersao);
        if (versaoValida != null) {
            outState.putString("versaoValida", versaoValida ? "true" : "false");
        } else {
            outState.putString("versaoValida", null);
        }
    }


    /**
     * Each start runs the permission check and then the autologin version path. The callback
     * ignores its argument, so the flow goes on whatever the grant outcome is.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.verificaPermissoes((b) -> {
            this.validaVersao(false, true, false);
        });
    }

    /**
     * Permissions must be registered before the base check runs. USE_BIOMETRIC is requested on API
     * 28 and above and USE_FINGERPRINT below it; POST_NOTIFICATIONS is requested only on API 33
     * and above.
     */
    @Override
    synchronized protected void verificaPermissoes(BaseFragmentPermission.PermissionCheckListener listener) {
        this.addPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION);
        this.addPermissionCheck(Manifest.permission.ACCESS_COARSE_LOCATION);
        this.addPermissionCheck(Manifest.permission.CALL_PHONE);
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            this.addPermissionCheck(Manifest.permission.USE_BIOMETRIC);
        } else {
            this.addPermissionCheck(Manifest.permission.USE_FINGERPRINT);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            this.addPermissionCheck(Manifest.permission.POST_NOTIFICATIONS);
        }
        super.verificaPermissoes(listener);
    }

    /**
     * Stops the sensor and drops the reference, so that the next checkAutoLogin can create a new
     * one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.fingerPrint != null) {
            this.fingerPrint.stop();
            this.fingerPrint = null;
        }
    }
}
