/*
 * Offers four ways to buy transport-card credit through other apps. setLayoutView labels each
 * button "Abrir" or "Instalar" depending on whether its package is installed. onClick first queues
 * a type 25 UsuarioTask carrying COD_ASSUNTO and a message naming the chosen option, then opens
 * the app, or its store page when it is missing. One option instead opens a chat link for a fixed
 * phone number with ACTION_VIEW. Clicks on any other view, such as menu_voltar, go to the base
 * class.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.controller.util.Util156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;

public class CartaoTransporteCreditoFragment extends BaseFragment156 {
    // <editor-fold desc="Atributos">
    public static final String TAG = "CARTAO_TRANSPORTE_CREDITO";
    /**
     * Each *_MSG constant is the text queued with the subject code when its button is clicked.
     * Each *_ID constant is the package name that is checked for installation and then opened, or
     * looked up in the store.
     */
    private static final String PIU_MSG = "BILHETAGEM ELETRÔNICA - COMPRA DE CRÉDITOS PELO APLICATIVO PIU.";
    private static final String PIU_ID = "br.com.qiwi.app";
    private static final String VAIDEBUS_MSG = "BILHETAGEM ELETRÔNICA - COMPRA DE CRÉDITOS PELO APLICATIVO WHATSAPP - VAIDEBUS.";
    private static final String VAIDEBUS_ID = "com.whatsapp";
    private static final String VAIDEBUS_TELEFONE = "5541999783100";
    private static final String RECARGAPAY_MSG = "BILHETAGEM ELETRÔNICA - COMPRA DE CRÉDITOS PELO APLICATIVO RECARGA PAY.";
    private static final String RECARGAPAY_ID = "com.recarga.recarga";
    private static final String MERCADO_PAGO_MSG = "BILHETAGEM ELETRÔNICA - COMPRA DE CRÉDITOS PELO APLICATIVO MERCADO PAGO.";
    private static final String MERCADO_PAGO_ID = "com.mercadopago.wallet";
    /**
     * Subject code shared by all four credit options; only the message text sent with it tells
     * them apart.
     */
    private static final Integer COD_ASSUNTO = 5716;

    private Button btnVaiDeBus;
    private Button btnPiu;
    private Button btnRecargaPay;
    private Button btnMercadoPago;

    // </editor-fold>

    // <editor-fold desc="onCreateView e get e set de elementos do layout">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartao_transporte_credito, container, false);
    }

    @Override
    public void getLayoutField(View layoutView) {
        btnRecargaPay = layoutView.findViewById(R.id.btn_recargapay);
        btnPiu = layoutView.findViewById(R.id.btn_piu);
        btnMercadoPago = layoutView.findViewById(R.id.btn_recargaMercadopago);
        btnVaiDeBus = layoutView.findViewById(R.id.btn_vaidebus);
    }

    @Override
    public void setLayoutView(View layoutView, Bundle savedInstanceState) {
        setTitle("Abastecer cartão");
        // Labels reflect installation when the layout is set; onClick checks again, so the action
        // taken follows the state at click time even if a label is out of date.
        if (Util156.appInstalledOrNot(RECARGAPAY_ID, activity))
            btnRecargaPay.setText("Abrir");
        else
            btnRecargaPay.setText("Instalar");

        if (Util156.appInstalledOrNot(PIU_ID, activity))
            btnPiu.setText("Abrir");
        else
            btnPiu.setText("Instalar");

        if (Util156.appInstalledOrNot(MERCADO_PAGO_ID, activity))
            btnMercadoPago.setText("Abrir");
        else
            btnMercadoPago.setText("Instalar");

        if (Util156.appInstalledOrNot(VAIDEBUS_ID, activity))
            btnVaiDeBus.setText("Abrir");
        else
            btnVaiDeBus.setText("Instalar");

    }

    @Override
    public void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    public void setViewEvent(View layoutView, Bundle savedInstanceState) {
        // All four buttons and menu_voltar share this fragment as listener, so onClick tells them
        // apart by view id.
        btnRecargaPay.setOnClickListener(this);
        btnPiu.setOnClickListener(this);
        btnMercadoPago.setOnClickListener(this);
        btnVaiDeBus.setOnClickListener(this);
        layoutView.findViewById(R.id.menu_voltar).setOnClickListener(this);
    }

    // </editor-fold>

    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recargapay:
                // The task is queued with null where other screens pass the fragment, and the app
                // is opened right away without waiting for the task.
                getTaskService().addTask(new UsuarioTask(null, 25, COD_ASSUNTO, RECARGAPAY_MSG));
                if (Util156.appInstalledOrNot(RECARGAPAY_ID, activity)) {
                    Util156.abrirAplicativoExterno(this, RECARGAPAY_ID);
                } else {
                    Util156.abrirLojaAplicativoExterno(this, RECARGAPAY_ID);
                }
                // Returning here skips super.onClick, which is reached only by ids not handled in
                // this switch.
                return;
            case R.id.btn_piu:
                getTaskService().addTask(new UsuarioTask(null, 25, COD_ASSUNTO, PIU_MSG));
                if (Util156.appInstalledOrNot(PIU_ID, activity)) {
                    Util156.abrirAplicativoExterno(this, PIU_ID);
                } else {
                    Util156.abrirLojaAplicativoExterno(this, PIU_ID);
                }
                return;
            case R.id.btn_recargaMercadopago:
                getTaskService().addTask(new UsuarioTask(null, 25, COD_ASSUNTO, MERCADO_PAGO_MSG));
                if (Util156.appInstalledOrNot(MERCADO_PAGO_ID, activity)) {
                    Util156.abrirAplicativoExterno(this, MERCADO_PAGO_ID);
                } else {
                    Util156.abrirLojaAplicativoExterno(this, MERCADO_PAGO_ID);
                }
                return;
            case R.id.btn_vaidebus:
                getTaskService().addTask(new UsuarioTask(null, 25, COD_ASSUNTO, VAIDEBUS_MSG));
                if (Util156.appInstalledOrNot(VAIDEBUS_ID, activity)) {

                    // This option does not launch the package by name; it opens a chat link for
                    // the fixed phone number with a generic view intent, relying on the installed
                    // app to handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + VAIDEBUS_TELEFONE));
                    startActivity(intent);

                } else {
                    Util156.abrirLojaAplicativoExterno(this, VAIDEBUS_ID);
                }
                return;
        }
        super.onClick(view);
    }

    // </editor-fold>

    // <editor-fold desc="Save Data">
    @Override
    protected void loadData() {
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // Only delegates; this screen has no saved state of its own to restore.
        return super.getFragmentArgs(savedInstanceState);
    }
    // </editor-fold>

    // <editor-fold desc="TAG">
    @Override
    public String getTAG() {
        return TAG;
    }
    // </editor-fold>

    // <editor-fold desc="Criação da instancia">
    public static CartaoTransporteCreditoFragment newInstance() {
        CartaoTransporteCreditoFragment fragment = new CartaoTransporteCreditoFragment();
        fragment.setArguments();
        return fragment;
    }
    // </editor-fold>
}
