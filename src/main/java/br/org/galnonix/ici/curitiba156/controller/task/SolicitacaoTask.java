/*
 * Runs the citizen-request operations as one task type: the caller picks an operation code, a
 * constructor stores that operation's arguments in generic slots, and execute switches on the code
 * to call one private method. Most methods send a request through Curitiba156Client, some also
 * write the response to local storage through model insert methods, and two read only local data.
 * Each method reports its outcome by assigning the inherited result field: the fetched data or a
 * flag on success, or a user-facing message when an exception is caught. Some operations read or
 * write static fields on Curitiba156.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.AtualizarNotificacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.CadastroSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ComplementarSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ConsultarDadosImportantes;
import br.org.galnonix.ici.curitiba156.controller.client.request.GravarPesquisaSatisfacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ListarDetalheSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ListarPostesRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.ListarSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.TotalSolicitacaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.GravarPesquisaSatisfacaoResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ListarAssuntoResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.RecusarPesquisaSatisfacaoResponse;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Complementacao;
import br.org.galnonix.ici.curitiba156.model.Notificacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TotalSolicitacao;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.ArrayList;
import java.util.List;

public class SolicitacaoTask extends AbstractTask {

    /**
     * Operation codes compared against task in execute; a code with no matching case makes execute
     * do nothing, and each case relies on having been built with the constructor that fills the
     * slots it reads.
     */
    public static final int ATUALIZAR_DADOS_SISTEMA = 688;
    public static final int LISTAR_DADOS_IMPORTANTES = 611;
    public static final int ATUALIZAR_NOTIFICACAO = 681;
    public static final int ATUALIZAR_LISTA_ASSUNTOS = 690;
    public static final int GRAVAR_SOLICITACAO = 660;
    public static final int LISTAR_SUBDIVISAO = 657;
    public static final int LISTAR_ASSUNTOS = 656;
    public static final int GRAVAR_PESQUISA = 221;
    public static final int RESPONDER_SOLICITACAO = 604;
    public static final int LISTAR_DETALHE_SOLICITACAO = 633;
    public static final int COMPLEMENTAR_SOLICITACAO = 603;
    public static final int CANCELAR_SOLICITACAO = 605;
    public static final int TOTAL_SOLICITACOES = 618;
    public static final int LISTAR_SOLICITACOES = 677;
    public static final int LISTAR_SOLICITACOES_MAPA = 678;
    public static final int RECUSAR_PESQUISA_SATISFACAO = 680;
    public static final int LISTAR_POSTES = 665;
    public static final int LISTAR_SOLICITACOES_FILTRO = 689;

    /**
     * Generic argument slots whose filling depends on the constructor used; execute casts or
     * unboxes them by operation code, so a mismatched constructor gives a ClassCastException, or a
     * NullPointerException when a null Integer or Long is passed to an int or long parameter.
     */
    private Long longParam1;
    private Long longParam2;
    private Object objParam2;
    private Object objParam1;
    private String strParam1, strParam2;
    private Integer intParam1, intParam2;

    /**
     * Fills the three slots that LISTAR_SOLICITACOES_FILTRO reads as filter, page and search text;
     * unlike the other constructors it passes null as the message argument.
     */
    public SolicitacaoTask(TaskHandler handler, int task, int valorInt1, int valorInt2, String valorString){
        super(handler, task, null);
        this.intParam1 = valorInt1;
        this.intParam2 = valorInt2;
        this.strParam1 = valorString;
    }

    public SolicitacaoTask(TaskHandler handler, int task, GravarPesquisaSatisfacaoRequest GravarPesquisaSatisfacaoRequest) {
        super(handler, task, "Gravando pesquisa...");
        this.objParam1 = GravarPesquisaSatisfacaoRequest;
    }

    /**
     * The Solicitacao goes in objParam1, which RECUSAR_PESQUISA_SATISFACAO, RESPONDER_SOLICITACAO
     * and CANCELAR_SOLICITACAO cast back to Solicitacao.
     */
    public SolicitacaoTask(TaskHandler handler, int task, Solicitacao solicitacao) {
        super(handler, task, "Enviando...");
        this.objParam1 = solicitacao;
    }

    public SolicitacaoTask(TaskHandler handler, int task, CadastroSolicitacaoRequest cadastroSolicitacaoRequest) {
        super(handler, task, "Salvando pedido...");
        this.objParam1 = cadastroSolicitacaoRequest;
    }

    public SolicitacaoTask(TaskHandler handler, int task, Assunto assunto) {
        super(handler, task, "Atualizando informações...");
        this.objParam1 = assunto;
    }

    public SolicitacaoTask(TaskHandler handler, int task, EnderecoModel EnderecoModel) {
        super(handler, task, "Atualizando informações...");
        this.objParam1 = EnderecoModel;
    }

    /**
     * Slot order matters: COMPLEMENTAR_SOLICITACAO casts objParam1 to Solicitacao and objParam2 to
     * Complementacao.
     */
    public SolicitacaoTask(TaskHandler handler, int task, Solicitacao solicitacao, Complementacao complementacao) {
        super(handler, task, "Enviando...");
        this.objParam1 = solicitacao;
        this.objParam2 = complementacao;
    }

    public SolicitacaoTask(TaskHandler handler, int task, String strParam1, String strParam2) {
        super(handler, task, "Atualizando informações...");
        this.strParam1 = strParam1;
        this.strParam2 = strParam2;
    }

    /**
     * Fills longParam1, which ATUALIZAR_NOTIFICACAO and LISTAR_DETALHE_SOLICITACAO unbox to long.
     */
    public SolicitacaoTask(TaskHandler handler, int task, Long valor) {
        super(handler, task, "Atualizando informações...");
        this.longParam1 = valor;
    }

    public SolicitacaoTask(TaskHandler handler, int task, Long valor1, Long valor2) {
        super(handler, task, "Atualizando informações...");
        this.longParam1 = valor1;
        this.longParam2 = valor2;
    }

    /**
     * Leaves every slot null, which suits only operations that read no slot, such as
     * ATUALIZAR_LISTA_ASSUNTOS, ATUALIZAR_DADOS_SISTEMA and LISTAR_ASSUNTOS.
     */
    public SolicitacaoTask(TaskHandler handler, int task) {
        super(handler, task, "Atualizando informações...");
    }

    /**
     * Fills intParam1 and intParam2, which LISTAR_SOLICITACOES reads as codigo and tamanho.
     */
    public SolicitacaoTask(TaskHandler handler, int task, Integer valor1, Integer valor2) {
        super(handler, task, "Atualizando informações...");
        this.intParam1 = valor1;
        this.intParam2 = valor2;
    }

    /**
     * Fills only intParam1, enough for LISTAR_DADOS_IMPORTANTES, LISTAR_SOLICITACOES_MAPA and
     * TOTAL_SOLICITACOES; an operation that also reads intParam2 would fail unboxing its null.
     */
    public SolicitacaoTask(TaskHandler handler, int task, Integer valor1) {
        super(handler, task, "Atualizando informações...");
        this.intParam1 = valor1;
    }

    @Override
    public void execute() {
        switch(task){
            case ATUALIZAR_LISTA_ASSUNTOS :
                atualizarListaAssuntos();
                break;
            case LISTAR_SOLICITACOES_FILTRO:
                listarSolicitacoesfiltro(intParam1, intParam2, strParam1);
                break;
            case ATUALIZAR_DADOS_SISTEMA:
                atualizarDadosSistema();
                break;
            case LISTAR_DADOS_IMPORTANTES:
                listarDadosImportantes(intParam1);
                break;
            case RECUSAR_PESQUISA_SATISFACAO:
                recusarPesquisaSatisfacao((Solicitacao)objParam1);
                break;
            case LISTAR_SOLICITACOES_MAPA:
                listarSolicitacoesMapa(intParam1);
                break;
            case GRAVAR_SOLICITACAO:
                gravarSolicitacao((CadastroSolicitacaoRequest)objParam1);
                break;
            case GRAVAR_PESQUISA:
                gravarPesquisa((GravarPesquisaSatisfacaoRequest)objParam1);
                break;
            case LISTAR_ASSUNTOS:
                listarAssunto();
                break;
            case LISTAR_SUBDIVISAO:
                listarSubdivisao((Assunto)objParam1);
                break;
            case ATUALIZAR_NOTIFICACAO:
                atualizarNotificacao(longParam1);
                break;
            case RESPONDER_SOLICITACAO:
                responderSolicitacao((Solicitacao)objParam1);
                break;
            case LISTAR_DETALHE_SOLICITACAO:
                listarDetalheSolicitacao(longParam1);
                break;
            case LISTAR_SOLICITACOES:
                listarSolicitacoes(intParam1,intParam2);
                break;
            case COMPLEMENTAR_SOLICITACAO:
                complementarSolicitacao((Solicitacao)objParam1, (Complementacao)objParam2);
                break;
            case CANCELAR_SOLICITACAO:
                cancelarSolicitacao((Solicitacao)objParam1);
                break;
            case TOTAL_SOLICITACOES:
                totalSolicitacoes(intParam1);
                break;
            case LISTAR_POSTES:
                listarPostes((EnderecoModel)objParam1);
                break;
        }
    }

    private List<Solicitacao> listarSolicitacoesfiltro(int filtro, int pagina, String buscaPesquisado) {
        try {
            ListarSolicitacaoRequest ListarSolicitacaoRequest = new ListarSolicitacaoRequest(filtro, pagina, buscaPesquisado);
            // The request carries filter, page and search text; the response list goes straight
            // into result and, unlike listarSolicitacoes, is not written to local storage.
            List requests = (List) new Curitiba156Client().doGet156("listarsolicitacoes", "", ListarSolicitacaoRequest, Solicitacao.class, true);
            result = requests;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível atualizar a lista de pedidos.";
        }
        return null;
    }

    private List<Solicitacao> listarSolicitacoes(int codigo, int tamanho) {
        try {
            ListarSolicitacaoRequest ListarSolicitacaoRequest = new ListarSolicitacaoRequest(codigo, tamanho);
            List<Solicitacao> solicitacoes = (List) new Curitiba156Client().doGet156("listarsolicitacoes", "", ListarSolicitacaoRequest, Solicitacao.class, true);
            // Stores the fetched list locally with tamanho as the second insert argument, then
            // refreshes pending notifications for the same codigo.
            Solicitacao.insert(solicitacoes, tamanho);
            listarNotificacao(codigo);
            // listarNotificacao sets result itself and catches its own failures, so this
            // assignment overwrites whatever it stored and leaves result true once the request
            // list was fetched and stored.
            result = true;
            return solicitacoes;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível atualizar a lista de pedidos.";
        }
        return null;
    }

    private List<PosteResponse> listarPostes(EnderecoModel enderecoModel) {
        List<PosteResponse> postes = new ArrayList<>();
        try {
            ListarPostesRequest listarPostes = new ListarPostesRequest();
            // Copies the coordinates and address fields of the EnderecoModel into the request; a
            // null enderecoModel throws here and ends in the generic message.
            listarPostes.Latitude = enderecoModel.Latitude;
            listarPostes.Longitude = enderecoModel.Longitude;
            listarPostes.Logradouro = enderecoModel.Logradouro;
            listarPostes.Numero = enderecoModel.Numero;
            listarPostes.Cidade = enderecoModel.Cidade;
            listarPostes.Estado = enderecoModel.Estado;
            postes = (List) new Curitiba156Client().doPost156("buscarpostesproximos", listarPostes, PosteResponse.class, true);
            result = postes;
            return postes;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os postes.";
        }
        // Reached only after a caught exception: the empty list created above is returned while
        // result holds the message.
        return postes;
    }

    private List<Solicitacao> listarSolicitacoesMapa(int filtro) {
        try {
            // MapaTask is used only to turn the fetched requests into map positions through
            // doAddressListToPosition.
            MapaTask mapaTask = new MapaTask();
            ListarSolicitacaoRequest ListarSolicitacaoRequest = new ListarSolicitacaoRequest(filtro);
            List<Solicitacao> solicitacoes = (List) new Curitiba156Client().doGet156("listarsolicitacoes", "", ListarSolicitacaoRequest, Solicitacao.class, true);
            // The null and empty checks skip both local storage and position lookup; result then
            // holds that null or empty list as the success value.
            if (solicitacoes != null && solicitacoes.size() > 0) {
                // Passes -1 as the second insert argument, where listarSolicitacoes passes its
                // page size.
                Solicitacao.insert(solicitacoes, -1);
                solicitacoes = mapaTask.doAddressListToPosition(solicitacoes);
            }
            result = solicitacoes;
            return solicitacoes;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os pedidos.";
        }
        return null;
    }

    private Object recusarPesquisaSatisfacao(Solicitacao solicitacao) {
        try {
            RecusarPesquisaSatisfacaoResponse recusarPesquisaSatisfacaoResponse = (RecusarPesquisaSatisfacaoResponse) new Curitiba156Client().doPost156("gravarnaopesquisa"
                    , solicitacao, RecusarPesquisaSatisfacaoResponse.class);
            // result gets only the Retorno field while the method returns the whole response; a
            // null response throws here and the generic handler sets the message instead.
            result = recusarPesquisaSatisfacaoResponse.Retorno;
            return recusarPesquisaSatisfacaoResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar a operação.";
        }
        return Boolean.FALSE;
    }

    private boolean cancelarSolicitacao(Solicitacao solicitacao) {
        try {
            Boolean retorno = (Boolean) new Curitiba156Client().doPost156("cancelarsolicitacao"
                    , solicitacao, Boolean.class);
            // If the server returns null, result is set to null, then unboxing on return throws
            // and the generic catch replaces result with a message.
            result = retorno;
            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os pedidos. ";
        }
        return false;
    }


    private boolean complementarSolicitacao(Solicitacao solicitacao, Complementacao complementacao) {
        try {
            // Curitiba156.SOLICITANTE must be set before this runs; its Codigo and the request's
            // ProtocoloSolicitacao form the request object passed alongside the Complementacao.
            ComplementarSolicitacaoRequest complementarSolicitacaoRequest = new ComplementarSolicitacaoRequest(Curitiba156.SOLICITANTE.Codigo, solicitacao.ProtocoloSolicitacao);
            Boolean retorno = (Boolean) new Curitiba156Client().doPost156("gravarcomplementacao"
                    , complementacao, complementarSolicitacaoRequest, Boolean.class);
            result = retorno;
            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar a operação.";
        }
        return false;
    }

    private List<TotalSolicitacao> totalSolicitacoes(int codigo) {
        try {
            TotalSolicitacaoRequest totalSolicitacaoRequest = new TotalSolicitacaoRequest(codigo);
            // Fetches a list of TotalSolicitacao for codigo and keeps it only in result, with
            // nothing stored locally.
            List<TotalSolicitacao> totalSolicitacoes = (List) new Curitiba156Client().doGet156("TotalizadorStatusSolicitacao", "", totalSolicitacaoRequest, TotalSolicitacao.class, true);
            result = totalSolicitacoes;
            return totalSolicitacoes;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível atualizar as informações.";
        }
        return null;
    }

    private Solicitacao listarDetalheSolicitacao(long codigo) {
        try {
            // codigo+"" turns the long into text, so 1234 becomes "1234".
            ListarDetalheSolicitacaoRequest listarDetalheSolicitacaoRequest = new ListarDetalheSolicitacaoRequest(codigo+"");
            Solicitacao solicitacao = (Solicitacao) new Curitiba156Client().doGet156("listardetalhessolicitacao"
                    , "", listarDetalheSolicitacaoRequest, Solicitacao.class);
            // Single-object insert with null as the second argument, unlike the list inserts that
            // pass a size or -1.
            Solicitacao.insert(solicitacao, null);
            result = solicitacao;
            return solicitacao;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os pedidos.";
        }
        return null;
    }

    private boolean atualizarNotificacao(long codigo) {
        try {
            AtualizarNotificacaoRequest atualizarNotificacaoRequest = new AtualizarNotificacaoRequest(codigo);
            // result holds the raw Response object, and the method reports true whenever the call
            // returned without throwing.
            result = new Curitiba156Client().doPost156("atualizarpushpendentes", atualizarNotificacaoRequest, Response.class);
            return true;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os pedidos.";
        }
        return false;
    }

    private List<Notificacao> listarNotificacao(long codigo) {
        try {
            // Runs before the request, so its effect stands even when the request then fails.
            Notificacao.clear(null);
            // codigo is appended to the path with no request object, so codigo 42 gives "/42".
            List<Notificacao> notificacoes = (List) new Curitiba156Client().doGet156("listarpushpendentes", "/" + codigo, null, Notificacao.class, true);
            Notificacao.insert(notificacoes);
            result = true;
            return notificacoes;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os pedidos.";
        }
        return null;
    }

    private List<DadosImportantesResponse> listarDadosImportantes(int codigoServico) {
        try {
            ConsultarDadosImportantes consultarDadosImportantes = new ConsultarDadosImportantes(codigoServico);
            // Fetches the entries for codigoServico and keeps them only in result, with no local
            // storage.
            List<DadosImportantesResponse> dadosImportantesResponses = (List) new Curitiba156Client().doGet156("listardadoimportante", "", consultarDadosImportantes, DadosImportantesResponse.class, true);
            result = dadosImportantesResponses;
            return dadosImportantesResponses;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi consultar as informações.";
        }
        return null;
    }

    private GravarPesquisaSatisfacaoResponse gravarPesquisa(GravarPesquisaSatisfacaoRequest gravarPesquisaSatisfacao) {
        try {
            // Sends the caller's request unchanged; result and the return value are the same
            // response object.
            GravarPesquisaSatisfacaoResponse gravarPesquisaSatisfacaoResponse = (GravarPesquisaSatisfacaoResponse) new Curitiba156Client().doPost156("gravarpesquisasatisfacao", gravarPesquisaSatisfacao, GravarPesquisaSatisfacaoResponse.class);
            result = gravarPesquisaSatisfacaoResponse;
            return gravarPesquisaSatisfacaoResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi consultar as informações.";
        }
        return null;
    }

    private boolean responderSolicitacao(Solicitacao solicitacao) {
        try {
            // Same unboxing rule as cancelarSolicitacao: a null Boolean from the server throws on
            // return and ends in the generic message.
            Boolean retorno = (Boolean) new Curitiba156Client().doPost156("respondersolicitacao", solicitacao, Boolean.class);
            result = retorno;
            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar a operação.";
        }
        return false;
    }

    private boolean gravarSolicitacao(CadastroSolicitacaoRequest cadastroSolicitacaoRequest) {
        try {
            // The response is read as a String, expected to hold the new request's protocol
            // number.
            String retorno = (String) new Curitiba156Client().doPost156("gravarsolicitacao", cadastroSolicitacaoRequest,String.class);
            if (retorno == null) {
                result = "Não foi possível gravar o pedido.";
                return false;
            }
            // On success the result holds the protocol number of the new request
            try {
                // For example "54321" becomes 54321L in result; non-numeric text such as "abc"
                // throws NumberFormatException and gives the failure message.
                long protocolo = Long.parseLong(retorno);
                result = protocolo;
            }catch (Exception ex) {
                result = "Não foi possível gravar o pedido.";
            }
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            // A non-client exception whose message equals this exact text gets the same text
            // without the "Erro: " prefix; any other message gets the generic one.
            if("Erro: Já existe pedido criado para este serviço e endereço.".equals(e.getMessage()))
                result = "Já existe pedido criado para este serviço e endereço.";
            else
                result = "Não foi possível gravar o pedido.";

        }
        return false;
    }


    private void atualizarDadosSistema() {
        try {
            // Runs the bus-line listing synchronously on this thread and inspects the inner task's
            // result field afterwards.
            LinhaOnibusTask linhaOnibusTask = new LinhaOnibusTask();
            linhaOnibusTask.listarLinhas();
            if (linhaOnibusTask.result instanceof Boolean && (Boolean) linhaOnibusTask.result) {
                // The shared update flag is cleared only when the inner task's result is Boolean
                // true.
                Curitiba156.ATUALIZAR_SISTEMA = false;
                result = true;
            } else if (result instanceof Exception) {
                result = linhaOnibusTask.result;
            } else
                result = "Não foi possível atualizar as informações.";
        } catch (Exception e) {
            result = "Não foi possível atualizar as informações.";
        }
    }

    private List<Assunto> listarAssunto() {
        try {
            // The query runs only when Util.temValor reports result as having no value; otherwise
            // result is left as is and null is returned.
            if (!Util.temValor(result)) {
                // Reads enabled subjects from local storage, leaves out CodigoAssunto 441, and
                // orders them by NomeOrdenacao.
                List<Assunto> assuntoList = Assunto.getAssuntoListByClause("ASS.Enabled = 1 AND CodigoAssunto<> 441", "ASS.NomeOrdenacao");
                result = assuntoList;
                return assuntoList;
            }
        } catch (Exception e) {
            result = "Não foi possível buscar as informações.";
        }
        return null;
    }

    private List<Subdivisao> listarSubdivisao(Assunto assunto) {
        try {
            // The assunto code is concatenated into the clause; a null assunto throws here and
            // ends in the generic message.
            List<Subdivisao> subdivisaoList = Subdivisao.getSubdivisaoListByClause("SUB.CodigoAssunto = " + assunto.CodigoAssunto + " AND SUB.Enabled = 1 ", "SUB.NomeSubdivisaoOrdenacao");
            result = subdivisaoList;
            return subdivisaoList;
        } catch (Exception e) {
            result = "Não foi possível buscar as informações.";
        }
        return null;
    }

    public void atualizarListaAssuntos(){
        try {
            ListarAssuntoResponse listarAssuntoResponses;
            Curitiba156Client curitiba156Client = new Curitiba156Client();
            // Plain doGet returning a single ListarAssuntoResponse that carries the subjects plus
            // service settings.
            listarAssuntoResponses = curitiba156Client.doGet("listarassuntos", null, ListarAssuntoResponse.class);
            if(listarAssuntoResponses != null) {
                // Curitiba156.SUBDIVISAO_DOACAO must already exist, since only its CodigoServico
                // field is replaced here.
                Curitiba156.SUBDIVISAO_DOACAO.CodigoServico = listarAssuntoResponses.CodigoServicoDoacao;

                Curitiba156.SUBDIVISAO_POSTE = listarAssuntoResponses.ServicoPoste;

                List<ReconServices> reconServices = listarAssuntoResponses.Reconhecimento;
                // An empty or missing recognition list from the server is replaced by the list
                // generateReconManual builds.
                if(reconServices == null || reconServices.size() == 0)
                    reconServices = ReconServices.generateReconManual();

                // Links the recognition services to the received subjects before they are
                // published in the shared static field and stored.
                ReconServices.setServices(reconServices, listarAssuntoResponses.Assuntos);

                Curitiba156.RECON_SERVCICES = reconServices;

                Assunto.insert(listarAssuntoResponses.Assuntos);

                // Reached only after every step above; a null response leaves result unchanged.
                result = Boolean.TRUE;
            }
        } catch (BaseClientException e) {
            result = e.getMessage();
        }catch (Exception e) {
            // Non-client exceptions are only printed, so result keeps its previous value.
            e.printStackTrace();
        }
    }

}
