/*
 * Shows the captured photo (temporary file index 0) above a list built from the recognition
 * results handed to newInstance, which are stored as JSON in the arguments and read back in
 * getFragmentArgs. Choosing a recognized service passes it to the base class's
 * goToCadastroFromRecon. Two buttons go back instead: categoria sets MainActivity's new-category
 * flag, and nova_foto also sets the new-photo flag, so the subject grid clears its selection and
 * reopens the capture dialog. A missing or undecodable photo shows a toast and pops this fragment.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.firebase.Recon;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServiceType;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CadastroSolicitacaoFiltroImagemAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CadastroSolicitacaoFiltroReconAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.recon.CadastroSolicitacaoFiltroImagem;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Fragmento com Analise de imagem
 */
public class CadastroSolicitacaoFiltroImagemFragment extends CadastroSolicitacaoFiltroImagem implements CadastroSolicitacaoFiltroReconAdapter.CadastroSolicitacaoFiltroImagemAdapterListener {
    private static final String TAG = "SOLICITACAO_FILTRO_ASSUNTO_IMAGEM";

    /***********************
     * Parâmetros
     ***********************/
    /**
     * Adapter
     */
    private CadastroSolicitacaoFiltroImagemAdapter adapter;

    /**
     * Cria o fragmento com a lista de reconhecimentos
     */
    public static CadastroSolicitacaoFiltroImagemFragment newInstance(List<Recon> recon) {
        CadastroSolicitacaoFiltroImagemFragment fragment = new CadastroSolicitacaoFiltroImagemFragment();
        // recon is a field of the base class; the arguments bundle serializes it so it survives
        // recreation.
        fragment.recon = recon;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle fragmentArgs = super.getFragmentArgs(savedInstanceState);
        Gson gson = new Gson();
        if (fragmentArgs != null) {
            /***********************
             * Argumentos
             ***********************/
            Type type = new TypeToken<List<Recon>>() {
            }.getType();
            recon = gson.fromJson(fragmentArgs.getString("recon"), type);
        }
        return fragmentArgs;
    }

    /**
     * No layout fields are kept; views are looked up directly in setLayoutView and setViewEvent.
     */
    @Override
    protected void getLayoutField(View view) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Evento de clique
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.categoria:
                ((MainActivity) activity).setNovaCategoria(true);
                activity.popFragment();
                break;
            case R.id.nova_foto:
                ((MainActivity) activity).setNovaCategoria(true);
                ((MainActivity) activity).setNovaFoto(true);
                activity.popFragment();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cadastro_solicitacao_filtro_imagem, container, false);
    }

    /**
     * Nothing to fetch, since the recognition list arrives through newInstance or the arguments.
     */
    @Override
    public void loadData() {

    }

    /**
     * Evento de escolher um filtro para disponivel na Recon
     *
     * @param item
     */
    @Override
    public void onSelectReconService(ReconServiceType item) {
        // Routing to registration is left to the base class.
        goToCadastroFromRecon(item);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        Gson gson = new Gson();
        args.putString("recon", gson.toJson(recon));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle("Abrir Pedido");
        /**
         * Carrega a foto temporária
         */
        File file = Solicitacao.getFotoFileTemp(0);
        // The list is built only when the file exists and decodes to a bitmap.
        if (file.exists()) {
            Bitmap bitmap = Util.getBitmapFromUri(Uri.fromFile(file));
            if (bitmap != null) {
                ImageView imagem = view.findViewById(R.id.imagem);
                imagem.setImageBitmap(bitmap);
                /**
                 * Setando Adapter no RecyclerView
                 */
                adapter = new CadastroSolicitacaoFiltroImagemAdapter(this, recon);
                RecyclerView recycler = view.findViewById(R.id.recyclerView);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                recycler.setAdapter(adapter);
            } else {
                // Both failure paths show the same message and leave the screen.
                activity.showLongToast("Imagem não encontrada.");
                activity.popFragment();
            }
        } else {
            activity.showLongToast("Imagem não encontrada.");
            activity.popFragment();
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // Both buttons route through onClick; other ids fall back to the base class.
        view.findViewById(R.id.categoria).setOnClickListener(this);
        view.findViewById(R.id.nova_foto).setOnClickListener(this);
    }
}
