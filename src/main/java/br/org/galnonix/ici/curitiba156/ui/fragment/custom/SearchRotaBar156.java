/*
 * Route search bar that inflates its own template, hides the localizarRota panel and the address
 * list, and otherwise relies on SearchRotaBar. determinarRota queues a MapaLocalTask with code 29
 * on the fragment's task service, but only when both origin and destination have coordinates.
 * postExecuteTask hides both views, shows the panel for a code 10 list holding one address without
 * latitude, and passes every other result to the superclass.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchRotaBar;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class SearchRotaBar156 extends SearchRotaBar {
    private View rootView;
    private LinearLayout rota;
    private RecyclerView enderecos_list;

    public SearchRotaBar156(Context context) {
        super(context);
        initViews(context);
    }

    public SearchRotaBar156(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchRotaBar156(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SearchRotaBar156(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public void determinarRota() {
        // If either coordinate is null, a toast is shown instead of queuing the task. The queued
        // task also carries codigoLicenca and google_key_direction from the fragment.
        LatLng latLngOrigem = this.enderecoOrigem.getCoordenada();
        LatLng latLngDestino = this.enderecoDestino.getCoordenada();

        if (latLngOrigem != null && latLngDestino != null)
            this.fragment.getTaskService().addTask(new MapaLocalTask(this, 29, latLngOrigem, latLngDestino,
                    this.fragment.codigoLicenca, this.fragment.google_key_direction));
        else
            this.activity.showLongToast("Não foi possível determinar a rota.");
    }

    public void initViews(Context context) {
        rootView = inflate(context, R.layout.template_searchbar_rota, this);

        this.rota = rootView.findViewById(R.id.localizarRota);
        this.enderecos_list = rootView.findViewById(R.id.enderecos_list);

        // Both start hidden; postExecuteTask or the superclass decides when they appear.
        rota.setVisibility(GONE);
        enderecos_list.setVisibility(GONE);
    }

    @Override
    public void postExecuteTask(Object result, int taskCode) {
        rota.setVisibility(GONE);
        enderecos_list.setVisibility(GONE);

        // Example: a code 10 list with one entry whose Latitude is null shows only the panel and
        // skips the superclass. Two entries, or one with latitude, go to super.postExecuteTask
        // with both views still hidden.
        if (taskCode == 10 && result instanceof List) {
            List<EnderecoModel> list = (List<EnderecoModel>) result;

            if (list.size() == 1 && list.get(0).Latitude == null)
                rota.setVisibility(VISIBLE);
            else
                super.postExecuteTask(result, taskCode);
        } else
            super.postExecuteTask(result, taskCode);
    }
}
