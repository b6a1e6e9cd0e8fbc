/*
 * Static helpers that leave the current screen for login, onboarding or main. Each builds an
 * explicit Intent, attaches extras, starts the target and finishes the caller so it drops out of
 * the back stack. Optional extras are added only when set: a flag only when true, a guid or cookie
 * only when it has a value, and a request only under its own check. Receivers must therefore read
 * a missing key as false or absent. SOLICITACAO_PARAM is a Gson JSON string of a Solicitacao
 * everywhere except goToOnBoard, where it is the raw protocol int.
 */
package br.org.galnonix.ici.curitiba156.ui.activity.base;

import android.content.Intent;

import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.LoginActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.OnboardActivity;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;

public abstract class BaseActivityNavigation {

    /**
     * Unlike the other helpers, AUTOLOGIN_PARAM is always set, false included.
     */
    public static void goToLogin(BaseActivity activity, boolean autoLogin) {

        Intent intent = new Intent(activity,  LoginActivity.class);
        intent.putExtra("AUTOLOGIN_PARAM", autoLogin);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The request is attached as JSON only when its protocol is above 0; a Solicitacao with
     * protocol 0, as SplashScreenActivity builds when no protocol arrived, adds nothing.
     */
    public static void goToMain(BaseActivity activity, Solicitacao solicitacaoSelecionada, boolean abrirSolicitacao, boolean abrirMensagem, boolean abrirConfiguracao) {

        Intent intent = new Intent(activity, MainActivity.class);

        if(solicitacaoSelecionada != null && solicitacaoSelecionada.ProtocoloSolicitacao > 0){
            Gson gson = new Gson();
            String solStr = gson.toJson(solicitacaoSelecionada);
            intent.putExtra("SOLICITACAO_PARAM",solStr);
        }

        if(abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        if(abrirMensagem) {
            intent.putExtra("MENSAGEM_PARAM", true);
        }

        if(abrirConfiguracao) {
            intent.putExtra("CONFIGURACAO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * SOLICITACAO_PARAM here holds the protocol int itself, not JSON, so the onboarding screen has
     * to read it as an int extra.
     */
    public static void goToOnBoard(BaseActivity activity, String guid, boolean abrirSolicitacao, String cookie, int solicitacaoProtocolo, boolean topico) {
        Intent intent = new Intent(activity,  OnboardActivity.class);

        if (abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        if (Util.temValor(guid)) {
            intent.putExtra("GUID_PARAM", guid);
        }

        if (Util.temValor(cookie)) {
            intent.putExtra("COOKIE_PARAM", cookie);
        }

        if (solicitacaoProtocolo > 0) {
            intent.putExtra("SOLICITACAO_PARAM", solicitacaoProtocolo);
        }

        if (topico) {
            intent.putExtra("TOPICO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Forwards only the request flag and the guid, with no request data.
     */
    public static void goToLogin(BaseActivity activity, String guid, boolean abrirSolicitacao) {

        Intent intent = new Intent(activity,  LoginActivity.class);

        if (abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        if (Util.temValor(guid)) {
            intent.putExtra("GUID_PARAM", guid);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same as the five-argument goToMain without the message and settings flags.
     */
    public static void goToMain(BaseActivity activity, Solicitacao solicitacaoSelecionada, boolean abrirSolicitacao) {

        Intent intent = new Intent(activity, MainActivity.class);

        if(solicitacaoSelecionada != null && solicitacaoSelecionada.ProtocoloSolicitacao > 0){
            Gson gson = new Gson();
            String solStr = gson.toJson(solicitacaoSelecionada);
            intent.putExtra("SOLICITACAO_PARAM",solStr);
        }

        if(abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToMain(BaseActivity activity, Solicitacao solicitacaoSelecionada, boolean abrirSolicitacao, String cookie) {

        Intent intent = new Intent(activity, MainActivity.class);

        if(solicitacaoSelecionada != null && solicitacaoSelecionada.ProtocoloSolicitacao > 0){
            Gson gson = new Gson();
            String solStr = gson.toJson(solicitacaoSelecionada);
            intent.putExtra("SOLICITACAO_PARAM",solStr);
        }

        if(abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * The protocol int is wrapped in a new Solicitacao and serialized, so login receives the same
     * JSON form that goToMain sends; for example 1234 becomes a Solicitacao whose
     * ProtocoloSolicitacao is 1234.
     */
    public static void goToLogin(BaseActivity activity, String guid, boolean abrirSolicitacao, String cookie, int solicitacaoProtocolo, boolean topico) {

        Intent intent = new Intent(activity,  LoginActivity.class);

        if (abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        if (Util.temValor(guid)) {
            intent.putExtra("GUID_PARAM", guid);
        }

        if (Util.temValor(cookie)) {
            intent.putExtra("COOKIE_PARAM", cookie);
        }

        if (solicitacaoProtocolo > 0) {
            Solicitacao solicitacao = new Solicitacao();
            solicitacao.ProtocoloSolicitacao = solicitacaoProtocolo;
            Gson gson = new Gson();
            String solStr = gson.toJson(solicitacao);
            intent.putExtra("SOLICITACAO_PARAM", solStr);
        }

        // A topic push expands into both the message and settings flags, matching what
        // SplashScreenActivity passes to goToMain.
        if (topico) {
            intent.putExtra("MENSAGEM_PARAM", true);
            intent.putExtra("CONFIGURACAO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens main with no request attached, only the requested sections.
     */
    public static void goToMain(BaseActivity activity, boolean abrirMensagem, boolean abrirConfiguracao) {

        Intent intent = new Intent(activity, MainActivity.class);

        if(abrirMensagem) {
            intent.putExtra("MENSAGEM_PARAM", true);
        }

        if(abrirConfiguracao) {
            intent.putExtra("CONFIGURACAO_PARAM", true);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The request is serialized whenever it is non-null, even with protocol 0, unlike goToMain,
     * which requires a protocol above 0.
     */
    public static void goToLogin(BaseActivity activity, Solicitacao solicitacaoSelecionada, boolean abrirSolicitacao) {

        Intent intent = new Intent(activity,  LoginActivity.class);

        if (abrirSolicitacao) {
            intent.putExtra("ABRIR_SOLICITACAO_PARAM", true);
        }

        if (solicitacaoSelecionada != null) {
            Gson gson = new Gson();
            String solStr = gson.toJson(solicitacaoSelecionada);
            intent.putExtra("SOLICITACAO_PARAM", solStr);
        }

        activity.startActivity(intent);
        activity.finish();
    }

}
