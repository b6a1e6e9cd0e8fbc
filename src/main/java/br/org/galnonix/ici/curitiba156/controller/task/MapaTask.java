/*
 * Runs one of several map-related background jobs, chosen by the task code given to the
 * constructor: geocoding a list of requests, recording a route description, and listing, searching
 * or detailing urban facilities through Curitiba156Client. Each constructor stores only the inputs
 * its job needs. execute() later reads the inherited task code and dispatches to the matching
 * method with those fields. Each job leaves its outcome in the inherited result field for the base
 * class and TaskHandler to consume: the data on success, and on failure an error message, null or
 * an untouched value.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.BuildConfig;
import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.CoordenadaRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.DetalheEquipamentoUrbanoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.GravarInfoWebRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.PesquisarEquipamentosRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MapaTask extends AbstractTask {

    /**
     * Each task constant must match a case in execute(); a code with no case makes execute() do
     * nothing.
     */
    public static final int DO_ADDRESS_LIST_TO_POSITION = 23;

    public static final int GRAVAR_INFORMACAO_WEB = 35;

    public static final int LISTAR_EQUIPAMENTOS_PROXIMOS =  1920;
    public static final int LISTAR_PONTOS_DOACAO = 1922;

    public static final int PESQUISAR_EQUIPAMENTOS =  1921;
    public static final int DETALHE_EQUIPAMENTO_URBANO =  1955;

    private String origem = "";
    private String destino = "";
    /**
     * Filled only by the list constructor and read only by the DO_ADDRESS_LIST_TO_POSITION case.
     */
    private List<Solicitacao> solicitacoes;
    private List<EquipamentosUrbanosResponse> equipamentosUrbanosList;
    private LatLng coordenada;
    private String filtro;
    private Integer intParam1;
    private Integer intParam2;
    private Boolean boolParam;

    /**
     * Uses a null handler and task code -1, which matches no case in execute(), so this instance
     * runs no job.
     */
    public MapaTask() {
        super(null, -1, null);
    }

    public MapaTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Buscando informações...");
    }

    /**
     * Passes a null progress message, unlike the other constructors, and feeds the
     * GRAVAR_INFORMACAO_WEB case.
     */
    public MapaTask(TaskHandler taskHandler, int task, String origem, String destino) {
        super(taskHandler, task, null);
        this.origem = origem;
        this.destino = destino;
    }

    public MapaTask(TaskHandler taskHandler, List<Solicitacao> solicitacoes) {
        // The fixed code 23 equals DO_ADDRESS_LIST_TO_POSITION, so this constructor always selects
        // the geocoding job.
        super(taskHandler, 23, "Buscando endereço...");
        this.solicitacoes = solicitacoes;
    }

    public MapaTask(TaskHandler taskHandler, int task, LatLng coordenada) {
        super(taskHandler, task, "Buscando informações...");
        this.coordenada = coordenada;
    }

    public MapaTask(TaskHandler taskHandler, int task, String filtro, boolean x) {
        super(taskHandler, task, "Buscando equipamentos...");
        this.filtro = filtro;
    }

    /**
     * The code, type and map flag are kept in the generic fields that the
     * DETALHE_EQUIPAMENTO_URBANO case reads.
     */
    public MapaTask(TaskHandler taskHandler, int task, int codigo, int tipo, boolean exibirMapa) {
        super(taskHandler, task, "Buscando equipamento...");
        this.intParam1 = codigo;
        this.intParam2 = tipo;
        this.boolParam = exibirMapa;
    }

    private List<EquipamentosUrbanosResponse> listarEquipamentosProximos(LatLng coordenada){
        try {

            // Coordinates become strings by concatenation, so a latitude of -25.43 is sent as
            // "-25.43", together with the fixed value 1500.
            CoordenadaRequest coordenadaRequest = new CoordenadaRequest(coordenada.latitude+"", coordenada.longitude+"", 1500);

            Curitiba156Client curitiba156Client = new Curitiba156Client();
            // The response class tells the client which element type to build, and the list is
            // also kept in equipamentosUrbanosList.
            equipamentosUrbanosList = (List<EquipamentosUrbanosResponse>) curitiba156Client.doPost156("EquipamentosProximos", coordenadaRequest, EquipamentosUrbanosResponse.class, true);

            // Assigning and returning in one expression lets the caller and the base class see the
            // same list.
            return (List<EquipamentosUrbanosResponse>)(result = equipamentosUrbanosList);

        } catch (BaseClientException ex) {

            result = ex.getMessage();

        } catch (Exception ex) {

            result = ex.getMessage();

        }

        // Reached only after an exception, so result ends as null.
        return (List<EquipamentosUrbanosResponse>)(result = null);
    }

    public List<EquipamentosUrbanosResponse> listarPontosDoacao(){
        try {

            Curitiba156Client curitiba156Client = new Curitiba156Client();
            // GET with an empty second argument and no request object, since this query takes no
            // filter.
            equipamentosUrbanosList = (List<EquipamentosUrbanosResponse>) curitiba156Client.doGet156("EquipamentosDoacao", "", null, EquipamentosUrbanosResponse.class, true);

            return (List<EquipamentosUrbanosResponse>)(result = equipamentosUrbanosList);

        } catch (BaseClientException ex) {

            result = ex.getMessage();

        } catch (Exception ex) {

            result = ex.getMessage();

        }

        return (List<EquipamentosUrbanosResponse>)(result = null);
    }

    private List<EquipamentosUrbanosResponse> pesquisarEquipamento(String filtro){
        try {

            // The user's filter text is wrapped as the query object sent with the GET.
            PesquisarEquipamentosRequest pesquisarEquipamentosRequest = new PesquisarEquipamentosRequest(filtro);

            Curitiba156Client curitiba156Client = new Curitiba156Client();
            equipamentosUrbanosList = (List<EquipamentosUrbanosResponse>) curitiba156Client.doGet156("PesquisarEquipamentos", "", pesquisarEquipamentosRequest, EquipamentosUrbanosResponse.class, true);

            return (List<EquipamentosUrbanosResponse>)(result = equipamentosUrbanosList);

        } catch (BaseClientException ex) {

            result = ex.getMessage();

        } catch (Exception ex) {

            result = ex.getMessage();

        }

        return (List<EquipamentosUrbanosResponse>)(result = null);
    }

    private EquipamentosUrbanosResponse detalheEquipamentoUrbano(int codigoEquipamentoUrbano, int codigoTipoEquipamento, boolean exibirMapaAtivo){
        try {

            DetalheEquipamentoUrbanoRequest detalheEquipamentoUrbanoRequest = new DetalheEquipamentoUrbanoRequest(codigoEquipamentoUrbano, codigoTipoEquipamento, exibirMapaAtivo);

            Curitiba156Client curitiba156Client = new Curitiba156Client();

            // Unlike the list queries, no trailing flag is passed and a single object is cast from
            // the response.
            return (EquipamentosUrbanosResponse)(result = curitiba156Client.doGet156("DetalhesEquipamento", null, detalheEquipamentoUrbanoRequest, EquipamentosUrbanosResponse.class));

        } catch (BaseClientException ex) {

            ex.getMessage();

        } catch (Exception ex) {

            ex.getMessage();

        }

        // Reached only after an exception, so result ends as null.
        return (EquipamentosUrbanosResponse)(result = null);
    }


    private boolean postGravarInfoWeb(String origem, String destino){

        try {

            // For example, origem "Praça A" and destino "Rua B" give "Trajeto de Praça A a Rua B".
            String descricao = "Trajeto de " + origem + " a " + destino;

            // The requester code comes from the shared Curitiba156.SOLICITANTE and the information
            // code from the build configuration.
            GravarInfoWebRequest request = new GravarInfoWebRequest(Curitiba156.SOLICITANTE.Codigo, BuildConfig.CODIGO_INFORMACAO_TRAJETO, descricao);

            Curitiba156Client curitiba156Client = new Curitiba156Client();

            // The server's Boolean reply is stored in result and unboxed for the return value.
            return (Boolean) (result = curitiba156Client.doPost156("GravarInformacaoWeb", request, Boolean.class));

        } catch (BaseClientException ex) {
            result = ex.getMessage();
        } catch (Exception ex) {
            // Client exceptions keep their own message, while any other exception is replaced by
            // this fixed text.
            result = "Não foi possível gravar as Informações da Web";
        }
        // Any failure returns false, and result holds the error text.
        return false;
    }

    protected List<Solicitacao> doAddressListToPosition(List<Solicitacao> solicitacoes) {

        try {

            // A null or empty list skips geocoding, and result is set to that same null or empty
            // list.
            if (solicitacoes != null && solicitacoes.size() > 0) {

                MapaLocalTask mapaLocalTask = new MapaLocalTask();

                for (int i = 0; i < solicitacoes.size(); i++) {
                    Solicitacao solicitacao = solicitacoes.get(i);
                    // Only requests without coordinates are geocoded; the others are left
                    // untouched.
                    if (solicitacao.getCoordenadas() == null) {
                        // Builds "Logradouro, Numero" and appends each non-empty part, so Bairro
                        // "Centro" with empty Cidade and Estado "PR" gives "Rua X, 10, Centro,
                        // PR".
                        String endereco = solicitacao.Endereco.Logradouro + ", " + solicitacao.Endereco.Numero;

                        endereco += Util.temValor(solicitacao.Endereco.Bairro) ? ", " + solicitacao.Endereco.Bairro : "";
                        endereco += Util.temValor(solicitacao.Endereco.Cidade) ? ", " + solicitacao.Endereco.Cidade : "";
                        endereco += Util.temValor(solicitacao.Endereco.Estado) ? ", " + solicitacao.Endereco.Estado : "";

                        // Geocodes synchronously on the task's thread, one request at a time.
                        EnderecoModel enderecoModelCoordenada = mapaLocalTask.doAddressToPosition(endereco, "YOUR_API_KEY");
                        if (enderecoModelCoordenada != null && enderecoModelCoordenada.getCoordenada() != null) {
                            solicitacao.Endereco.setCoordenada(enderecoModelCoordenada.getCoordenada());
                            // The new coordinate is saved through Solicitacao.update only when
                            // geocoding returned one.
                            Solicitacao.update(solicitacao, null);
                        }
                        // Set even when no coordinate was found, so it marks the attempt rather
                        // than its success.
                        solicitacao.located = true;
                    }
                }

            }

            // The same list instance, changed in place, is both stored and returned.
            result = solicitacoes;
            return solicitacoes;

        } catch (Exception e) {
            // On an exception null is returned and result keeps whatever value it held before.
            return null;
        }
    }

    @Override
    public void execute() {

        // Each method's return value is discarded here; only the result field each one sets
        // reaches the handler.
        switch (task) {
            case DO_ADDRESS_LIST_TO_POSITION:
                doAddressListToPosition(solicitacoes);
                break;
        case GRAVAR_INFORMACAO_WEB:
                postGravarInfoWeb(origem, destino);
                break;
        case LISTAR_EQUIPAMENTOS_PROXIMOS:
                listarEquipamentosProximos(coordenada);
                break;
            case LISTAR_PONTOS_DOACAO:
                listarPontosDoacao();
                break;
            case PESQUISAR_EQUIPAMENTOS:
                pesquisarEquipamento(filtro);
                break;
            case DETALHE_EQUIPAMENTO_URBANO:
                detalheEquipamentoUrbano(intParam1, intParam2, boolParam);
                break;
        }
    }

}
