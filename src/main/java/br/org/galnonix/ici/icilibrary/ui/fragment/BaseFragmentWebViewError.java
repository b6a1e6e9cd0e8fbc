package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

/**
 * Fragment com um modal de informaõ¤ão para as paginas que estõŸo com erro.
 */

public class BaseFragmentWebViewError extends DialogFragment implements View.OnClickListener {

    /**
     * TAG identificadora para o uso no FragmentManager
     */
    public static final String TAG = "ERRO_WEBVIEW";
    //variavel que contem a BaseActivity
    private BaseActivity activity;
    //variavel que contem o WebView
    private WebView webview;
    //Variavies de objetos criados no layout da CustomWebViewError
    private Button btnTentarNovamente, btnVoltar;

    /**
     * Metodo estatico publico para retornar um BaseFragmentWebViewError
     * @return Uma intancia corrente de BaseFragmentWebViewError
     */
    public static BaseFragmentWebViewError newInstance(WebView webview){
        // The WebView is kept only in a field and is not put in the arguments, so it is null after
        // the dialog is recreated.
        BaseFragmentWebViewError fragment = new BaseFragmentWebViewError();
        fragment.webview = webview;
        return fragment;
    }

    /**
     * Encerrar o cenário de erro de uma webview e retornar para o cenário atual do aplicativo abaixo do modal.
     */
    private void returnApp(){
        // Dismiss happens before popToMain so the dialog is not left over the screen it returns
        // to.
        dismiss();
        activity.popToMain();
    }

    /**
     * Evento de click para realizar a tentativa novamente ou voltar para o aplicativo
     * @param v objeto clicado para poder verificaro qual fui clicado
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_tentar_novamente){
            if (webview != null) {
                // Goes back to the first page of the history, then closes the dialog so it can be
                // used again.
                while (webview.canGoBack()) {
                    webview.goBack();
                }
            }
            dismiss();
        }
        else if (v.getId() == R.id.btn_voltar_app){
            returnApp();
        }
    }

    /**
     * Cicio de vida onde ao criar um objeto o fragmento ica com a capacidade de utilizar o BaseActivity
     * @param savedInstanceState obejto salvo para retornar depois de alguma matada ou saida do app
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast fails if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    /**
     * Criando um novo layout para o modal de Erro para inprimir na tela principal de um webview
     * @param savedInstanceState objeto salvo para retornar depois de alguma matada ou saida do app
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back on the dialog leaves the web flow too, the same as the back button, instead of only
        // closing.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                returnApp();
            }
        };
    }

    /**
     * Criando o layout da modal para o erro da paÄini utilizando o template_modal_webview_error.xml
     * @param inflater objeto para fazer o parser no layout para a tela
     * @param container objeto para criar um objeto view dentro do inflater
     * @param savedInstanceState objeto salvo para retornar depois de alguma matada ou saida do app
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated into container because DialogFragment supplies the dialog window as parent.
        View view = inflater.inflate(R.layout.template_modal_webview_error, container);

        //Parar que utilize toda a tela do aplicaativo.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return view;
    }

    /**
     * Apos do inflate ser realizado no template_modal_webview_error.xml do botos temos seus respectivos objetos criados e instanciados para o fragment iraw funcionar melhores
     * @param view objeto tipo view que contem todos os objetos representados na tela
     * @param savedInstanceState objeto salvo para retornar depois de alguma matada ou saida do app
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btnTentarNovamente = (Button)view.findViewById(R.id.btn_tentar_novamente);
        btnVoltar = (Button)view.findViewById(R.id.btn_voltar_app);

        btnTentarNovamente.setOnClickListener(this);
        btnVoltar.setOnClickListener(this);
    }

    /**
     * Abrir o modal usando outro layout como base
     * @param fm Fragment manager caso seja necessário usar em outros léias do app
     */
    public void openDialog(FragmentManager fm){
        // Avoids stacking a second error dialog when errors repeat.
        if(fm.findFragmentByTag(TAG) == null){
            show(fm, TAG);
        }
    }

}
