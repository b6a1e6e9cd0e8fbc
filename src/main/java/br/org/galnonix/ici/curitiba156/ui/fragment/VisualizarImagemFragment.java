/*
 * Shows a single photo of a Solicitacao, selected by indice. newInstance stores the request and
 * the index directly on the fragment. setFragmentArguments saves both into the state bundle, and
 * getFragmentArgs reads them back. setLayoutView resolves the photo URI from them, decodes it and
 * displays it.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class VisualizarImagemFragment extends BaseFragment156 {

    private Solicitacao solicitacao;
    private int indice;

    private static final String TAG = "VISUALIZAR_IMAGEM";
		
	/* ATRIBUTOS */
    private Uri foto;

	/* CONSTRUTOR FRAGMENT */
    public static VisualizarImagemFragment newInstance(Solicitacao solicitacao, int indice)
    {
        VisualizarImagemFragment fragment = new VisualizarImagemFragment();
        // These fields are not put in the arguments bundle, so after recreation they come back
        // only through the saved-state path below.
        fragment.solicitacao = solicitacao;
        fragment.indice = indice;

        fragment.setArguments();
        
        return fragment;	
    }
	
	/* FUNCOES NATIVAS DO FRAGMENT */
    public Bundle getFragmentArgs(Bundle savedInstanceState)
    {
        Bundle fragmentArgs = super.getFragmentArgs(savedInstanceState);

    	if ( savedInstanceState != null) {
            // State is restored only when a saved bundle exists; otherwise the values set by
            // newInstance stay in place.
            solicitacao = new Gson().fromJson(savedInstanceState.getString("solicitacao"), Solicitacao.class);
            indice = savedInstanceState.getInt("indice");
        }

    	return fragmentArgs;
    }

    @Override
    public void setFragmentArguments(Bundle outStateBundle)
    {
        // The request is stored as a Gson JSON string; the keys must match the ones read in
        // getFragmentArgs.
        outStateBundle.putString("solicitacao", new Gson().toJson(solicitacao));
        outStateBundle.putInt("indice", indice);
    }

    @Override
    protected void getLayoutField(View v) {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_visualizar_imagem, container, false);
        return v;
	}

	@Override
	protected void setLayoutView(View v, Bundle savedInstanceState)
	{
        setTitle("Visualizar foto");

        // Needs solicitacao to be set, either by newInstance or by restore, before the view is
        // laid out.
        foto = solicitacao.getFotoUri(indice, true);

        Bitmap bmp = Util.getBitmapFromUri(foto);

        ((ImageView)v.findViewById(R.id.imagem)).setImageBitmap(bmp);
	}

	@Override
	protected void setViewEvent(View v, Bundle savedInstanceState)
	{
    }
	
	public String getTAG() 
	{  
		return TAG;
	}

    @Override
    protected void loadData() {
    }
}
