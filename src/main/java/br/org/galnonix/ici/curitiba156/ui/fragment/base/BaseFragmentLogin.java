/*
 * Base for login fragments hosted in LoginActivity. It validates an e-Cidadão session through
 * UsuarioTask, stores the session and moves to the main screen. On success it sets the static
 * Curitiba156.SOLICITANTE and Constants.loginOk. gotoMainScreen then syncs Firebase topic
 * subscriptions, opens main with the parameters LoginActivity carried, and clears them. On
 * failure, a normal login shows a toast and pops to main, while a biometric login reopens the
 * e-Cidadão login fragment.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.base;

import android.content.SharedPreferences;
import android.os.Bundle;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.controller.firebase.FirebaseTopics;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.curitiba156.ui.activity.LoginActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.curitiba156.ui.fragment.login.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public abstract class BaseFragmentLogin extends BaseFragmentPermission {
    public static final String PREFERENCES_LOGIN = "PREFERENCES_LOGIN";

    protected LoginActivity loginActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast assumes the host is a LoginActivity; any other host throws ClassCastException
        // here.
        loginActivity = (LoginActivity) activity;
    }

    /**
     * Does nothing unless a successful login has already set both loginOk and SOLICITANTE.
     */
    private void gotoMainScreen() {
        if (Constants.loginOk && Curitiba156.SOLICITANTE != null) {
            sendNotificacoes();

            BaseActivityNavigation.goToMain(activity, loginActivity.getSolicitacao(), loginActivity.getAbrirSolicitacao(), loginActivity.getAbrirMensagens(), loginActivity.getAbrirConfiguracao());
            loginActivity.resetParams();
        }
    }

    /**
     * Queues UsuarioTask with code 16. A List result is read as TopicoResponse entries, and each
     * becomes a TopicoRequest (ativo to ativar, valor to topico) applied to Firebase. A result
     * that is not a List changes nothing.
     */
    private void sendNotificacoes() {
        getTaskService().addTask(new UsuarioTask(new TaskHandler() {
            @Override
            public void postExecuteTask(Object result, int task) {
                if (result instanceof List) {
                    if (!((List) result).isEmpty()) {
                        for (Object r : (List) result) {
                            TopicoResponse topico = (TopicoResponse) r;

                            TopicoRequest request = new TopicoRequest();
                            request.ativar = topico.ativo;
                            request.topico = topico.valor;

                            FirebaseTopics.atualizarTopicoFirebase(request);
                        }
                    }
                }
            }

            @Override
            public void publishProgress(Object progress, AbstractTask task) {

            }
        }, 16, false));
    }

    private void sendTokenFirebase() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
            if (Util.temValor(s)) {
                activity.getSystemTask().addTask(new UsuarioTask(null, s));
            }
        });
    }

    /**
     * Login state is cleared first, so the user stays logged out until the handler confirms a
     * valid user. The result arrives through the handler. An empty session only shows a toast and
     * queues nothing.
     */
    protected synchronized void doLoginSessaoEcidadao(String sessao, final boolean fromBiometria) {
        Curitiba156.SOLICITANTE = null;
        Constants.loginOk = false;

        if (Util.temValor(sessao)) {
            TaskHandler handler = new TaskHandler() {
                @Override
                public void postExecuteTask(Object result, int task) {
                    if (result instanceof Usuario) {
                        Usuario usuario = (Usuario) result;
                        // A Codigo above 0 marks a valid user; 0 or below takes the same failure
                        // path as a result that is not a Usuario.
                        if (usuario.Codigo > 0) {
                            SharedPreferences prefs = activity.getSharedPreferences(BaseFragmentLogin.PREFERENCES_LOGIN, 0);
                            SharedPreferences.Editor editor = prefs.edit();

                            // The session is saved under SESSAO_ECIDADAO in PREFERENCES_LOGIN, and
                            // commit() writes it synchronously before the login flags are set.
                            editor.putString("SESSAO_ECIDADAO", sessao);
                            editor.commit();

                            // Both flags must be set before gotoMainScreen, which checks them and
                            // otherwise does nothing.
                            Curitiba156.SOLICITANTE = usuario;
                            Constants.loginOk = true;

                            gotoMainScreen();

                        } else {
                            if (!fromBiometria) {
                                showLongToast(R.string.login_failed);
                                loginActivity.resetParams();
                                activity.popToMain();
                            } else {
                                showLongToast("Não foi possível validar as informações.");
                                gotoLoginEcidadao();
                            }
                        }
                    } else {
                        if (!fromBiometria) {
                            showLongToast(R.string.login_failed);
                            loginActivity.resetParams();
                            activity.popToMain();
                        } else {
                            showLongToast("Não foi possível validar as informações.");
                            gotoLoginEcidadao();
                        }
                    }
                }

                @Override
                public void publishProgress(Object progress, AbstractTask task) {

                }
            };

            // Task code 11 carries the session; the handler above expects a Usuario back.
            getTaskService().addTask(new UsuarioTask(handler, 11, sessao));
        } else {
            showLongToast("Sessão do e-Cidadão inválida.");
        }
    }

    protected void gotoLoginEcidadao() {
        LoginECidadaoFragment fragment = LoginECidadaoFragment.newInstance(LoginECidadaoFragment.MODO_LOGIN);
        activity.replaceFragment(fragment);
    }

    /**
     * Like gotoLoginEcidadao, this opens the e-Cidadão login in MODO_LOGIN, but it also hands the
     * token to the new fragment.
     */
    protected void gotoLoginEcidadaoCookie(final String token) {
        LoginECidadaoFragment fragment = LoginECidadaoFragment.newInstance(LoginECidadaoFragment.MODO_LOGIN, token);
        activity.replaceFragment(fragment);
    }
}
