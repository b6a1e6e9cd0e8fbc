/*
 * Web view fragment for the registration-data screen. It keeps an isEdicaoCadastro flag in its
 * arguments Bundle, so the flag is written by setFragmentArguments and restored by
 * getFragmentArgs. When the flag is set, laying out the view raises the static
 * MainFragment.REFRESH_USER flag.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentWebView;

public class BaseFragmentWebViewApp extends BaseFragmentWebView {
    private boolean isEdicaoCadastro = false;

    public static BaseFragmentWebViewApp newInstance(String linkUrl, boolean isEdicaoCadastro) {
        BaseFragmentWebViewApp fragment = new BaseFragmentWebViewApp();
        fragment.linkUrl = linkUrl;
        fragment.isEdicaoCadastro = isEdicaoCadastro;

        fragment.showLoading = true;

        fragment.setArguments();

        return fragment;
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);

        if (args != null) {
            // A missing key reads as false, so a Bundle without it turns editing mode off.
            isEdicaoCadastro = args.getBoolean("isEdicaoCadastro");
        }

        return args;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is delegated to the activity's fragment back handling rather than the
        // parent's.
        activity.onBackPressedFragment();
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        super.setFragmentArguments(args);

        args.putBoolean("isEdicaoCadastro", isEdicaoCadastro);
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        setTitle(getString(R.string.dados_cadastrais));

        // actionBar must already be assigned here, since the back arrow is set before the parent's
        // setLayoutView runs.
        ImageView seta = (ImageView) actionBar.findViewById(R.id.icone_voltar);
        seta.setImageResource(R.drawable.ic_seta_voltar);

        super.setLayoutView(rootView, savedInstanceState);

        if (isEdicaoCadastro) {
            MainFragment.REFRESH_USER = true;
        }
    }
}
