/*
 * Operation names for the Curitiba156 API, passed to the client's request methods, as
 * Curitiba156ClientAuth does with AUTENTICAR. The values mix lowercase and PascalCase spellings,
 * and each must stay exactly as written to address its operation.
 */
package br.org.galnonix.ici.curitiba156.controller.client;

public class Curitiba156Servico {
	public static final String  AUTENTICAR = "Autenticar";
    /**
     * Login and the lists of subjects, neighbourhoods, occupations and nearby posts that filling
     * in a request depends on.
     */
    public static final String LOGIN_USUARIO = "efetuarlogin";
    public static final String LISTAR_ASSUNTOS = "listarassuntos";
    public static final String LISTAR_BAIRROS_156 = "listarbairros";
    public static final String LISTAR_PROFISSAO = "listarocupacao";
    public static final String LISTAR_POSTES = "buscarpostesproximos";
    public static final String LISTAR_SOLICITACOES = "listarsolicitacoes";

    /**
     * Operations on a single existing request: reading its details, answering, cancelling and
     * adding a complement.
     */
    public static final String LISTAR_DETALHE_SOLICITACAO = "listardetalhessolicitacao";
    public static final String RESPONDER_SOLICITACAO = "respondersolicitacao";
    public static final String CANCELAR_SOLICITACAO = "cancelarsolicitacao";
    public static final String COMPLEMENTAR_SOLICITACAO = "gravarcomplementacao";

    /**
     * Saving a new request and recording or declining the satisfaction survey.
     */
    public static final String GRAVAR_PESQUISA_SATISFACAO = "gravarpesquisasatisfacao";
    public static final String GRAVAR_SOLICITACAO = "gravarsolicitacao";
    public static final String RECUSAR_PESQUISA_SATISFACAO = "gravarnaopesquisa";

    /**
     * Pending push notifications are listed and then updated by these two operations.
     */
    public static final String LISTAR_NOTIFICACOES = "listarpushpendentes";
    public static final String ATUALIZAR_NOTIFICACAO = "atualizarpushpendentes";

    /**
     * Request status totals and important data.
     */
    public static final String TOTAL_SOLICITACOES = "TotalizadorStatusSolicitacao";
    public static final String LISTAR_DADO_IMPORTANTE = "listardadoimportante";

    /**
     * Checks on the user and on whether the installed app version is accepted.
     */
    public static final String VALIDAR_USUARIO = "ValidarUsuario";
    public static final String VALIDAR_VERSAO_APP = "ValidarVersaoAplicativo";

    public static final String GRAVAR_INFORMACOES_WEB = "GravarInformacaoWeb";

    /**
     * Nearby stops and equipment, cards looked up by CPF, and user lookup.
     */
    public static final String LISTA_PONTOS_PROXIMOS = "PontosProximos";
    public static final String LISTA_EQUIPAMENTOS_PROXIMOS = "EquipamentosProximos";
    public static final String BUSCAR_CARTOES_CPF = "CartoesPorCpf";
    public static final String CONSULTAR_USUARIO = "ConsultarUsuario";

    /**
     * Session lookup, useful phone numbers and the citizen's topic subscriptions.
     */
    public static final String BUSCAR_SESSAO_ECIDADAO = "BuscarSessaoCidadao";
    public static final String BUSCAR_TELEFONES_UTEIS = "TelefonesUteis";

    public static final String LISTAR_TOPICOS_CIDADAO = "ListarTopicosCidadao";
    public static final String ATUALIZAR_TOPICO_CIDADAO = "AtualizarTopicoCidadao";

    public static final String BUSCAR_SALDO_CARTAO_TRANSPORTE = "SaldoCartao";

    /**
     * Bus line data: all lines, the route shape, the lines at a stop, the stops of a line and
     * vehicle positions.
     */
    public static final String LISTAR_TODAS_LINHAS_ONIBUS = "LinhasOnibus";
    public static final String LISTA_TRAJETO_LINHA = "ShapeLinha";
    public static final String LISTA_LINHAS_PARAM_PONTO = "LinhasPonto";
    public static final String LISTA_TODOS_PONTOS_LINHA = "PontosLinha";
    public static final String POSICAO_VEICULOS_LINHA = "VeiculosLinha";

    public static final String LISTAR_ULTIMAS_NOTIFICACOES = "ListarUltimasNotificacoes";
    public static final String TABELA_HORARIO_LINHA = "HorariosLinha";
    public static final String MOTIVOS_BLOQUEIO = "MotivosBloqueio";

    /**
     * Card blocking and unblocking, which use the reasons from MOTIVOS_BLOQUEIO.
     */
    public static final String SOLICITA_BLOQUEIO_CARTAO = "SolicitarBloqueioCartao";
    public static final String SOLICITA_CANCELAMENTO_BLOQUEIO = "CancelarBloqueioCartao";

    public static final String VEICULO_LINHA_MAIS_PROXIMO = "VeiculoLinhaMaisProximo";

    public static final String GRAVAR_TOKEN = "GravarTokenUsuario";
    public static final String LISTAR_PONTOS_DOACAO = "EquipamentosDoacao";
    public static final String PESQUISAR_EQUIPAMENTOS = "PesquisarEquipamentos";
    public static final String DETALHE_EQUIPAMENTOS = "DetalhesEquipamento";
    /**
     * This holds the same value as GRAVAR_INFORMACOES_WEB, so both names refer to one operation.
     */
    public static final String GRAVAR_INFORMACAO_WEB = "GravarInformacaoWeb";

}
