/*
 * Starts the app at SplashScreenActivity and follows each activity it starts, checking the
 * onboarding flag, the tables and image folders made at start, and the calls the login screen
 * makes to the city API. abrirLogin expects the splash to go straight to LoginActivity, so tests
 * that use it first mark onboarding as seen; permitir then lets the login screen run its version
 * check. Server calls are read from app.servidor.atendidas as a name followed by a status, and
 * tests that change server data or the server URL put them back in finally.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156ClientAuth;
import br.org.galnonix.ici.curitiba156.ui.activity.LoginActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.OnboardActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.SplashScreenActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.LoginFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.login.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.icilibrary.controller.client.ApiKey;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import stubs.Hospedeiro;
import stubs.ServidorCidade;

/**
 * The app's start as the manifest declares it: the Application, the splash, the onboarding, the
 * login screen and its version check against the stand-in city API.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioAppTest {

    @Rule
    public final AppInstalado app = new AppInstalado();

    private Activity abrirLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity login = Hospedeiro.seguir(splash);
        // Fails here if the onboarding flag is unset, because the splash then opens
        // OnboardActivity instead.
        assertTrue(login instanceof LoginActivity);
        Hospedeiro.permitir(login);
        return login;
    }

    private void marcarOnboardVisto() {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", Context.MODE_PRIVATE)
                .edit().putBoolean("ONBOARD_VISUALIZADO_NOVO", true).commit();
    }

    private Dialog esperarDialogo() {
        // Yields the latest dialog once there is one.
        return Hospedeiro.esperar(ShadowDialog::getLatestDialog);
    }

    @Test
    public void primeiraExecucaoPassaPeloOnboardAteOLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity onboard = Hospedeiro.seguir(splash);
        assertTrue(onboard instanceof OnboardActivity);
        // The flag is already set when onboarding opens, not only when it is finished.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", Context.MODE_PRIVATE)
                .getBoolean("ONBOARD_VISUALIZADO_NOVO", false));

        // Back is hidden on the first page, shown after one Next and hidden again after Back; Next
        // is then tapped until it hides, and Finish must show on that last page.
        assertFalse(onboard.findViewById(R.id.btnBack).isShown());
        onboard.findViewById(R.id.btnNext).performClick();
        Hospedeiro.esperar(() -> onboard.findViewById(R.id.btnBack).isShown());
        onboard.findViewById(R.id.btnBack).performClick();
        Hospedeiro.esperar(() -> !onboard.findViewById(R.id.btnBack).isShown());
        while (onboard.findViewById(R.id.btnNext).isShown()) {
            onboard.findViewById(R.id.btnNext).performClick();
            Hospedeiro.esperar(() -> true);
        }
        assertTrue(onboard.findViewById(R.id.btnFinish).isShown());
        onboard.findViewById(R.id.btnFinish).performClick();

        Activity login = Hospedeiro.seguir(onboard);
        assertTrue(login instanceof LoginActivity);
        assertTrue(((BaseActivity) login).getFragmentAtual() instanceof LoginFragment);
    }

    @Test
    public void pularIntroducaoVaiAoLogin() throws Exception {
        Activity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        onboard.findViewById(R.id.linkPularIntro).performClick();
        assertTrue(Hospedeiro.seguir(onboard) instanceof LoginActivity);
    }

    @Test
    public void segundaExecucaoVaiDiretoAoLogin() throws Exception {
        marcarOnboardVisto();
        Activity login = abrirLogin();
        assertTrue(((BaseActivity) login).getFragmentAtual() instanceof LoginFragment);
    }

    @Test
    public void inicioCriaAsTabelasEAsPastasDeImagens() {
        SQLiteDatabase db = DataBaseICI.getReadDatabase();
        Set<String> tabelas = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                // Names are upper-cased so the check does not depend on the case used when the
                // tables were created; a failure message lists every table found.
                tabelas.add(c.getString(0).toUpperCase());
            }
        }
        for (String t : new String[]{"ENDERECO", "USUARIO", "ASSUNTO", "SUBDIVISAO", "SOLICITACAO", "COMPLEMENTACAO",
                "DADOIMPORTANTE", "NOTIFICACAO", "LINHA_ONIBUS"}) {
            assertTrue(t + " em " + tabelas, tabelas.contains(t));
        }
        // The user and solicitation image folders must exist as directories.
        assertTrue(Util.getFile(Util.IMAGE_FOLDER, "usuario/").isDirectory());
        assertTrue(Util.getFile(Util.IMAGE_FOLDER, "solicitacao/").isDirectory());
    }

    @Test
    public void versaoAceitaDeixaEntrarPeloECidadao() throws Exception {
        marcarOnboardVisto();
        BaseActivity login = (BaseActivity) abrirLogin();
        login.findViewById(R.id.btLogin).performClick();
        Hospedeiro.esperar(() -> login.getFragmentAtual() instanceof LoginECidadaoFragment);
        // The login tap must have run the version check and the authentication, both answered with
        // 200, and left no dialog on screen.
        assertTrue(app.servidor.atendidas.contains("ValidarVersaoAplicativo 200"));
        assertTrue(app.servidor.atendidas.contains("Autenticar 200"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versaoRecusadaPedeAtualizacaoENaoDeixaEntrar() throws Exception {
        marcarOnboardVisto();
        JsonObject minimas = app.servidor.dados.getAsJsonObject("versaoMinima");
        // One above the app's own version code makes this build too old, so the server's
        // mensagemVersao must appear in the dialog.
        minimas.addProperty("A", BuildConfig.VERSION_CODE + 1);
        try {
            BaseActivity login = (BaseActivity) abrirLogin();
            AlertDialog dialogo = (AlertDialog) esperarDialogo();
            TextView mensagem = dialogo.findViewById(android.R.id.message);
            assertEquals(app.servidor.dados.get("mensagemVersao").getAsString(), mensagem.getText().toString());

            // Cancelling the first dialog does not unlock login: tapping login shows a new dialog
            // and stays on LoginFragment.
            dialogo.cancel();
            login.findViewById(R.id.btLogin).performClick();
            Hospedeiro.esperarTarefas();
            AlertDialog outro = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(outro != dialogo && outro.isShowing());
            assertTrue(login.getFragmentAtual() instanceof LoginFragment);

            // The positive button opens the store page for this app's own application id.
            outro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent loja = Hospedeiro.esperar(() -> shadowOf(login).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, loja.getAction());
            assertTrue(loja.getDataString().startsWith("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));
        } finally {
            // Written back even when an assertion fails, so the raised minimum does not stay in
            // the server data.
            minimas.addProperty("A", 110);
        }
    }

    @Test
    public void tokenFicaComAValidadeDoServidorEEReaproveitado() throws Exception {
        // A new process: no key in memory nor in the preferences.
        Field chave = Curitiba156ClientAuth.class.getDeclaredField("apiKey");
        chave.setAccessible(true);
        // With the static field cleared, the next start has to authenticate again before anything
        // else.
        chave.set(null, null);
        marcarOnboardVisto();
        int antes = app.servidor.atendidas.size();
        abrirLogin();
        // Waits for at least two calls and then for the tasks, so the slice after antes holds
        // exactly this start's calls, authentication first and version check second.
        Hospedeiro.esperar(() -> app.servidor.atendidas.size() >= antes + 2);
        Hospedeiro.esperarTarefas();
        assertEquals("[Autenticar 200, ValidarVersaoAplicativo 200]", app.servidor.atendidas.subList(antes, app.servidor.atendidas.size()).toString());

        String salvo = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_CURITIBA_156_API", Context.MODE_PRIVATE)
                .getString("PREFERENCE_CURITIBA_156_API_KEY_" + BuildConfig.BUILD_TYPE, "");
        ApiKey apiKey = new Gson().fromJson(salvo, ApiKey.class);
        long horas = app.servidor.dados.get("validadeTokenHoras").getAsLong();
        // The saved time is now plus validadeTokenHoras hours, within one minute; with 24 hours it
        // would be about now plus 86,400,000 ms.
        assertTrue(Math.abs(apiKey.time - System.currentTimeMillis() - horas * 3600000L) < 60000);

        // Permissions were granted above, so the check runs without asking again.
        int depois = app.servidor.atendidas.size();
        // A second login screen reuses the stored key, so only the version check reaches the
        // server.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Hospedeiro.esperar(() -> app.servidor.atendidas.size() > depois);
        Hospedeiro.esperarTarefas();
        assertEquals("[ValidarVersaoAplicativo 200]", app.servidor.atendidas.subList(depois, app.servidor.atendidas.size()).toString());
    }

    @Test
    public void semServidorAvisaQueNaoValidouAVersao() throws Exception {
        marcarOnboardVisto();
        String url = System.getProperty(ServidorCidade.PROPRIEDADE_URL);
        // The API URL property points at a local address that does not answer the app, so the
        // version check fails and the dialog says so; the old URL goes back in finally.
        System.setProperty(ServidorCidade.PROPRIEDADE_URL, "http://127.0.0.1:9/api/Curitiba156/");
        try {
            abrirLogin();
            Dialog dialogo = esperarDialogo();
            TextView mensagem = dialogo.findViewById(android.R.id.message);
            assertTrue(mensagem.getText().toString().startsWith("Não foi possível validar a versão"));
        } finally {
            System.setProperty(ServidorCidade.PROPRIEDADE_URL, url);
        }
    }
}
