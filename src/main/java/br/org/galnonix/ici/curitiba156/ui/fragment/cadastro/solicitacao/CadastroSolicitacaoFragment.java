/*
 * Collects and submits a city service request in one of three modes: normal, donation or
 * street-light pole. The factory methods fix the mode and the chosen type, subject and
 * subdivision, and clear the saved state files. onCreateView and setLayoutView then build the
 * mode's layout, and loadData fetches the subdivision's extra questions through task 611. onStart
 * picks up whatever the user chose on other screens: a new subject or subdivision, a pole, or a
 * map address. Submitting validates the form on a worker thread and queues task 660, and
 * postExecuteTask handles both task results and picked photos. Fields other than mode and
 * fromReconhecimento survive recreation as Gson JSON in STATE_FILE, written by onSaveInstanceState
 * and read back by getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.CadastroSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.RespostaDadosImportantesRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.curitiba156.controller.firebase.FirebaseEvents;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.EnderecoPoste156;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TipoSolicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.MapaFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156Listener;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.ImagemSlider;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.dadosimportantes.DadosImportantesView;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own listener for several inputs. The dialog callback picks the photo source, the
 * radio group switches between the requester's address and a map address, and a map tap opens the
 * full map screen.
 */
public class CadastroSolicitacaoFragment extends MapaBaseFragment156 implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, GoogleMap.OnMapClickListener {

    /**
     * The mode picks the layout in onCreateView, the panels in setLayout and the branch that
     * builds the answers in validaCadastro.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_DOACAO = 1;
    private static final int MODE_POSTE = 2;

    /**
     * Holds the last address accepted by setEndereco, or the pole's address in pole mode.
     * validaCadastro reads the street fields from it, while this.endereco only decides whether an
     * address is present. setEndereco does not clear it when it rejects an address.
     */
    public EnderecoModel enderecoAux;
    public static final String TAG = "CADASTRO_SOLICITACAO";
    /**
     * Lives under "main/" next to "dadosimportantesview.state". The factories write null to both
     * files so a new form does not restore values left by an earlier one.
     */
    private static final String STATE_FILE = "cadastrosolicitacao.state";
    private int mode;
    /**
     * onStart sets this to false when it replaces this fragment with one of another mode, so
     * loadData skips the question fetch on the instance being discarded.
     */
    private boolean load = true;
    private DadosImportantesView dadosImportantes;
    private List<ItemDadoImportante> doacoes;
    /**
     * Holds the pole chosen on the map. Besides pole mode, validaEndereco reads it: a number of 0
     * is accepted only while a pole is set.
     */
    private PosteResponse poste = null;
    private TextView txt_addFoto, endereco_busca,
            strEndecoMapa;

    private ImagemSlider slider;

    private EditText dsCep
            , dsComplemento
            , dsPontoReferencia
            , dsPontoReferencia2
            , dsDescricao
            ;

    private RadioGroup rdMesmoEndereco;
    private Switch cbSigilo;
    /**
     * True means the request uses the requester's registered address. The factories set it to
     * true, and setLayout falls back to false when that address is unusable.
     */
    private boolean selectedMesmoEndereco, layoutOk = false;
    public static final int TOTAL_IMAGENS = 2;
    private TipoSolicitacao tipoSolicitacao;
    private Subdivisao subdivisao;
    private Assunto assunto;

    /**
     * Caches the subdivision's question definitions. When the list is non-empty, loadData rebuilds
     * the question view from it instead of fetching again through task 611.
     */
    private List<DadosImportantesResponse> dadosImportantesList;

    /**
     * Chooses which Firebase event name is logged after a successful submission.
     */
    private boolean fromReconhecimento = false;
    private LinearLayout placaPoste;

    /**
     * Picks pole mode when the subdivision's service code equals the pole subdivision's, otherwise
     * normal mode. For example, equal CodigoServico values give MODE_POSTE. subdivisao must be
     * non-null whenever Curitiba156.SUBDIVISAO_POSTE is set, because its CodigoServico is read.
     */
    public static CadastroSolicitacaoFragment newInstance(TipoSolicitacao tipoSolicitacao, Assunto assunto, Subdivisao subdivisao, boolean fromReconhecimento) {
        CadastroSolicitacaoFragment fragment = new CadastroSolicitacaoFragment();
        fragment.mode = Curitiba156.SUBDIVISAO_POSTE != null && subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_POSTE.CodigoServico ? MODE_POSTE : MODE_NORMAL;
        fragment.fromReconhecimento = fromReconhecimento;
        fragment.tipoSolicitacao = tipoSolicitacao;
        fragment.assunto = assunto;
        fragment.subdivisao = subdivisao;
        fragment.selectedMesmoEndereco = true;
        fragment.doacoes = null;
        fragment.poste = null;
        fragment.load = true;
        // Writing null clears the saved state, so that getFragmentArgs of the new instance finds
        // no map to restore.
        Util.saveArgumentsToFile("main/", STATE_FILE, null);
        Util.saveArgumentsToFile("main/", "dadosimportantesview.state", null);
        fragment.setArguments();
        return fragment;
    }

    /**
     * Always builds a donation form. The given items are shown as chips and become the request
     * answers, each item's Total sent as the answer value.
     */
    public static CadastroSolicitacaoFragment newInstance(TipoSolicitacao tipoSolicitacao, Assunto assunto, Subdivisao subdivisao, List<ItemDadoImportante> doacoes, boolean fromReconhecimento) {
        CadastroSolicitacaoFragment fragment = new CadastroSolicitacaoFragment();
        fragment.mode = MODE_DOACAO;
        fragment.fromReconhecimento = fromReconhecimento;
        fragment.tipoSolicitacao = tipoSolicitacao;
        fragment.assunto = assunto;
        fragment.subdivisao = subdivisao;
        fragment.selectedMesmoEndereco = true;
        fragment.doacoes = doacoes;
        Util.saveArgumentsToFile("main/", STATE_FILE, null);
        Util.saveArgumentsToFile("main/", "dadosimportantesview.state", null);
        fragment.setArguments();
        return fragment;
    }

    /**
     * Clears every marker, then centres on the address at zoom 17 with a blue pin. With a null
     * address the map is simply left empty. The model is set as the marker tag so it can be read
     * back from the marker.
     */
    private void addEndereco(EnderecoModel endereco) {
        if (map != null) {
            map.clear();

            if (endereco != null) {

                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(endereco.getCoordenada())
                        .zoom(17)
                        .build();

                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                MarkerOptions marker = new MarkerOptions()
                        .position(endereco.getCoordenada())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_boneco_pin_azul));

                endereco.marker = map.addMarker(marker);
                endereco.marker.setTag(endereco);
            }
        }
    }

    /**
     * Same as addEndereco but for the selected pole, using the lighting pin icon.
     */
    private void addPosteMapa() {
        if (map != null) {
            map.clear();

            if (poste != null) {

                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(poste.getCoordenada())
                        .zoom(17)
                        .build();

                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                MarkerOptions marker = new MarkerOptions()
                        .position(poste.getCoordenada())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_iluminacao_hover));

                poste.marker = map.addMarker(marker);
                poste.marker.setTag(poste);
            }
        }
    }

    /**
     * The modal opens on the calling thread, then the validation and request building run on a new
     * thread. When validation fails the modal is removed here. On success it stays up until
     * postExecuteTask handles request code 660.
     */
    private synchronized void doCadastroSolicitacao() {
        activity.showModal("Salvando pedido...");
        new Thread(() -> {
            CadastroSolicitacaoRequest cadastroSolicitacaoRequest = validaCadastro();
            if (cadastroSolicitacaoRequest != null) {
                getTaskService().addTask(new SolicitacaoTask(this, 660, cadastroSolicitacaoRequest));
            } else {
                activity.removeModal();
            }
        }).start();
    }

    /**
     * Shows either the requester's address summary or the address panel. For example, Logradouro
     * "Rua A", Numero 10 and Bairro "Centro" render as "Rua A, 10 - Centro", and the bairro part
     * is dropped when Bairro is null. In the panel branch setEndereco re-renders the current
     * address without a toast. The map is recentred only when moveMap is true, which happens only
     * on a radio change.
     */
    private void doMesmoEndereco(View view, boolean moveMap) {
        if (selectedMesmoEndereco) {
            view.findViewById(R.id.endereco_solicitante).setVisibility(View.VISIBLE);
            view.findViewById(R.id.painel_endereco).setVisibility(View.GONE);
            StringBuilder endereco = new StringBuilder();
            endereco.append(Curitiba156.SOLICITANTE.Endereco.Logradouro).append(", ").append(Curitiba156.SOLICITANTE.Endereco.Numero);
            if (Curitiba156.SOLICITANTE.Endereco.Bairro != null)
                endereco.append(" - ").append(Curitiba156.SOLICITANTE.Endereco.Bairro.Nome);
            ((TextView) view.findViewById(R.id.endereco)).setText(endereco.toString());
        } else {
            view.findViewById(R.id.endereco_solicitante).setVisibility(View.GONE);
            view.findViewById(R.id.painel_endereco).setVisibility(View.VISIBLE);
            setEndereco(this.endereco, false);
            if (moveMap) {
                setEnderecoMapa();
            }
        }
    }

    /**
     * Rebuilds the read-only list of donated items: the views are removed first so that repeated
     * calls don't duplicate chips. The delete button is hidden here, and each chip gets 5dp side
     * padding and a 10dp top margin.
     */
    private void setDoacoes(View view) {
        FlexboxLayout flexboxLayoutDoacoes = view.findViewById(R.id.doacoes);
        flexboxLayoutDoacoes.removeAllViews();
        if (doacoes != null) {

            LayoutInflater inflater = this.activity.getLayoutInflater();

            for (ItemDadoImportante doacao : doacoes) {

                LinearLayout layoutTotalDescricao = (LinearLayout) inflater.inflate(R.layout.fragment_cadastro_doacao_item_doacao, null);

                TextView total = layoutTotalDescricao.findViewById(R.id.total);
                total.setText(doacao.Total + "");

                TextView descricao = layoutTotalDescricao.findViewById(R.id.descricao);
                descricao.setText(doacao.NomeItem + "");
                int p5 = Util.dpToPx(5);

                layoutTotalDescricao.findViewById(R.id.excluir_doacao).setVisibility(View.GONE);

                layoutTotalDescricao.setPadding(p5, 0, p5, 0);

                int margin = Util.dpToPx(10);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = margin;
                layoutTotalDescricao.setLayoutParams(layoutParams);
                flexboxLayoutDoacoes.addView(layoutTotalDescricao);
            }

        }
    }

    /**
     * Accepts only addresses whose Cidade equals "Curitiba", ignoring case. Any other address sets
     * this.endereco to null, so validaCadastro later stops with "Endereço não selecionado". A null
     * number is shown as "0". The toasts appear only when showError is true, which is the case for
     * the map pick in onStart.
     */
    private void setEndereco(EnderecoModel endereco, boolean showError) {

        this.endereco = endereco;

        if (endereco != null) {
            if ("Curitiba".equalsIgnoreCase(endereco.Cidade)) {
                dsComplemento.setText(endereco.Complemento);
                dsPontoReferencia.setText("");

                strEndecoMapa.setVisibility(View.VISIBLE);
                String strTipo = endereco.TipoLogradouro != null ? endereco.TipoLogradouro + " " : "";
                String strNum = endereco.Numero == null ? "0" : endereco.Numero;
                strEndecoMapa.setText(strTipo + endereco.Logradouro + ", " + strNum + " - " + endereco.Bairro);
                enderecoAux = endereco;
            } else {
                this.endereco = null;

                dsComplemento.setText("");
                dsPontoReferencia.setText("");

                strEndecoMapa.setText("");
                strEndecoMapa.setVisibility(View.GONE);

                if (showError)
                    showLongToast("CEP fora do contexto do aplicativo");
            }
        } else {

            dsComplemento.setText("");
            dsPontoReferencia.setText("");

            strEndecoMapa.setText("");
            strEndecoMapa.setVisibility(View.GONE);
            if (showError)
                showLongToast(R.string.cep_inexistente);
        }
    }

    /**
     * Uses zoom 14 on the address, or zoom 12 on the client's centre when there is no coordinate.
     * addEndereco then moves the camera again, so a present address ends at zoom 17.
     */
    private void setEnderecoMapa() {

        LatLng coord = this.endereco != null ? this.endereco.getCoordenada() : null;

        if (coord != null) {
            zoom = 14F;
            moveMap(coord, false, 14F);
        } else {
            zoom = 12F;
            moveMap(Curitiba156.ID_CLIENTE.CENTER, false, 12F);
        }

        addEndereco(this.endereco);

    }

    /**
     * A null view falls back to getView(). Each mode first clears the slider and then reloads the
     * temporary photos for slots 0 and 1 when their files exist, so photos taken before recreation
     * reappear. Sigilo is hidden and unchecked whenever the subdivision does not allow it, which
     * keeps a hidden switch from marking the request confidential.
     */
    private void setLayout(View view, Bundle savedInstanceState) {

        if (view == null)
            view = this.getView();

        if (mode == MODE_POSTE) {
            slider.resetFoto();
            //assunto
            if (assunto != null) {
                view.findViewById(R.id.assuntoSel).setOnClickListener(this);
                ((ImageView) view.findViewById(R.id.icone_assunto)).setImageResource(assunto.getIconeAssunto(false));
                TextView txtAssunto = (TextView) view.findViewById(R.id.assunto);
                txtAssunto.setText(assunto.NomeAssunto);
            }
            //subdivisao
            if (subdivisao != null) {
                view.findViewById(R.id.subdivisaoSel).setOnClickListener(this);
                ((TextView) view.findViewById(R.id.subdivisao)).setText(subdivisao.NomeSubdivisao);
            }
            //sigilo
            if (subdivisao.PermiteSigilo) {
                TextView txtSub = (TextView) view.findViewById(R.id.subdivisao);
                txtSub.setText(subdivisao.NomeSubdivisao);
            } else {
                view.findViewById(R.id.painel_sigilo).setVisibility(View.GONE);
                cbSigilo.setChecked(false);
            }
            //foto
            if (!subdivisao.PermiteImagem) {
                slider.setVisibility(View.GONE);
                txt_addFoto.setVisibility(View.GONE);
            } else {
                slider.setVisibility(View.VISIBLE);
                txt_addFoto.setVisibility(View.VISIBLE);
                File file = Solicitacao.getFotoFileTemp(0);
                if (file.exists())
                    slider.putFoto(0, Uri.fromFile(file));

                File file2 = Solicitacao.getFotoFileTemp(1);
                if (file2.exists())
                    slider.putFoto(1, Uri.fromFile(file2));
            }

            // Shows the pole's summary and plate number if a pole was already chosen.
            setPoste(view);

            // In pole mode only the sigilo switch is restored from the bundle, because the address
            // radio is not used.
            if (savedInstanceState != null) {
                cbSigilo.setChecked(savedInstanceState.getBoolean("cbSigilo"));
            }

        } else {
            if (mode == MODE_DOACAO) {

                slider.resetFoto();
                strEndecoMapa.setVisibility(View.GONE);
                setDoacoes(view);
                slider.setVisibility(View.VISIBLE);

                File file = Solicitacao.getFotoFileTemp(0);
                if (file.exists())
                    slider.putFoto(0, Uri.fromFile(file));

                File file2 = Solicitacao.getFotoFileTemp(1);
                if (file2.exists())
                    slider.putFoto(1, Uri.fromFile(file2));

                cbSigilo.setChecked(false);
                view.findViewById(R.id.painel_sigilo).setVisibility(View.GONE);

            } else {
                slider.resetFoto();
                strEndecoMapa.setVisibility(View.GONE);
                //assunto
                if (this.assunto != null) {
                    view.findViewById(R.id.assuntoSel).setOnClickListener(this);
                    ((ImageView) view.findViewById(R.id.icone_assunto)).setImageResource(assunto.getIconeAssunto(false));
                    TextView txtAssunto = (TextView) view.findViewById(R.id.assunto);
                    txtAssunto.setText(assunto.NomeAssunto);
                }
                //subdivisao
                if (this.subdivisao != null) {
                    view.findViewById(R.id.subdivisaoSel).setOnClickListener(this);
                    TextView txtSub = (TextView) view.findViewById(R.id.subdivisao);
                    txtSub.setText(subdivisao.NomeSubdivisao);
                }
                //sigilo
                if (subdivisao.PermiteSigilo) {
                    view.findViewById(R.id.painel_sigilo).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.painel_sigilo).setVisibility(View.GONE);
                    cbSigilo.setChecked(false);
                }
                //foto
                if (!subdivisao.PermiteImagem) {
                    slider.setVisibility(View.GONE);
                } else {
                    slider.setVisibility(View.VISIBLE);
                    File file = Solicitacao.getFotoFileTemp(0);
                    if (file.exists()) slider.putFoto(0, Uri.fromFile(file));

                    File file2 = Solicitacao.getFotoFileTemp(1);
                    if (file2.exists()) slider.putFoto(1, Uri.fromFile(file2));
                }
            }

            // After recreation the saved radio choice wins and the requester-address checks below
            // are skipped.
            if (savedInstanceState != null) {
                selectedMesmoEndereco = savedInstanceState.getBoolean("rdMesmoEndereco");
                cbSigilo.setChecked(savedInstanceState.getBoolean("cbSigilo"));
                rdMesmoEndereco.check(selectedMesmoEndereco ? R.id.mesmo_endereco_sim : R.id.mesmo_endereco_nao);
                doMesmoEndereco(view, false);
                return;
            } else if (selectedMesmoEndereco) {
                if (Curitiba156.SOLICITANTE.Endereco == null
                        || Curitiba156.SOLICITANTE.Endereco.Bairro == null
                        || Curitiba156.SOLICITANTE.Endereco.Oficial == false
                        || !Curitiba156.SOLICITANTE.Endereco.Cidade.equalsIgnoreCase("Curitiba")
                        || !Curitiba156.SOLICITANTE.Endereco.Estado.equalsIgnoreCase("PR")
                        || !Util.temValor(Curitiba156.SOLICITANTE.Endereco.Logradouro)
                        ) {
                    selectedMesmoEndereco = false;
                    doMesmoEndereco(view, false);
                } else {
                    rdMesmoEndereco.check(R.id.mesmo_endereco_sim);
                    doMesmoEndereco(view, false);
                }
            } else {
                rdMesmoEndereco.check(R.id.mesmo_endereco_sim);
                doMesmoEndereco(view, false);
            }

            // Checking "no" and then -1 leaves neither option selected. validaCadastro then takes
            // its map-address branch and requires this.endereco.
            if (!selectedMesmoEndereco) {
                rdMesmoEndereco.check(R.id.mesmo_endereco_nao);
                rdMesmoEndereco.check(-1);
                // Cidade is read only when the requester has a stored address.
                if (Curitiba156.SOLICITANTE.Endereco != null
                        && Curitiba156.SOLICITANTE.Endereco.Cidade.equalsIgnoreCase("Curitiba")
                        && Curitiba156.SOLICITANTE.Endereco.Oficial) {
                    view.findViewById(R.id.modo_endereco).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.modo_endereco).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Falls back to getView() and does nothing if there is no view yet, which can happen when
     * onStart calls it with null.
     */
    private void setPoste(View view) {

        if (view == null)
            view = this.getView();

        if (view != null) {
            if (poste != null) {
                view.findViewById(R.id.endereco_solicitante).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.endereco)).setText(poste.toString());
                ((TextView) placaPoste.findViewById(R.id.descricao)).setText(poste.NumeroIdentificacao);
            } else {
                view.findViewById(R.id.endereco_solicitante).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses zoom 14 on the pole, or zoom 11 on the client's centre when there is no pole.
     * addPosteMapa then moves to zoom 17 when a pole is present.
     */
    private void setPosteMapa() {

        LatLng coord = this.poste != null ? this.poste.getCoordenada() : null;

        if (coord != null) {
            zoom = 14F;
            moveMap(coord, false, 14F);
        } else {
            zoom = 11F;
            moveMap(Curitiba156.ID_CLIENTE.CENTER, false, 11F);
        }

        addPosteMapa();

    }

    /**
     * Returns the finished request, or null after a toast on the first failed check. The checks
     * run in this order: the pole, the address source, the description, the number, then the extra
     * answers. Images are attached last.
     */
    private CadastroSolicitacaoRequest validaCadastro() {
        String strCep = "",
                strEndereco = "",
                strNumero = "",
                strTipoLog = "",
                strComplemento = "",
                strPontoRef = "",
                strDsLatitude = "",
                strDsLongitude = "";

        BairroModel bairro = null;

        if (mode == MODE_POSTE) {
            if (poste == null) {
                showLongToast("Poste não selecionado.");
                return null;
            }

            if (!Util.temValor(poste.NumeroIdentificacao)) {
                showLongToast("Placa de identificação do poste não localizada, favor entrar em contato com a central via telefone.");
                return null;
            }

            // The pole's own address is used when present; otherwise the pole is wrapped in
            // EnderecoPoste156. The two fields receive separate wrapper instances in that case.
            this.endereco = poste.endereco != null ? poste.endereco : new EnderecoPoste156(poste);
            this.enderecoAux = poste.endereco != null ? poste.endereco : new EnderecoPoste156(poste);
        }

        // In poste mode the address fields are taken from the pole's address set above
        if (mode != MODE_POSTE && rdMesmoEndereco.getCheckedRadioButtonId() == R.id.mesmo_endereco_sim) {
            strCep = Curitiba156.SOLICITANTE.Endereco.CEP;
            strEndereco = Curitiba156.SOLICITANTE.Endereco.Logradouro;
            strNumero = "" + Curitiba156.SOLICITANTE.Endereco.Numero;
            strComplemento = Curitiba156.SOLICITANTE.Endereco.Complemento;
            strDsLatitude = Curitiba156.SOLICITANTE.Endereco.Latitude;
            strDsLongitude = Curitiba156.SOLICITANTE.Endereco.Longitude;
            strPontoRef = dsPontoReferencia2.getText().toString();
            bairro = Curitiba156.SOLICITANTE.Endereco.Bairro;
        } else {
            // This branch also covers pole mode. If enderecoAux is null, every address string
            // stays empty and bairro falls back below.
            if (this.endereco == null) {
                showLongToast("Endereço não selecionado.");
                return null;
            }

            if (enderecoAux != null) {
                // The CEP is kept only when its unmasked, trimmed form has exactly 8 characters;
                // otherwise it stays empty.
                if (Util.temValor(enderecoAux.CEP) && Util.unmask(enderecoAux.CEP).trim().length() == 8) {
                    strCep = Util.unmask(enderecoAux.CEP).trim();
                }

                strTipoLog = enderecoAux.TipoLogradouro;
                if (enderecoAux.TipoLogradouro != null) {
                    strEndereco = enderecoAux.TipoLogradouro + " " + enderecoAux.Logradouro;
                } else {
                    strEndereco = enderecoAux.Logradouro;
                }

                strNumero = enderecoAux.Numero;
                strComplemento = dsComplemento != null ? dsComplemento.getText().toString() : "";
                strDsLatitude = enderecoAux.Latitude;
                strDsLongitude = enderecoAux.Longitude;
                bairro = enderecoAux.Bairro;
                strPontoRef = dsPontoReferencia.getText().toString();
            }
        }

        // A missing bairro or bairro name becomes "Centro" with code 0. Otherwise accents are
        // removed in place on the model that was passed in, which may be the requester's stored
        // address.
        if (bairro == null || !Util.temValor(bairro.Nome)) {
            bairro = new BairroModel();
            bairro.Nome = "Centro";
            bairro.Codigo = 0L;
        } else {
            bairro.Nome = Util.removeAccents(bairro.Nome);
        }

        // A blank number is sent as "1".
        if (!Util.temValor(strNumero)) {
            strNumero = "1";
        }

        boolean sigiloso = cbSigilo.isChecked();
        String descricao = "";

        // For the SOLICITACAO type the subdivision's default text is sent; every other type
        // requires the typed description.
        if (tipoSolicitacao == TipoSolicitacao.SOLICITACAO) {
            descricao = subdivisao.DescricaoPadrao;
        } else {
            descricao = dsDescricao.getText().toString();
            if (!Util.temValor(descricao)) {
                showLongToast("O campo Descrição é obrigatório.");
                return null;
            }
        }

        String msg = validaEndereco(strNumero);
        if (Util.temValor(msg)) {
            showLongToast(msg);
            return null;
        }

        List<RespostaDadosImportantesRequest> respostas = null;

        // The extra-question view returns its error messages. They are joined with newlines, for
        // example two messages become "a\nb", and shown in a single toast.
        if (mode == MODE_NORMAL) {
            List<String> list = dadosImportantes.validation();
            if (list != null && list.size() > 0) {
                StringBuilder strMsgs = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    strMsgs.append(i > 0 ? "\n" : "");
                    strMsgs.append(list.get(i));
                }
                showLongToast(strMsgs.toString());
                return null;
            }
            respostas = dadosImportantes.respostas;
        } else if (mode == MODE_POSTE) {
            List<String> list = dadosImportantes.validation();
            if (list != null && list.size() > 0) {
                StringBuilder strMsgs = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    strMsgs.append(i > 0 ? "\n" : "");
                    strMsgs.append(list.get(i));
                }
                showLongToast(strMsgs.toString());
                return null;
            }
            respostas = dadosImportantes.respostas;
            // Pole mode also appends the pole's plate number as an answer under the pole item
            // code, to the list returned by the question view.
            RespostaDadosImportantesRequest item = new RespostaDadosImportantesRequest();
            item.CodigoAssuntoDadoImp = Curitiba156.SUBDIVISAO_POSTE.CodigoItemPoste;
            item.Valor = poste.NumeroIdentificacao;
            respostas.add(item);
        } else {
            // Donation mode has no question view: each item becomes an answer with its code and
            // its Total as a string, for example 3 becomes "3".
            respostas = new ArrayList<>();
            for (ItemDadoImportante itemRepostaAux : doacoes) {
                RespostaDadosImportantesRequest itemResposta = new RespostaDadosImportantesRequest();
                itemResposta.CodigoAssuntoDadoImp = itemRepostaAux.CodigoItem;
                itemResposta.Valor = "" + itemRepostaAux.Total;
                respostas.add(itemResposta);
            }
        }

        CadastroSolicitacaoRequest request = new CadastroSolicitacaoRequest();
        request.Tipo = tipoSolicitacao.valor;
        request.Usuario.Codigo = Curitiba156.SOLICITANTE.Codigo;

        request.Assunto.CodigoServico = subdivisao.CodigoServico;
        request.DadoImportante = respostas;
        request.Descricao = descricao;
        request.Sigiloso = sigiloso;

        request.Endereco.Cidade = "Curitiba";
        request.Endereco.Estado = "PR";
        request.Endereco.Uf = "PR";
        // The CEP passes the 8-character check a second time, so values from the requester's
        // address are filtered too.
        request.Endereco.CEP = Util.temValor(strCep) && Util.unmask(strCep).trim().length() == 8 ? Util.unmask(strCep) : "";
        request.Endereco.TipoLogradouro = strTipoLog;
        request.Endereco.Logradouro = strEndereco;
        request.Endereco.Numero = strNumero;
        request.Endereco.Complemento = strComplemento;
        request.Endereco.Transversal1 = "";
        request.Endereco.Bairro = bairro;
        request.Endereco.Latitude = strDsLatitude;
        request.Endereco.Longitude = strDsLongitude;

        request.PontoReferencia = strPontoRef;

        // Each filled slot is read as bytes, Base64-encoded without line breaks and then
        // URL-encoded. Only slots 0 and 1 map to Imagem1 and Imagem2, and a slot whose bytes can't
        // be read is left out.
        if (slider != null) {
            for (int ii = 0; ii < slider.imagens.length; ii++) {
                Uri uri = slider.imagens[ii];
                if (uri != null) {
                    byte[] bytesImagem = Util.readByteArrayFromUri(uri);
                    if (bytesImagem != null) {
                        if (ii == 0) {
                            request.Imagem1 = URLEncoder.encode(Base64.encodeToString(bytesImagem, Base64.NO_WRAP));
                        } else if (ii == 1) {
                            request.Imagem2 = URLEncoder.encode(Base64.encodeToString(bytesImagem, Base64.NO_WRAP));
                        }
                    }
                }
            }
        }
        return request;
    }

    /**
     * Returns an error message or null. A number that is not an integer, such as "10A", throws
     * inside parseInt; the exception is swallowed, so the number passes. "0" is rejected only when
     * no pole is set.
     */
    private String validaEndereco(String strNumero) {

        if (strNumero.trim().length() == 0) {
            return "O campo Número obrigatório.";
        }

        try {
            if (poste == null && Integer.parseInt(strNumero) == 0) {
                return "O campo Número deve ser diferente de 0 (zero).";
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * mode and fromReconhecimento come from the arguments. Only on recreation are the other fields
     * rebuilt from STATE_FILE, which the factories cleared, so a fresh instance reads no map. The
     * keys must match those written in onSaveInstanceState.
     */
    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle bundle = super.getFragmentArgs(savedInstanceState);
        if (bundle != null) {
            mode = bundle.getInt("mode");
            fromReconhecimento = bundle.getBoolean("fromReconhecimento");
        }
        if (savedInstanceState != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
            if (map != null) {
                Gson gson = new Gson();
                layoutOk = (Boolean) map.get("layoutOk");
                tipoSolicitacao = gson.fromJson((String) map.get("tipoSolicitacao"), TipoSolicitacao.class);
                assunto = gson.fromJson((String) map.get("assunto"), Assunto.class);
                subdivisao = gson.fromJson((String) map.get("subdivisao"), Subdivisao.class);
                poste = gson.fromJson((String) map.get("poste"), PosteResponse.class);
                enderecoAux = gson.fromJson((String) map.get("enderecoAux"), EnderecoModel.class);
                doacoes = gson.fromJson((String) map.get("doacoes"), new TypeToken<List<ItemDadoImportante>>() {
                }.getType());
                dadosImportantesList = gson.fromJson((String) map.get("dadosImportantesList"), new TypeToken<List<DadosImportantesResponse>>() {
                }.getType());
            }
        }
        return bundle;
    }

    /**
     * endereco_busca and the summary text updated by doMesmoEndereco and setPoste are the same
     * R.id.endereco view.
     */
    @Override
    protected void getLayoutField(View view) {
        super.getLayoutField(view);
        rdMesmoEndereco = (RadioGroup) view.findViewById(R.id.mesmo_endereco);
        dsCep = (EditText) view.findViewById(R.id.dsCep);
        cbSigilo = (Switch) view.findViewById(R.id.cbSigilo);
        strEndecoMapa = view.findViewById(R.id.endereco_mapa);
        dsComplemento = (EditText) view.findViewById(R.id.dsComplemento);
        slider = view.findViewById(R.id.addFoto);
        txt_addFoto = view.findViewById(R.id.txt_addFoto);
        dsPontoReferencia2 = view.findViewById(R.id.dsPontoReferencia2);
        endereco_busca = view.findViewById(R.id.endereco);
        dsPontoReferencia = view.findViewById(R.id.dsPontoReferencia);
        dsDescricao = view.findViewById(R.id.dsDescricao);
        dadosImportantes = view.findViewById(R.id.dadosImportantes);
        placaPoste = view.findViewById(R.id.placa_poste);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Does nothing in donation mode or on an instance being replaced. Otherwise it rebuilds the
     * questions from the cache, or requests them with the subdivision's service code under request
     * code 611.
     */
    @Override
    protected void loadData() {

        if (mode != MODE_DOACAO && load) {
            if (dadosImportantesList != null && dadosImportantesList.size() != 0) {
                dadosImportantes.loadTela(subdivisao, dadosImportantesList);
            } else {
                getTaskService().addTask(new SolicitacaoTask(this, 611, subdivisao.CodigoServico));
            }
        }
    }

    /**
     * Passes along the temporary file for the slider's selected slot together with any returned
     * Uri. The camera and gallery results therefore land in the slot the user tapped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        File f = Solicitacao.getFotoFileTemp(this.slider.selected);
        super.onActivityResult(
                requestCode,
                resultCode,
                data != null ? data.getData() : null,
                Uri.fromFile(f),
                this);
    }

    /**
     * Choosing "no" discards the current address, so the user must pick one on the map. The panel
     * is then redrawn and the map recentred.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.mesmo_endereco:
                selectedMesmoEndereco = checkedId == R.id.mesmo_endereco_sim;
                if (!selectedMesmoEndereco) {
                    this.endereco = null;
                }
                doMesmoEndereco(this.getView(), true);
                break;
        }
    }

    /**
     * The menu button and the finish button both submit the form. Each selector tap opens the
     * filter screen with a different final argument. The selection made there reaches this
     * fragment through onStart.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_avancar:
                this.hideKeyboard(null);
                this.doCadastroSolicitacao();
                break;
            case R.id.finalizar:
                this.hideKeyboard(null);
                this.doCadastroSolicitacao();
                break;
            case R.id.addFoto:
                this.hideKeyboard(null);
                getDialogImageCapture(this).show();
                break;
            case R.id.assuntoSel:
                CadastroSolicitacaoFiltroFragment f1 = CadastroSolicitacaoFiltroFragment.newInstance(tipoSolicitacao, assunto, subdivisao, 2);
                this.activity.replaceFragment(f1);
                break;
            case R.id.subdivisaoSel:
                CadastroSolicitacaoFiltroFragment f2 = CadastroSolicitacaoFiltroFragment.newInstance(tipoSolicitacao, assunto, subdivisao, 3);
                this.activity.replaceFragment(f2);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Relies on mode already being set, either by a factory or by getFragmentArgs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mode == MODE_DOACAO) {
            return inflater.inflate(R.layout.fragment_cadastro_solicitacao_doacao, container, false);
        } else if (mode == MODE_POSTE) {
            return inflater.inflate(R.layout.fragment_cadastro_solicitacao_poste, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_cadastro_solicitacao, container, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * The map has gestures disabled, so a tap opens the full map screen instead. The starting
     * location is the first one available: the current pole (or address outside pole mode), then
     * the GPS position, then the requester's registered address if it is in Curitiba/PR and has a
     * street. Unlike setLayout, this check does not require the address to be official.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        this.hideKeyboard(null);
        //clicou no mapa
        if (mode == MODE_POSTE) {
            hideKeyboard(null);

            EnderecoModel endereco = null;

            if (this.poste != null) {
                endereco = new EnderecoModel();
                endereco.Bairro = new BairroModel(-1L, poste.Bairro, poste.UF, poste.Cidade);
                endereco.Logradouro = poste.Logradouro;
                endereco.Numero = poste.Numero + "";
                endereco.setCoordenada(poste.getCoordenada());
            } else if (this.activity.getGpsUtil().getCoordenada() != null) {
                endereco = this.activity.getGpsUtil().getCoordenada();
            } else if (Curitiba156.SOLICITANTE.Endereco != null
                    && Curitiba156.SOLICITANTE.Endereco.Cidade.equalsIgnoreCase("Curitiba")
                    && Curitiba156.SOLICITANTE.Endereco.Estado.equalsIgnoreCase("PR")
                    && Util.temValor(Curitiba156.SOLICITANTE.Endereco.Logradouro)) {
                endereco = Curitiba156.SOLICITANTE.Endereco;
            }

            MapaFragment fragment = MapaFragment.newInstance(endereco, this.poste);
            this.activity.replaceFragment(fragment);
        } else {
            EnderecoModel endereco = null;

            if (this.endereco != null) {
                endereco = this.endereco;
            } else if (this.activity.getGpsUtil().getCoordenada() != null) {
                endereco = this.activity.getGpsUtil().getCoordenada();
            } else if (Curitiba156.SOLICITANTE.Endereco != null
                    && Curitiba156.SOLICITANTE.Endereco.Cidade.equalsIgnoreCase("Curitiba")
                    && Curitiba156.SOLICITANTE.Endereco.Estado.equalsIgnoreCase("PR")
                    && Util.temValor(Curitiba156.SOLICITANTE.Endereco.Logradouro)) {
                endereco = Curitiba156.SOLICITANTE.Endereco;
            }

            MapaFragment fragment = MapaFragment.newInstance(endereco, true);
            this.activity.replaceFragment(fragment);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The radio and switch states go into the bundle. Everything else is written as JSON strings
     * to STATE_FILE, where null fields are written as JSON null and read back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rdMesmoEndereco != null) {
            outState.putBoolean("rdMesmoEndereco", rdMesmoEndereco.getCheckedRadioButtonId() == R.id.mesmo_endereco_sim);
        } else {
            outState.putBoolean("rdMesmoEndereco", false);
        }

        if (cbSigilo != null) {
            outState.putBoolean("cbSigilo", cbSigilo.isChecked());
        } else {
            outState.putBoolean("cbSigilo", false);
        }

        Gson gson = new Gson();
        HashMap<String, Object> map = new HashMap<>(7);
        map.put("layoutOk", layoutOk);
        map.put("tipoSolicitacao", gson.toJson(tipoSolicitacao));
        map.put("assunto", gson.toJson(assunto));
        map.put("subdivisao", gson.toJson(subdivisao));
        map.put("poste", gson.toJson(poste));
        map.put("enderecoAux", gson.toJson(enderecoAux));
        map.put("doacoes", gson.toJson(doacoes));
        map.put("dadosImportantesList", gson.toJson(dadosImportantesList));

        Util.saveArgumentsToFile("main/", STATE_FILE, map);
    }

    /**
     * Shows the chosen address in short form on the summary text. endereco must be non-null.
     */
    @Override
    public void onSelectEndereco(EnderecoModel endereco) {
        super.onSelectEndereco(endereco);
        endereco_busca.setText(endereco.toStringShort());
    }

    /**
     * Reads choices the activity holds from other screens, before super.onStart(). A new subject
     * and subdivision that change between pole and non-pole rebuild the screen as a new fragment,
     * with load cleared here. If the mode stays the same, the question view and its cache are
     * reset and the layout is rebuilt. Otherwise it takes a pole from the map, or a map address
     * when the requester's address is not in use.
     */
    @Override
    public void onStart() {

        Assunto assunto = ((MainActivity) activity).getAssunto();
        Subdivisao subdivisao = ((MainActivity) activity).getSubdivisao();
        PosteResponse poste = ((MapaBaseFragment156Listener) activity).getPosteFromMap();

        if (assunto != null && subdivisao != null) {
            int mode_ = Curitiba156.SUBDIVISAO_POSTE != null && subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_POSTE.CodigoServico ? MODE_POSTE : MODE_NORMAL;
            if (mode_ != mode) {
                load = false;
                if (Curitiba156.SUBDIVISAO_POSTE == null || Curitiba156.SUBDIVISAO_POSTE.CodigoServico != subdivisao.CodigoServico) {
                    CadastroSolicitacaoFragment f = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, fromReconhecimento);
                    this.activity.replaceFragmentOnStack(f);
                } else {
                    CadastroSolicitacaoFragment f = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, fromReconhecimento);
                    this.activity.replaceFragmentOnStack(f);
                }
            } else {
                dadosImportantes.reset();
                layoutOk = false;
                this.assunto = assunto;
                this.subdivisao = subdivisao;
                dadosImportantesList = null;
                setLayout(getView(), null);
            }
        } else if (poste != null) {
            this.poste = poste;
            setPoste(null);
        } else {
            if (!this.selectedMesmoEndereco) {
                EnderecoModel enderecoModel = this.activity.getEnderecoFromMap();
                if (enderecoModel != null) {
                    setEndereco(enderecoModel, true);
                }
            }
        }
        super.onStart();
    }

    @Override
    public void postExecuteTask(Object result, int requestCode) {
        // Request codes: 660 is the submission queued by doCadastroSolicitacao, 611 is the
        // question fetch from loadData, and 47327 is a picked photo.
        switch (requestCode) {
            case 660:
                activity.removeModal();
                if (result == null || !(result instanceof Long)) {
                    if (result != null && result instanceof String) {

                        getDialog("Aviso", (String) result, "OK", null, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    dialogInterface.dismiss();
                                }
                            }
                        }).show();

                    } else {
                        showLongToast("Não foi possível cadastrar o protocolo.");
                    }
                } else {
                    // Only a positive protocol counts as success. It logs the event with subject
                    // and subdivision names, returns to the main screen and shows the number; 0 or
                    // below gets the generic failure toast.
                    Long protocoloInfo = (Long) result;
                    if (protocoloInfo > 0) {
                        FirebaseEvents.setScreenEvent(fromReconhecimento ? "SOLICITACAO_COM_RECONHECIMENTO" : "SOLICITACAO_SEM_RECONHECIMENTO", assunto.NomeAssunto + " - " + subdivisao.NomeSubdivisao, protocoloInfo + "");
                        activity.popToMain();
                        showLongToast("Pedido registrado com sucesso. Protocolo " + protocoloInfo);
                    } else {
                        showLongToast("Não foi possível cadastrar o protocolo.");
                    }
                }
                break;
            // Any result that is not a list is treated as an error and pops back to getBackTo(),
            // since the form can't be filled without its questions.
            case 611:
                if (result == null || !(result instanceof List)) {
                    if (result != null && result instanceof String) {
                        showLongToast((String) result);
                        activity.popFragmentToTag(this.getBackTo(), false);
                    } else {
                        showLongToast(R.string.default_connection_error);
                        activity.popFragmentToTag(this.getBackTo(), false);
                    }
                } else {
                    dadosImportantesList = (List<DadosImportantesResponse>) result;
                    dadosImportantes.loadTela(subdivisao, dadosImportantesList);
                    // When there are questions, the keyboard's Next moves from the description to
                    // the first question view. With none, Done is shown instead.
                    if (tipoSolicitacao != TipoSolicitacao.SOLICITACAO) {
                        if (dadosImportantesList == null || dadosImportantesList.size() == 0) {
                            dsDescricao.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        } else {
                            dsDescricao.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            if (dadosImportantes != null) {
                                View view = dadosImportantes.getChildAt(0);
                                if (view != null) {
                                    dsDescricao.setNextFocusDownId(view.getId());
                                }
                            }
                        }
                    }
                }
                break;
            case 47327:
                if (result != null && result instanceof Uri) {
                    try {
                        slider.putFoto((Uri) result);
                    } catch (Exception ex) {
                    }
                } else {
                    // Any result that is not a Uri, including a failed pick, is passed to the
                    // slider as null.
                    slider.putFoto(null);
                }
                break;
        }
    }

    /**
     * Only these two values travel in the arguments. Everything else is restored from STATE_FILE.
     */
    @Override
    public void setFragmentArguments(Bundle bundle) {
        bundle.putInt("mode", mode);
        bundle.putBoolean("fromReconhecimento", fromReconhecimento);
    }

    /**
     * Starts GPS and sets the title by mode. For the SOLICITACAO type the description field is
     * hidden because validaCadastro sends the subdivision's default text. setLayout runs last,
     * once the description is configured.
     */
    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        activity.getGpsUtil().startGPS();
        if (mode == MODE_DOACAO) {
            setTitle("Doação");
        } else {
            setTitle("Abrir Pedido");
        }

        if (mode != MODE_POSTE) {
            if (tipoSolicitacao == TipoSolicitacao.SOLICITACAO) {
                dsDescricao.setVisibility(View.GONE);
            } else {
                dsDescricao.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                if (dadosImportantes != null) {
                    View viewAux = dadosImportantes.getChildAt(0);
                    if (viewAux != null) {
                        dsDescricao.setNextFocusDownId(viewAux.getId());
                    }
                }
                dsDescricao.setRawInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        setLayout(view, savedInstanceState);
    }

    /**
     * Pole mode does not listen to the address radio group, since its address always comes from
     * the pole.
     */
    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        view.findViewById(R.id.map).setOnClickListener(this);
        view.findViewById(R.id.finalizar).setOnClickListener(this);
        view.findViewById(R.id.addFoto).setOnClickListener(this);
        if (mode != MODE_POSTE) {
            rdMesmoEndereco.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Gestures are turned off so the map acts as a static preview, and a tap goes to onMapClick.
     */
    @Override
    protected synchronized void setupMap() {
        startGPS = false;
        waitGPS = false;
        super.setupMap();
        if (map != null) {
            map.setOnMapClickListener(this);
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * The argument is ignored and false is always passed on. After the base setup the pole or the
     * address is drawn, depending on the mode.
     */
    @Override
    protected synchronized void startMap(boolean waitGPS) {
        super.startMap(false);
        if (mode == MODE_POSTE) {
            setPosteMapa();
        } else {
            setEnderecoMapa();
        }
    }

    /**
     * Option 0 captures with the camera into the selected slot's temporary file, and option 1
     * opens the gallery. The dialog is dismissed for any option.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                addPhotoFromCamera(Solicitacao.getFotoFileTemp(this.slider.selected));
                break;
            case 1:
                addPhotoFromGallery();
                break;
        }
        dialogInterface.dismiss();
    }

}
