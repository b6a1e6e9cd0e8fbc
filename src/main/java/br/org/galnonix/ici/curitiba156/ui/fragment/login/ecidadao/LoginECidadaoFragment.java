/*
 * Hosts a WebView on the city login portal, opening the sign-in or sign-up page by mode, or an
 * automatic sign-in page when a session cookie is given. Each page start records whether that page
 * is on the login host. When a page on that host with "redirect" in its URL finishes, injected
 * script reads the hidden fields 't' and 'd' and hands them to the HTMLOUT bridge, which starts a
 * session login with the token only if the trust flag is set. Load errors open an error dialog,
 * and mode, cookie and loading flag round-trip through the fragment arguments.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.login.ecidadao;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragmentLogin;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentWebViewError;

public class LoginECidadaoFragment extends BaseFragmentLogin {

    public static final String TAG = "WEBVIEW";
    private static final String TARGET_LOGIN = "redirect";

    public static final int MODO_LOGIN = 0;
    public static final int MODO_CADASTRO = 1;

    private static final String LINK_CADASTRO = "https://autenticacao-ecidadao.curitiba.pr.gov.br/YOUR_APP_ID/cadastro-cidadao?mobile=1";
    private static final String LINK_LOGIN_COOKIE = "https://autenticacao-ecidadao.curitiba.pr.gov.br/";
    private static final String LINK_LOGIN_AUTO = "https://autenticacao-ecidadao.curitiba.pr.gov.br/YOUR_APP_ID/auto?mobile=1";
    private static final String LINK_LOGIN = "https://autenticacao-ecidadao.curitiba.pr.gov.br/YOUR_APP_ID?mobile=1";

    private String linkUrl;
    private WebView webView;
    private int modo = MODO_LOGIN;
    private String cookie;
    private boolean showLoading;
    /**
     * Written on the UI thread in onPageStarted and read in processHTML, which WebView calls on
     * its own JavaScript bridge thread, so it is volatile to make the latest value visible there.
     */
    private volatile boolean paginaConfiavel;

    /**
     * True only when both scheme and host equal those of LINK_LOGIN_COOKIE; path, query and port
     * are not compared. An https URL on the login host with any path gives true, while the same
     * host over http, any other host, or null gives false.
     */
    private boolean isOrigemConfiavel(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(LINK_LOGIN_COOKIE);
        return base.getScheme().equals(uri.getScheme()) && base.getHost().equals(uri.getHost());
    }

    /**
     * Without a cookie, setLayoutView picks the page from modo alone.
     */
    public static LoginECidadaoFragment newInstance(int modo) {
        LoginECidadaoFragment fragment = new LoginECidadaoFragment();
        fragment.modo = modo;
        fragment.showLoading = false;
        fragment.setArguments();

        return fragment;
    }

    /**
     * When Util.temValor accepts the cookie, setLayoutView plants it and opens the automatic login
     * page instead of the page chosen by modo.
     */
    public static LoginECidadaoFragment newInstance(int modo, String cookie) {
        LoginECidadaoFragment fragment = new LoginECidadaoFragment();
        fragment.cookie = cookie;
        fragment.modo = modo;
        fragment.showLoading = false;
        fragment.setArguments();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.template_fragment_webview, container, false);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        returnFragment();
    }

    private void returnFragment() {
        activity.popToMain();
    }

    public void abrirPaginaErro() {
        BaseFragmentWebViewError receiver = BaseFragmentWebViewError.newInstance(webView);
        receiver.openDialog(activity.getSupportFragmentManager());
    }

    /*************************************************
     * FILHOS
     *************************************************/
    class LoadListener {
        /**
         * Called from the script injected in onPageFinished. Calls made while the current page did
         * not start on the login host are dropped, so only that host's token starts a session.
         */
        @JavascriptInterface
        public void processHTML(String token, String data) {
            if (!paginaConfiavel) {
                return;
            }
            doLoginECidadaaoSessao(token);

        }
    }

    public void doLoginECidadaaoSessao(String sessionToken) {
        doLoginSessaoEcidadao(sessionToken, false);
    }

    /*************************************************
     * EVENTOS LISTENER
     *************************************************/
    @Override
    protected void getLayoutField(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.entrar_ecidadao));

        ImageView iconVoltar = (ImageView) actionBar.findViewById(R.id.icone_voltar);
        iconVoltar.setImageResource(R.drawable.ic_seta_voltar);

        switch (modo) {
            case MODO_LOGIN:
                linkUrl = LINK_LOGIN;
                break;
            case MODO_CADASTRO:
                linkUrl = LINK_CADASTRO;
                break;
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript must be on for the script injected in onPageFinished to run and reach the
        // HTMLOUT bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        //Interface para obter o tokken
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (showLoading) {
                    activity.removeModal();
                }
                // The token page is recognised by "redirect" appearing in a URL on the login host;
                // any other page load skips the token read.
                if (url.indexOf(TARGET_LOGIN) != -1 && isOrigemConfiavel(url)) {
                    // Reads the value of the first element named 't' as the token and of the first
                    // element named 'd', and passes both to LoadListener.processHTML through the
                    // HTMLOUT name.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByName('t')[0].value,document.getElementsByName('d')[0].value);");
                }
            }

            // Returning false from both overloads makes the WebView load every link itself; the
            // request overload is called on newer platforms, the string one on older ones.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set when each navigation starts, so the check in processHTML reflects the page
                // now loading rather than the previous one.
                paginaConfiavel = isOrigemConfiavel(url);
                super.onPageStarted(view, url, favicon);
            }

            // Closes the modal when one was shown, then opens the error dialog, which is handed
            // the WebView.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (showLoading) {
                    activity.removeModal();
                }
                abrirPaginaErro();
            }

        });

        // Session cookies already in the store are removed before the new value is stored under
        // the name _aut for the login host and synced, all before the page loads. The assignment
        // also replaces the field with the prefixed form, which setFragmentArguments then saves.
        if (Util.temValor(cookie)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            CookieSyncManager.createInstance(getActivity());
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.acceptThirdPartyCookies(webView);
            cookieManager.acceptCookie();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(LINK_LOGIN_COOKIE, this.cookie = "_aut=" + cookie);
            Log.i("COOKIE e-cidadao", "cookie de sessao definido");
            CookieSyncManager.getInstance().sync();
            // The automatic login page overrides the mode page, so sign-up mode also opens it when
            // a cookie is given.
            linkUrl = LINK_LOGIN_AUTO;
        }

        // Loading only after the client, bridge and cookie are in place lets the first page's
        // callbacks and request see them.
        webView.loadUrl(linkUrl);

        // The modal opened here is closed in onPageFinished or onReceivedError, both guarded by
        // the same flag.
        if (showLoading) {
            activity.showProgessModal(getString(R.string.msg_carregando_destaque_webview));
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Reads the same three keys that setFragmentArguments writes; with no arguments the fields
     * keep their current values.
     */
    @Override
    public Bundle getFragmentArgs(Bundle args) {
        args = super.getFragmentArgs(args);
        if (args != null) {
            cookie = args.getString("cookie");
            modo = args.getInt("modo");
            showLoading = args.getBoolean("showLoading");
        }
        return args;
    }

    @Override
    protected void setFragmentArguments(Bundle outState) {
        outState.putInt("modo", modo);
        outState.putString("cookie", cookie);
        outState.putBoolean("showLoading", showLoading);
    }

}
