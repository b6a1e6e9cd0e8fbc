/*
 * Shows one message: its title, its body rendered from HTML with clickable links and justified
 * text, and its formatted send date. The message is handed to the factory and is kept across
 * recreation as a JSON string in the fragment arguments.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.mensagem;

import android.graphics.text.LineBreaker;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.MensagemResponse;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.gson.Gson;

public class MensagemFragment extends BaseFragment {

    private static final String TAG = "MENSAGEM";

    private MensagemResponse mensagem;

    /**
     * The message object is held in the field; setFragmentArguments stores it as JSON under
     * "mensagem" and getFragmentArgs reads it back.
     */
    public static MensagemFragment newInstance(MensagemResponse mensagem) {
        MensagemFragment fragment = new MensagemFragment();
        fragment.mensagem = mensagem;
        fragment.setArguments();

        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /*************************************************
     * CRIACAO
     *************************************************/
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mensagem, container, false);

        return view;
    }

    /*************************************************
     * EVENTOS LISTENER
     *************************************************/
    @Override
    protected void getLayoutField(View view) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle("Mensagem");
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.descricao_msg_esp)).setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        carregarDadosMensagem(view);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    /*************************************************
     * DADOS
     *************************************************/
    @Override
    public Bundle getFragmentArgs(Bundle args) {
        Bundle fragmentArgs = super.getFragmentArgs(args);
        if (args != null) {
            // Rebuilds the message with Gson from the JSON written by setFragmentArguments; when
            // the key is absent Gson yields null.
            mensagem = new Gson().fromJson(args.getString("mensagem"), MensagemResponse.class);
        }
        return fragmentArgs;
    }

    @Override
    protected void setFragmentArguments(Bundle outState) {
        outState.putString("mensagem", new Gson().toJson(mensagem));
    }

    @Override
    protected void loadData() {

    }

    /*************************************************
     * METODOS
     *************************************************/
    private void carregarDadosMensagem(View view) {
        ((TextView) view.findViewById(R.id.titulo_msg_esp)).setText(mensagem.titulo);
        // A null body becomes an empty string, so the replace and the HTML parsing below always
        // get text.
        String msg = mensagem.mensagem == null ? "" : mensagem.mensagem;
        // Direct messages are plain text, and HTML parsing folds newlines into spaces, so each
        // newline becomes <br>; for example "A\nB" is shown on two lines instead of as "A B".
        if (mensagem.direct) {
            msg = msg.replace("\n", "<br>");
        }
        // This local shadows the field, so the date below is read through this.mensagem; the
        // movement method set after the text makes the parsed links respond to taps.
        Spanned mensagem = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT);
        ((TextView) view.findViewById(R.id.descricao_msg_esp)).setText(mensagem);
        ((TextView) view.findViewById(R.id.descricao_msg_esp)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(R.id.data_msg_esp)).setText(this.mensagem.dataEnvioFormatada());
    }

}
