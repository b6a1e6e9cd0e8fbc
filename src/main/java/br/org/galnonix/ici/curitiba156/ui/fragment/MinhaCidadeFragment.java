/*
 * Shows a fixed screen titled "Minha Cidade" and writes a city name into its layout. It loads no
 * data, takes no arguments and wires no events, so every lifecycle hook except the layout setup is
 * empty.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;

public class MinhaCidadeFragment extends BaseFragment156 {
    private static final String TAG = "MINHA_CIDADE";

    public static MinhaCidadeFragment newInstance() {
        MinhaCidadeFragment fragment = new MinhaCidadeFragment();
        // Called even without arguments, keeping the same creation path as the other fragments.
        fragment.setArguments();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded; the view returned is the one inflated here.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_minha_cidade, container, false);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void getLayoutField(View view) {

    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
    }

    @Override
    public void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle("Minha Cidade");
        TextView txtCidade = (TextView) view.findViewById(R.id.cidade);
        // The city text is fixed in code, not read from data.
        txtCidade.setText("Curitiba");
    }

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {

    }

}
