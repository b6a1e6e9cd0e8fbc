/*
 * Startup screen that reads the launch extras of a notification (token, guid, cookie, request
 * protocol and its source) in onCreate and routes the user in onResume. The first resume in the
 * process starts a SystemTask and waits for postExecuteTask. There, task 24 carries a version
 * check that either proceeds or blocks with an update dialog, and task 10 proceeds directly. Later
 * resumes route at once. Proceeding means goLogin, which picks login or onboarding from a stored
 * flag and forwards the extras, or goToMain when the user is already logged in without a guid.
 */
package br.org.galnonix.ici.curitiba156.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.ValidarVersaoResponse;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

public class SplashScreenActivity  extends BaseActivity implements TaskHandler {

    /**
     * Passed unchanged to the SystemTask started on the first resume.
     */
    private static final int WAIT_TIME = 2;

    public BaseActivity activity;
    /**
     * Static, so it outlives this activity: once any instance has started the task, every later
     * resume in the same process skips it and routes straight away.
     */
    private static boolean splashScreen = false;
    private AlertDialog alerta;
    private String protocoloSolicitacaoStr;
    /**
     * Stays 0 when the extra is absent; the navigation helpers forward it only when it is greater
     * than 0.
     */
    private int protocoloSolicitacao;
    private String guid = null;
    private String cookie = null;
    private String topicoStr = "";
    private boolean abrirSolicitacao = false;
    private boolean topico = false;


    /**
     * The flag defaults to false, so on a fresh install the user lands on onboarding. Either
     * target receives the same push data, and the helper finishes this activity.
     */
    private void goLogin(){
        // Verifica se o usuário já visualizou o onboard
        SharedPreferences preferences = getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", MODE_PRIVATE);
        boolean onboardVisualizado = preferences.getBoolean("ONBOARD_VISUALIZADO_NOVO", false);

        if (onboardVisualizado){
            BaseActivityNavigation.goToLogin(this, guid, abrirSolicitacao, cookie, protocoloSolicitacao, topico);
        } else {
            BaseActivityNavigation.goToOnBoard(this, guid, abrirSolicitacao, cookie, protocoloSolicitacao, topico);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_SAC_FullScreen);
        super.onCreate(savedInstanceState);

         Intent intent = getIntent();
        if (intent != null){
            // Overwrites the shared token on every launch, with null when the intent has no token
            // extra.
            Curitiba156.TOKEN_GUID = intent.getStringExtra("token");

            guid = intent.getStringExtra("guid");
            cookie = intent.getStringExtra("autCookie");
            abrirSolicitacao = intent.getBooleanExtra("solicitacao",false);
            protocoloSolicitacaoStr = intent.getStringExtra("protocoloSolicitacao");

            // Parsed only when a protocol was sent; for example "1234" becomes 1234, which later
            // makes the helpers attach the request.
            if (Util.temValor(protocoloSolicitacaoStr)){
                protocoloSolicitacao = Integer.parseInt(protocoloSolicitacaoStr);
            }

            topicoStr = intent.getStringExtra("from");

            // Any source text containing "topic" marks the launch as a topic message, which later
            // requests both the message and settings sections.
            if (topicoStr != null && topicoStr.contains("topic")){
                topico = true;
            }

        }

        setContentView(R.layout.activity_splashscreen);

        EdgeToEdge.enable(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set before the task is queued, so any resume after this one, even while the
        // task is still running, takes the routing branch.
        if(!splashScreen){
            splashScreen = true;
            GeneralTaskService taskService = new GeneralTaskService(null);
            taskService.addTask(new SystemTask(this, WAIT_TIME));
        } else {
            // Logged in without a guid goes to main with the push's request and topic; a cookie
            // is not put in the intent.
            Solicitacao solicitacao = new Solicitacao();
            solicitacao.ProtocoloSolicitacao = protocoloSolicitacao;
            if (checkLogin() && !Util.temValor(guid) && !Util.temValor(this.cookie) )  {
                // topico is passed as both flags, so a topic push opens main with messages and
                // settings requested together.
                BaseActivityNavigation.goToMain(this, solicitacao ,abrirSolicitacao, topico, topico);
            } else if (checkLogin() && !Util.temValor(guid)){
                BaseActivityNavigation.goToMain(this, solicitacao ,abrirSolicitacao, topico, topico);
            } else {
                // Verifica se o usuário já visualizou o onboard
                goLogin();
            }
        }
    }

    /**
     * Results arrive by task id; ids other than 24 and 10 are ignored.
     */
    @Override
    public void postExecuteTask(Object result, int taskId) {

        switch (taskId) {

            case 24:

                // Any other result, including null, only shows a connection toast and leaves the
                // user on this screen.
                if(result instanceof  ValidarVersaoResponse){

                    ValidarVersaoResponse validarVersaoResponse = (ValidarVersaoResponse)result;

                    if(validarVersaoResponse.valida){
                        goLogin();
                    }else{

                        // Dialog com a opção de atualização da nova versão do app
                        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                        alerta.setMessage(validarVersaoResponse.mensagem);
                        alerta.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.org.galnonix.ici.curitiba156"));
                                startActivity(intent);

                            }
                        });
                        // The dialog cannot be cancelled and its only button opens the store page,
                        // so no path from it leads on to login while the version is invalid.
                        alerta.setCancelable(false);

                        // Kept in a field so the shown dialog stays reachable from the activity.
                        this.alerta = alerta.create();
                        this.alerta.show();

                    }
                }
                else{
                    showLongToast("Verifique sua conexão");
                }
                break;

            case 10:
                goLogin();
                break;
        }
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void publishProgress(Object progress, AbstractTask task) {

    }

}
