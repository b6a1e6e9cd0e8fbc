package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.org.galnonix.ici.icilibrary.R;

/**
 * Fragment básico para exibir webviews
 * O fragment possui flag para habilitar o uso do loading no carregamento da página web
 */

public class BaseFragmentWebView extends BaseFragment implements DialogInterface.OnClickListener {

    /**
     * TAG identificadora da classe para uso no FragmentManager
     */
    public static final String TAG = "WEBVIEW";
    //Objeto do Webview atualmente exibido
    protected WebView webView;
    //String contendo o link a ser exibido pela webview
    protected String linkUrl;
    //flag para exibir o loading enquanto a página Web estiver carregando
    protected boolean showLoading;
    //Flag para controlar o carregamento da URL na Webview
    protected boolean loadUrl = true;

    /**
     * Método de instância da classe, com a url a ser carregada no Webview com o loading no carregamento
     * @param url String contendo a URL a ser carregada no webview
     * @return Uma instancia corrente desta classe com a URL a ser carregada, utilizando o loading de carregamento
     */
    public static BaseFragmentWebView newInstance(String url){
        BaseFragmentWebView fragment = new BaseFragmentWebView();
        fragment.linkUrl = url;

        fragment.showLoading = true;
        //Executa a criação do Bundle, caso não tenha sido criado
        fragment.setArguments();
        return fragment;
    }

    /**
     * Método para ser chamado na criação de um novo Fragment, com o endereço do link para uso no Webview (loadUrl).
     * @param url String contendo a URL a ser carregada no Webview.
     * @param showProgess Flag para definir se o Dialog de carregamento será exibido enquanto a página carrega.
     * @return Uma instância corrente de BaseFragmentWebView configurada com os parâmetros de URL e loading.
     */
    public static BaseFragmentWebView newInstance(String url, boolean showProgess){
        BaseFragmentWebView fragment = new BaseFragmentWebView();
        fragment.linkUrl = url;

        //Constante do loading
        fragment.showLoading = showProgess;
        //Executa a criação do Bundle, caso não tenha sido criado
        fragment.setArguments();
        return fragment;
    }

    /**
     * Exibe para o usuário um dialog senso de que houve um erro de carregamento de alguma página webView
     */
    protected void dialogoErroAoCarregar(){
        // This fragment is the dialog button listener; onClick only closes the dialog.
        getDialog("","Ocorreu um erro ao carregar a página.","OK",null, true,this).show();
    }

    /**
     * Retorna o WebViewClient com os eventos do Webview.
     * Pode ser sobrescrito pelas subclasses para tratar os eventos de acordo com a necessidade do projeto.
     * @return WebViewClient a ser definido no Webview
     */
    protected WebViewClient getConfiguracoesWebView(){
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The modal is only removed when it was opened, in setLayoutView, because
                // showLoading was true.
                if(showLoading) {
                    activity.removeModal();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL ourselves keeps links inside this WebView
                // instead of an outside browser.
                view.loadUrl(url);
                return true;
            }

            // Form used from Android N on; both forms act the same.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            // Both the page finished and error callbacks may run for one load; removeModal must
            // cope with being called twice.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(showLoading) {
                    activity.removeModal();
                }
                dialogoErroAoCarregar();
            }

        };
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if(args != null) {
            this.linkUrl = args.getString("linkUrl");
            this.showLoading = args.getBoolean("showLoading");
        }
        return args;
    }

    @Override
    protected void getLayoutField(View view) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {
        //Vazio, porque não tem dados para inflar do layout
    }

    @Override
    public void onBackPressed() {
        // Back can be pressed before setLayoutView has run, so the WebView is looked up from the
        // view.
        if(webView == null){
            webView = (WebView)getView().findViewById(R.id.webView);
        }
        // Back first moves through the WebView history; only when it is empty does the fragment
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //Define qual será o layout para ser inflado
        return inflater.inflate(R.layout.template_fragment_webview, container, false);
    }

    /**
     * Keys must match the ones read in getFragmentArgs.
     */
    @Override
    protected void setFragmentArguments(Bundle args) {
        args.putString("linkUrl", linkUrl);
        args.putBoolean("showLoading", showLoading);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        webView = (WebView)view.findViewById(R.id.webView);
        //Barras de rolagem sobrepostas ao conteúdo, fora do padding
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webViewSettings = webView.getSettings();

        //Habilitar o javascript !
        webViewSettings.setJavaScriptEnabled(true);

        webViewSettings.setDomStorageEnabled(true);

        //Caso tiver sido definido a configuração inicial da URL para o Webview
        if(loadUrl) {
            webView.setWebViewClient(getConfiguracoesWebView());
            //Carregar a Url definida na classe corrente (BaseFragmentWebView)
            webView.loadUrl(linkUrl);

            //Mostrar a mensagem de carregamento da página WEB atualmente solicitada
            if (showLoading) {
                // Closed in onPageFinished or onReceivedError by the client set above.
                activity.showProgessModal(getString(R.string.msg_carregando_destaque_webview));
            }
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }
}
