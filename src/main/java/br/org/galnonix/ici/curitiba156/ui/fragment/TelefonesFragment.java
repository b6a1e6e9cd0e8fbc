/*
 * Shows a list of useful phone numbers and lets the user call one after confirming. onStart either
 * queues a TelefonesTask with id 1015 or, when entries are already cached in lista, rebuilds the
 * rows from that cache. postExecuteTask receives the task result and passes it to
 * CarregarTelefones. CarregarTelefones inflates one row per entry into itens_telefones and
 * attaches a tap handler to each row. The tap handler queues a UsuarioTask and, only when
 * CALL_PHONE is granted, opens a confirmation dialog that starts the call.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.TelefoneResponse;
import br.org.galnonix.ici.curitiba156.controller.task.TelefonesTask;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;

import java.util.ArrayList;
import java.util.List;

public class TelefonesFragment extends BaseFragment156 {

    /**
     * Rows are added to this container; it is bound in getLayoutField and stays null until then,
     * which is why onStart checks it before rebuilding rows.
     */
    private LinearLayout itens_telefones;
    /**
     * Cache of the last loaded entries; onStart uses its emptiness to choose between fetching from
     * the task and redrawing from memory.
     */
    List<TelefoneResponse> lista = new ArrayList<>();


    private static final String TAG = "TELEFONES";

    /* CONSTRUTOR FRAGMENT */
    public static TelefonesFragment newInstance()
    {
        TelefonesFragment fragment = new TelefonesFragment();
        fragment.setArguments();

        return fragment;
    }

    /* FUNCOES UTILITARIAS DO FRAGMENT */

    /* CARREGAR TELEFONES */
    public void CarregarTelefones(List<TelefoneResponse> lista)
    {
        final LayoutInflater inflater = getLayoutInflater();

        // Keeping the list lets onStart redraw the rows after the view is recreated without
        // running the task again.
        this.lista = lista;

        for(final TelefoneResponse telefone : lista)
        {
            // Inflating with attachToRoot false takes layout params from the container, while
            // addView below does the actual attaching.
            View v = inflater.inflate(R.layout.fragment_telefone_item, itens_telefones,false);
            v.setTag(telefone);

            TextView nome = (TextView)v.findViewById(R.id.nome_telefone);
            nome.setText(telefone.nome);

            TextView nr_telefone = (TextView)v.findViewById(R.id.nrtelefone);
            nr_telefone.setText(telefone.telefone);

            ImageView imgview = (ImageView)v.findViewById(R.id.logo);
            // The icon is picked by TelefoneResponse.getIcone from the phone number itself, not
            // from the name.
            int resourceImg = TelefoneResponse.getIcone(telefone.telefone);
            imgview.setImageResource(resourceImg);

            itens_telefones.addView(v);

            v.findViewById(R.id.telefones_uteis).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getTag();

                    // The usage task is queued on every tap, before the permission check, so it is
                    // queued even when no call follows.
                    getTaskService().addTask(new UsuarioTask(null, 25, telefone.codigoInformacao, telefone.nome));

                    // Permission is only checked here, never requested; without it the user just
                    // gets a toast.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    {
                        getDialog("", "Deseja ligar?", "SIM", "Não", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch( which )
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // ACTION_CALL dials immediately instead of opening the
                                        // dialer, which is why CALL_PHONE must be granted.
                                        final Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + telefone.telefone));
                                        // Without this check, startActivity would throw when no
                                        // app can handle the tel: URI.
                                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getContext(), "Não foi possível carregar", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }

                                dialog.dismiss();
                            }
                        }).show();
                    }
                    else
                        Toast.makeText(getContext(), "Necessário liberar a permissão de chamada", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /* FUNCOES NATIVAS DO FRAGMENT */
    public Bundle getFragmentArgs(Bundle savedInstanceState)
    {
        return super.getFragmentArgs(savedInstanceState);
    }

    @Override
    protected void setFragmentArguments(Bundle outStateBundle)
    {
    }

    @Override
    public void getLayoutField(View v) {
        // Binds the row container that CarregarTelefones fills.
        itens_telefones = (LinearLayout)v.findViewById(R.id.itens_telefones);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_telefones, container, false);
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // An empty cache triggers a fetch, so a load that returned an empty list fetches again on
        // every start. The child-count check rebuilds rows only for a fresh, empty view, so rows
        // are not duplicated when the view still holds them.
        if(lista.isEmpty())
            getTaskService().addTask(new TelefonesTask(this, 1015, null));
        else if(itens_telefones != null && itens_telefones.getChildCount() == 0)
            CarregarTelefones(lista);
    }

    @Override
    public void setLayoutView(View v, Bundle savedInstanceState)
    {
        // Sets the title, shows the menu icon in the back-icon slot and makes the extra bar
        // visible.
        setTitle(getString(R.string.title_telefones));
        ((ImageView)actionBar.findViewById(R.id.icone_voltar)).setImageResource(R.drawable.icn_menu);

        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
    }

    public void setViewEvent(View v, Bundle savedInstanceState)
    {
    }

    public String getTAG()
    {
        return TAG;
    }

    public void onClick(View v)
    {
        v.getId();

        super.onClick(v);
    }

    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
    }

    protected void loadData()
    {
    }

    @Override
    public void postExecuteTask(Object result, int taskId)
    {
        // Matches the task id queued in onStart; results for other ids are ignored.
        if (taskId == 1015)
        {
            // Any non-List result, including null, shows the error toast. The list items are cast
            // to TelefoneResponse without a check.
            if ( result != null && result instanceof List)
                CarregarTelefones((List)result);
            else
                showLongToast("Não foi possível atualizar as informações.");
        }
    }
}
