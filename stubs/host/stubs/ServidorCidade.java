package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the city API (BuildConfig.BASE_URL), which can't be had here: a small HTTP server
 * on loopback that answers as BaseClient expects, computing each answer from the request and
 * its seed data (stubs/data/stubs/dados-servidor.json). The app is pointed at it by the system
 * property {@link #PROPRIEDADE_URL}.
 */
public class ServidorCidade {

    public static final String PROPRIEDADE_URL = "curitiba156.api.url";
    private static final String BASE = "/api/Curitiba156/";
    private static ServidorCidade instancia;

    /** A request as BaseClient sends it: query string, form body (ClassName=json&k=v) and token. */
    public static class Requisicao {
        public String metodo;
        public String corpo;
        public String token;
        public final Map<String, String> parametros = new HashMap<>();
    }

    /** An endpoint: computes the status and the JSON body from the request. */
    public interface Rota {
        Resposta responder(Requisicao req) throws Exception;
    }

    public static class Resposta {
        final int status;
        final String corpo;
        byte[] bytes;

        public Resposta(int status, String corpo) {
            this.status = status;
            this.corpo = corpo;
        }
    }

    private final HttpServer http;
    private final Map<String, Rota> rotas = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Each user's push token, as GravarTokenUsuario last set it ("" once logged out). */
    public final Map<Integer, String> tokensPush = new ConcurrentHashMap<>();
    /** Each user's topics switched on, as AtualizarTopicoCidadao set them. */
    public final Map<Integer, Set<String>> topicosAtivos = new ConcurrentHashMap<>();
    public final JsonObject dados;
    /** The usages GravarInformacaoWeb logged, in order: {usuario, codAssunto, descricao, data}. */
    public final List<JsonObject> informacoesWeb = new CopyOnWriteArrayList<>();
    /** The endpoints answered so far, in order, as "NAME STATUS". */
    public final List<String> atendidas = new CopyOnWriteArrayList<>();

    /**
     * Starts the server once per Robolectric sandbox (each has its own copy of this class) and points
     * the app at it on every call, since the property is shared by the whole JVM.
     */
    public static synchronized ServidorCidade iniciar() throws IOException {
        if (instancia == null) {
            instancia = new ServidorCidade();
        }
        System.setProperty(PROPRIEDADE_URL, instancia.url());
        return instancia;
    }

    private ServidorCidade() throws IOException {
        try (InputStream in = ServidorCidade.class.getResourceAsStream("dados-servidor.json")) {
            dados = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE, this::atender);
        http.start();
        rotas.put("autenticar", this::autenticar);
        rotas.put("validarversaoaplicativo", this::validarVersao);
        rotas.put("buscarsessaocidadao", this::buscarSessao);
        rotas.put("totalizadorstatussolicitacao", this::totalizarSolicitacoes);
        rotas.put("listartopicoscidadao", this::listarTopicos);
        rotas.put("atualizartopicocidadao", this::atualizarTopico);
        rotas.put("gravartokenusuario", this::gravarTokenPush);
        rotas.put("linhasonibus", this::linhasOnibus);
        rotas.put("telefonesuteis", this::listarTelefones);
        rotas.put("gravarinformacaoweb", this::gravarInformacaoWeb);
        rotas.put("cartoesporcpf", this::listarCartoes);
        rotas.put("saldocartao", this::saldoCartao);
        rotas.put("motivosbloqueio", this::listarMotivosBloqueio);
        rotas.put("solicitarbloqueiocartao", this::solicitarBloqueio);
        rotas.put("cancelarbloqueiocartao", this::cancelarBloqueio);
        rotas.put("listarassuntos", this::listarAssuntos);
        rotas.put("listardadoimportante", this::listarDadosImportantes);
        rotas.put("gravarsolicitacao", this::gravarSolicitacao);
        rotas.put("horarioslinha", req -> daLinha(req, this::horariosLinha));
        rotas.put("shapelinha", req -> daLinha(req, this::shapeLinha));
        rotas.put("pontoslinha", req -> daLinha(req, this::pontosLinha));
        rotas.put("veiculoslinha", req -> daLinha(req, l -> veiculos(l, null)));
        rotas.put("pontosproximos", this::pontosProximos);
        rotas.put("veiculolinhamaisproximo", this::veiculoMaisProximo);
        rotas.put("listarultimasnotificacoes", this::listarMensagens);
        rotas.put("equipamentosproximos", this::equipamentosProximos);
        rotas.put("pesquisarequipamentos", this::pesquisarEquipamentos);
        rotas.put("detalhesequipamento", this::detalhesEquipamento);
        rotas.put("equipamentosdoacao", this::equipamentosDoacao);
        rotas.put("buscarpostesproximos", this::buscarPostes);
        rotas.put("listarsolicitacoes", this::listarSolicitacoes);
        rotas.put("listarpushpendentes", this::listarPushPendentes);
        rotas.put("atualizarpushpendentes", this::atualizarPushPendentes);
        rotas.put("listardetalhessolicitacao", this::detalharSolicitacao);
        rotas.put("imagem", this::imagem);
        rotas.put("cancelarsolicitacao", this::cancelarSolicitacao);
        rotas.put("gravarcomplementacao", this::gravarComplementacao);
        rotas.put("respondersolicitacao", this::responderSolicitacao);
        rotas.put("gravarpesquisasatisfacao", this::gravarPesquisa);
        rotas.put("gravarnaopesquisa", this::recusarPesquisa);
        fotosDasSementes();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    private void atender(HttpExchange ex) throws IOException {
        Resposta resposta;
        try {
            Requisicao req = ler(ex);
            String nome = ex.getRequestURI().getPath().substring(BASE.length()).toLowerCase(Locale.ROOT);
            // Path parameters (listarpushpendentes/U, imagem/P/N) go to the route in "/".
            if (nome.contains("/")) {
                req.parametros.put("/", nome.substring(nome.indexOf('/') + 1));
                nome = nome.substring(0, nome.indexOf('/'));
            }
            Rota rota = rotas.get(nome);
            if (rota == null) {
                resposta = new Resposta(404, erro("Serviço não encontrado."));
            } else if (!nome.equals("autenticar") && !tokenValido(req.token)) {
                resposta = new Resposta(401, erro("Não autorizado."));
            } else {
                resposta = rota.responder(req);
            }
        } catch (Exception e) {
            resposta = new Resposta(500, erro(e.toString()));
        }
        atendidas.add(ex.getRequestURI().getPath().substring(BASE.length()) + " " + resposta.status);
        byte[] corpo = resposta.bytes != null ? resposta.bytes : resposta.corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resposta.bytes != null ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(resposta.status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    private Requisicao ler(HttpExchange ex) throws IOException {
        Requisicao req = new Requisicao();
        req.metodo = ex.getRequestMethod();
        req.token = ex.getRequestHeaders().getFirst("Authorization");
        try (InputStream in = ex.getRequestBody()) {
            req.corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        lerPares(ex.getRequestURI().getRawQuery(), req.parametros);
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
            lerFormulario(req.corpo, req.parametros);
        }
        return req;
    }

    /**
     * Form body as BaseClient writes it: "ClassName=" followed by raw, unencoded JSON, then
     * URL-encoded "&k=v" pairs; or only the pairs.
     */
    static void lerFormulario(String corpo, Map<String, String> saida) {
        int igual = corpo.indexOf('=');
        if (igual > 0 && igual + 1 < corpo.length() && "{[".indexOf(corpo.charAt(igual + 1)) >= 0) {
            int fim = fimJson(corpo, igual + 1);
            saida.put(corpo.substring(0, igual), corpo.substring(igual + 1, fim));
            corpo = fim < corpo.length() ? corpo.substring(fim + 1) : "";
        }
        lerPares(corpo, saida);
    }

    /** Index just past the JSON value that starts at inicio, skipping brackets inside strings. */
    private static int fimJson(String s, int inicio) {
        int nivel = 0;
        boolean texto = false;
        for (int i = inicio; i < s.length(); i++) {
            char c = s.charAt(i);
            if (texto) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    texto = false;
                }
            } else if (c == '"') {
                texto = true;
            } else if (c == '{' || c == '[') {
                nivel++;
            } else if ((c == '}' || c == ']') && --nivel == 0) {
                return i + 1;
            }
        }
        return s.length();
    }

    private static void lerPares(String texto, Map<String, String> saida) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                saida.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private boolean tokenValido(String token) {
        Long validade = token == null ? null : tokens.get(token);
        return validade != null && validade > System.currentTimeMillis();
    }

    private String erro(String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("mensagem", mensagem);
        return o.toString();
    }

    /** POST Autenticar, body "GUID": issues a token with its validity when the GUID is known. */
    private Resposta autenticar(Requisicao req) {
        String guid = req.corpo.trim().replace("\"", "");
        for (JsonElement conhecido : dados.getAsJsonArray("guids")) {
            if (conhecido.getAsString().equals(guid)) {
                String token = UUID.randomUUID().toString();
                long validade = System.currentTimeMillis() + dados.get("validadeTokenHoras").getAsLong() * 3600000L;
                tokens.put(token, validade);
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                o.addProperty("validade", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(validade)));
                return new Resposta(200, o.toString());
            }
        }
        return new Resposta(401, erro("GUID não reconhecido."));
    }

    /** GET ValidarVersaoAplicativo: valid from the platform's minimum version in the data. */
    private Resposta validarVersao(Requisicao req) {
        JsonObject minimas = dados.getAsJsonObject("versaoMinima");
        String plataforma = req.parametros.get("plataforma");
        int versao = Integer.parseInt(req.parametros.get("versaoAplicativo"));
        JsonObject o = new JsonObject();
        boolean valida = plataforma != null && minimas.has(plataforma) && versao >= minimas.get(plataforma).getAsInt();
        o.addProperty("valida", valida);
        o.addProperty("mensagem", valida ? "" : dados.get("mensagemVersao").getAsString());
        return new Resposta(200, o.toString());
    }

    private static JsonObject json(String texto) {
        return JsonParser.parseString(texto).getAsJsonObject();
    }

    private JsonObject usuario(int codigo) {
        for (JsonElement u : dados.getAsJsonArray("usuarios")) {
            if (u.getAsJsonObject().get("Codigo").getAsInt() == codigo) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** POST BuscarSessaoCidadao, form sessao=...: the user of a sign-on session, or Codigo 0. */
    private Resposta buscarSessao(Requisicao req) {
        JsonElement codigo = dados.getAsJsonObject("sessoes").get(String.valueOf(req.parametros.get("sessao")));
        JsonObject usuario = codigo == null ? null : usuario(codigo.getAsInt());
        if (usuario == null) {
            JsonObject o = new JsonObject();
            o.addProperty("Codigo", 0);
            o.addProperty("Mensagem", "Sessão do e-Cidadão inválida ou expirada.");
            return new Resposta(200, o.toString());
        }
        return new Resposta(200, usuario.toString());
    }

    /** GET TotalizadorStatusSolicitacao?CodUsuario=N: the user's requests counted by status. */
    private Resposta totalizarSolicitacoes(Requisicao req) {
        int codigo = Integer.parseInt(req.parametros.get("CodUsuario"));
        JsonObject nomes = dados.getAsJsonObject("situacoes");
        JsonArray totais = new JsonArray();
        for (String situacao : nomes.keySet()) {
            long total = 0;
            for (JsonElement s : dados.getAsJsonArray("solicitacoes")) {
                JsonObject sol = s.getAsJsonObject();
                if (sol.getAsJsonObject("Usuario").get("Codigo").getAsInt() == codigo
                        && sol.get("Situacao").getAsString().equals(situacao)) {
                    total++;
                }
            }
            if (total > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("Total", total);
                t.addProperty("Situacao", nomes.get(situacao).getAsString());
                t.addProperty("CodigoSituacao", Integer.parseInt(situacao));
                totais.add(t);
            }
        }
        return new Resposta(200, totais.toString());
    }

    /** GET ListarTopicosCidadao?codigoUsuario=N: every topic, with whether the user has it on. */
    private Resposta listarTopicos(Requisicao req) {
        Set<String> ativos = topicosAtivos.getOrDefault(Integer.parseInt(req.parametros.get("codigoUsuario")), Set.of());
        JsonArray lista = new JsonArray();
        for (JsonElement t : dados.getAsJsonArray("topicos")) {
            JsonObject topico = t.getAsJsonObject().deepCopy();
            topico.addProperty("ativo", ativos.contains(topico.get("valor").getAsString()));
            lista.add(topico);
        }
        return new Resposta(200, lista.toString());
    }

    /** POST AtualizarTopicoCidadao, Notificacao={codigoUsuario,topico,ativar}: false for an unknown topic. */
    private Resposta atualizarTopico(Requisicao req) {
        JsonObject n = json(req.parametros.get("Notificacao"));
        String topico = n.get("topico").getAsString();
        boolean existe = false;
        for (JsonElement t : dados.getAsJsonArray("topicos")) {
            existe |= t.getAsJsonObject().get("valor").getAsString().equals(topico);
        }
        if (existe) {
            Set<String> ativos = topicosAtivos.computeIfAbsent(n.get("codigoUsuario").getAsInt(), k -> ConcurrentHashMap.newKeySet());
            if (n.get("ativar").getAsBoolean()) {
                ativos.add(topico);
            } else {
                ativos.remove(topico);
            }
        }
        return new Resposta(200, String.valueOf(existe));
    }

    /** POST GravarTokenUsuario, User={Codigo,Token,DeviceIOS}: keeps the user's push token. */
    private Resposta gravarTokenPush(Requisicao req) {
        JsonObject u = json(req.parametros.get("User"));
        boolean existe = usuario(u.get("Codigo").getAsInt()) != null;
        if (existe) {
            tokensPush.put(u.get("Codigo").getAsInt(), u.get("Token").getAsString());
        }
        return new Resposta(200, String.valueOf(existe));
    }

    /** GET LinhasOnibus: every bus line of the seed network, without its stops, shape and timetable. */
    private Resposta linhasOnibus(Requisicao req) {
        JsonArray linhas = new JsonArray();
        for (JsonElement l : dados.getAsJsonObject("onibus").getAsJsonArray("linhas")) {
            JsonObject linha = new JsonObject();
            for (String campo : new String[]{"id", "nome", "categoria", "cor", "tarifa", "somenteCartao", "adaptado"}) {
                linha.add(campo, l.getAsJsonObject().get(campo));
            }
            linhas.add(linha);
        }
        return new Resposta(200, linhas.toString());
    }

    /** GET TelefonesUteis: the useful phone numbers of the data. */
    private Resposta listarTelefones(Requisicao req) {
        return new Resposta(200, dados.getAsJsonArray("telefonesUteis").toString());
    }

    /**
     * POST GravarInformacaoWeb, Solicitacao={usuario,codAssunto,descricao}: logs what the user
     * looked at (with the time); false for an unknown user.
     */
    private Resposta gravarInformacaoWeb(Requisicao req) {
        JsonObject s = json(req.parametros.get("Solicitacao"));
        boolean existe = s.has("usuario") && usuario(s.get("usuario").getAsInt()) != null;
        if (existe) {
            s.addProperty("data", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()));
            informacoesWeb.add(s);
        }
        return new Resposta(200, String.valueOf(existe));
    }

    private static final String ESTADO_ATIVO = "ATIVO";
    private static final String ESTADO_BLOQUEIO = "COM SOLICITAÇÃO DE BLOQUEIO";

    /** An amount as the card service writes it, "1.234,56". */
    private static String reais(BigDecimal valor) {
        return String.format(new Locale("pt", "BR"), "%,.2f", valor);
    }

    /** A card's balance: the sum of its statement's entries. */
    private static BigDecimal saldo(JsonObject cartao) {
        BigDecimal saldo = BigDecimal.ZERO;
        for (JsonElement l : cartao.getAsJsonArray("lctos")) {
            saldo = saldo.add(l.getAsJsonObject().get("valor").getAsBigDecimal());
        }
        return saldo;
    }

    /** The card with this number, if it is the CPF's; else null. */
    private JsonObject cartao(String numero, String cpf) {
        for (JsonElement c : dados.getAsJsonArray("cartoes")) {
            JsonObject cartao = c.getAsJsonObject();
            if (cartao.get("numero").getAsString().equals(numero) && cartao.get("cpf").getAsString().equals(cpf)) {
                return cartao;
            }
        }
        return null;
    }

    /** GET CartoesPorCpf?cpf=...: the CPF's transport cards, each with its state and balance. */
    private Resposta listarCartoes(Requisicao req) {
        JsonArray lista = new JsonArray();
        for (JsonElement c : dados.getAsJsonArray("cartoes")) {
            JsonObject cartao = c.getAsJsonObject();
            if (cartao.get("cpf").getAsString().equals(req.parametros.get("cpf"))) {
                JsonObject o = new JsonObject();
                for (String campo : new String[]{"cpf", "estado", "nomeUsuario", "numero", "tipoCartao"}) {
                    o.add(campo, cartao.get(campo));
                }
                o.addProperty("saldo", reais(saldo(cartao)));
                lista.add(o);
            }
        }
        return new Resposta(200, lista.toString());
    }

    /**
     * POST SaldoCartao, Usuario={cpf,numeroCartao,codigoUsuario}: the card's balance and its
     * statement, newest first, each entry with the balance after it.
     */
    private Resposta saldoCartao(Requisicao req) {
        JsonObject u = json(req.parametros.get("Usuario"));
        JsonObject cartao = cartao(u.get("numeroCartao").getAsString(), u.get("cpf").getAsString());
        JsonObject o = new JsonObject();
        if (cartao == null) {
            o.addProperty("Mensagem", "Cartão não encontrado para este CPF.");
            return new Resposta(200, o.toString());
        }
        List<JsonElement> lctos = new ArrayList<>();
        BigDecimal saldo = BigDecimal.ZERO;
        for (JsonElement e : cartao.getAsJsonArray("lctos")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            saldo = saldo.add(l.get("valor").getAsBigDecimal());
            l.addProperty("valor", reais(l.get("valor").getAsBigDecimal()));
            l.addProperty("saldo", reais(saldo));
            lctos.add(l);
        }
        Collections.reverse(lctos);
        JsonArray extrato = new JsonArray();
        lctos.forEach(extrato::add);
        o.add("tipo", cartao.get("tipoCartao"));
        o.addProperty("saldo", reais(saldo));
        o.add("lctos", extrato);
        return new Resposta(200, o.toString());
    }

    /** GET MotivosBloqueio: the reasons a card is blocked for (and a block cancelled). */
    private Resposta listarMotivosBloqueio(Requisicao req) {
        return new Resposta(200, dados.getAsJsonArray("motivosBloqueio").toString());
    }

    private Resposta solicitarBloqueio(Requisicao req) {
        return mudarEstadoCartao(req, ESTADO_ATIVO, ESTADO_BLOQUEIO);
    }

    private Resposta cancelarBloqueio(Requisicao req) {
        return mudarEstadoCartao(req, ESTADO_BLOQUEIO, ESTADO_ATIVO);
    }

    /**
     * POST SolicitarBloqueioCartao / CancelarBloqueioCartao, Cartao={numeroCartao,cpf,motivoId,
     * textoMotivo}: moves the CPF's card from one state to the other for a known reason, which is
     * kept on the card; retorno "1" when done, else "0" with the reason.
     */
    private Resposta mudarEstadoCartao(Requisicao req, String de, String para) {
        JsonObject pedido = json(req.parametros.get("Cartao"));
        JsonObject cartao = cartao(pedido.get("numeroCartao").getAsString(), pedido.get("cpf").getAsString());
        boolean motivoConhecido = false;
        for (JsonElement m : dados.getAsJsonArray("motivosBloqueio")) {
            motivoConhecido |= pedido.has("motivoId") && m.getAsJsonObject().get("id").getAsInt() == pedido.get("motivoId").getAsInt();
        }
        String mensagem = cartao == null ? "Cartão não encontrado para este CPF."
                : !motivoConhecido ? "Motivo não informado."
                : !cartao.get("estado").getAsString().equals(de) ? "O cartão está " + cartao.get("estado").getAsString() + "."
                : null;
        JsonObject o = new JsonObject();
        if (mensagem == null) {
            cartao.addProperty("estado", para);
            pedido.remove("numeroCartao");
            pedido.remove("cpf");
            cartao.add(ESTADO_ATIVO.equals(para) ? "cancelamentoBloqueio" : "bloqueio", pedido);
        }
        o.addProperty("retorno", mensagem == null ? "1" : "0");
        o.addProperty("Mensagem", mensagem == null ? "Solicitação registrada." : mensagem);
        return new Resposta(200, o.toString());
    }

    /** Photos of each saved request, by protocol: the bytes of Imagem1 and Imagem2 (null where none came). */
    public final Map<Long, byte[][]> fotos = new ConcurrentHashMap<>();

    /** GET listarassuntos: the subjects with their services, the donation and street-light services. */
    private Resposta listarAssuntos(Requisicao req) {
        JsonObject o = new JsonObject();
        o.add("Assuntos", dados.get("assuntos"));
        o.add("CodigoServicoDoacao", dados.get("codigoServicoDoacao"));
        o.add("ServicoPoste", dados.get("servicoPoste"));
        o.add("Reconhecimento", dados.get("reconhecimento"));
        return new Resposta(200, o.toString());
    }

    /** The subject and the service (Subdivisao) of a service code, or null. */
    private JsonObject[] servico(int codigo) {
        for (JsonElement a : dados.getAsJsonArray("assuntos")) {
            for (JsonElement s : a.getAsJsonObject().getAsJsonArray("Subdivisao")) {
                if (s.getAsJsonObject().get("CodigoServico").getAsInt() == codigo) {
                    return new JsonObject[] {a.getAsJsonObject(), s.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** GET listardadoimportante?codigoServico=N: the service's extra fields, [] when it has none. */
    private Resposta listarDadosImportantes(Requisicao req) {
        String codigo = req.parametros.get("codigoServico");
        if (servico(Integer.parseInt(codigo)) == null) {
            return new Resposta(404, erro("Serviço não encontrado."));
        }
        JsonElement campos = dados.getAsJsonObject("dadosImportantes").get(codigo);
        return new Resposta(200, campos == null ? "[]" : campos.toString());
    }

    /** The name of the extra field with this CodigoAssuntoDadoImp, or of the item (a donation's) with this CodigoItem. */
    private static String nomeDoCampo(JsonElement campos, long codigo) {
        for (JsonElement c : campos == null ? new JsonArray() : campos.getAsJsonArray()) {
            JsonObject campo = c.getAsJsonObject();
            if (campo.has("CodigoAssuntoDadoImp") && campo.get("CodigoAssuntoDadoImp").getAsLong() == codigo) {
                return campo.get("Nome").getAsString();
            }
            for (JsonElement i : campo.has("ItemDadoImportante") ? campo.getAsJsonArray("ItemDadoImportante") : new JsonArray()) {
                if (i.getAsJsonObject().get("CodigoItem").getAsLong() == codigo) {
                    return i.getAsJsonObject().get("NomeItem").getAsString();
                }
            }
        }
        return String.valueOf(codigo);
    }

    /**
     * POST gravarsolicitacao, Solicitacao={Endereco,PontoReferencia,Descricao,Imagem1,Imagem2,Usuario,Assunto,
     * Sigiloso,Tipo,DadoImportante}: keeps the request, open (Situacao 1) under the next protocol, in the
     * shape it is listed back in (answers named, photos as URLs on this server, their bytes in fotos),
     * and answers the protocol. An unknown user or service gets a message instead.
     */
    private synchronized Resposta gravarSolicitacao(Requisicao req) {
        JsonObject s = json(req.parametros.get("Solicitacao"));
        int codigoUsuario = s.getAsJsonObject("Usuario").get("Codigo").getAsInt();
        JsonObject[] servico = servico(s.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        if (usuario(codigoUsuario) == null || servico == null) {
            return new Resposta(200, erro("Usuário ou serviço não encontrado."));
        }
        JsonArray solicitacoes = dados.getAsJsonArray("solicitacoes");
        long protocolo = dados.get("protocoloInicial").getAsLong();
        for (JsonElement e : solicitacoes) {
            protocolo = Math.max(protocolo, e.getAsJsonObject().get("ProtocoloSolicitacao").getAsLong() + 1);
        }
        JsonObject nova = new JsonObject();
        nova.addProperty("ProtocoloSolicitacao", protocolo);
        nova.addProperty("Origem", "App");
        nova.addProperty("DataAbertura", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()));
        nova.addProperty("Situacao", 1);
        for (String chave : new String[] {"Descricao", "Sigiloso", "Tipo", "PontoReferencia", "Endereco"}) {
            nova.add(chave, s.get(chave));
        }
        JsonObject assunto = new JsonObject();
        for (String chave : new String[] {"CodigoAssunto", "NomeAssunto"}) {
            assunto.add(chave, servico[0].get(chave));
        }
        for (String chave : new String[] {"CodigoSubdivisao", "NomeSubdivisao", "CodigoServico"}) {
            assunto.add(chave, servico[1].get(chave));
        }
        nova.add("Assunto", assunto);
        JsonObject usuario = new JsonObject();
        usuario.addProperty("Codigo", codigoUsuario);
        nova.add("Usuario", usuario);
        JsonElement campos = dados.getAsJsonObject("dadosImportantes").get(assunto.get("CodigoServico").getAsString());
        JsonArray respostas = new JsonArray();
        for (JsonElement r : s.has("DadoImportante") ? s.getAsJsonArray("DadoImportante") : new JsonArray()) {
            JsonObject resposta = new JsonObject();
            resposta.addProperty("DadoImportante", nomeDoCampo(campos, r.getAsJsonObject().get("CodigoAssuntoDadoImp").getAsLong()));
            resposta.add("Descricao", r.getAsJsonObject().get("Valor"));
            respostas.add(resposta);
        }
        nova.add("RespostaDadoImportante", respostas);
        byte[][] imagens = new byte[2][];
        for (int i = 0; i < imagens.length; i++) {
            JsonElement imagem = s.get("Imagem" + (i + 1));
            if (imagem != null) {
                imagens[i] = Base64.getDecoder().decode(URLDecoder.decode(imagem.getAsString(), StandardCharsets.UTF_8));
                nova.addProperty("Imagem" + (i + 1), url() + "imagem/" + protocolo + "/" + (i + 1));
            }
        }
        nova.addProperty("PossuiImagem", imagens[0] != null || imagens[1] != null);
        fotos.put(protocolo, imagens);
        solicitacoes.add(nova);
        return new Resposta(200, String.valueOf(protocolo));
    }

    // ---- Bus lines, from the seed's "onibus" network read as ServidorRotas reads it: a stop's
    // time is the departure from the line's first stop (headsign sentidos[0]) or its last
    // (sentidos[1]), by the line's horario, plus the distance along the shape at velocidadeKmh.

    private static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");
    /** The city's clock, for live bus positions; tests may set a fixed one. */
    public volatile Clock relogio = Clock.system(FUSO);

    /** A GET with linha=ID: the answer computed from that line of the seed, or 404. */
    private Resposta daLinha(Requisicao req, Function<JsonObject, JsonArray> resposta) {
        for (JsonElement l : dados.getAsJsonObject("onibus").getAsJsonArray("linhas")) {
            if (l.getAsJsonObject().get("id").getAsString().equals(req.parametros.get("linha"))) {
                return new Resposta(200, resposta.apply(l.getAsJsonObject()).toString());
            }
        }
        return new Resposta(404, erro("Linha não encontrada."));
    }

    private JsonObject paradaOnibus(String id) {
        for (JsonElement p : dados.getAsJsonObject("onibus").getAsJsonArray("pontos")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        throw new IllegalStateException("Ponto sem cadastro: " + id);
    }

    /** The line's stops in the direction d: 0 the seed's order, 1 the way back. */
    private List<JsonObject> paradas(JsonObject linha, int d) {
        List<JsonObject> paradas = new ArrayList<>();
        for (JsonElement id : linha.getAsJsonArray("pontos")) {
            paradas.add(d == 0 ? paradas.size() : 0, paradaOnibus(id.getAsString()));
        }
        return paradas;
    }

    private static double[] local(JsonObject ponto) {
        return new double[]{ponto.get("latitude").getAsDouble(), ponto.get("longitude").getAsDouble()};
    }

    private double velocidade() {
        return dados.getAsJsonObject("onibus").get("velocidadeKmh").getAsDouble() / 3.6;
    }

    /** Seconds a bus of direction d takes from its first stop to the point p of the shape. */
    private long segundosAte(JsonObject linha, int d, double[] p) {
        List<double[]> forma = ServidorEnderecos.pontos(linha.getAsJsonArray("shape"));
        double fracao = ServidorEnderecos.projetar(forma, p)[0];
        return Math.round((d == 0 ? fracao : 1 - fracao) * ServidorEnderecos.comprimento(forma) / velocidade());
    }

    /** Departures of a day type, in minutes of the day: from inicio to fim every intervaloMinutos. */
    private static List<Integer> partidas(JsonObject horario, String tipoDia) {
        List<Integer> partidas = new ArrayList<>();
        int intervalo = horario.getAsJsonObject("intervaloMinutos").get(tipoDia).getAsInt();
        int fim = LocalTime.parse(horario.get("fim").getAsString()).toSecondOfDay() / 60;
        for (int m = LocalTime.parse(horario.get("inicio").getAsString()).toSecondOfDay() / 60; m <= fim; m += intervalo) {
            partidas.add(m);
        }
        return partidas;
    }

    private static String tipoDia(LocalDate dia) {
        return dia.getDayOfWeek() == DayOfWeek.SATURDAY ? "2" : dia.getDayOfWeek() == DayOfWeek.SUNDAY ? "3" : "1";
    }

    private static String hora(long segundosDoDia) {
        return LocalTime.ofSecondOfDay(Math.floorMod(segundosDoDia, 86400)).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** The line's plain fields, as LinhasOnibus gives them. */
    private static JsonObject linhaSimples(JsonObject l) {
        JsonObject linha = new JsonObject();
        for (String campo : new String[]{"id", "nome", "categoria", "cor", "tarifa", "somenteCartao", "adaptado"}) {
            linha.add(campo, l.get(campo));
        }
        return linha;
    }

    /** GET HorariosLinha: each stop's times by day type, a stop of each direction but its last. */
    private JsonArray horariosLinha(JsonObject linha) {
        JsonArray lista = new JsonArray();
        JsonObject horario = linha.getAsJsonObject("horario");
        for (int d = 0; d < 2; d++) {
            List<JsonObject> paradas = paradas(linha, d);
            for (JsonObject parada : paradas.subList(0, paradas.size() - 1)) {
                long aPartir = segundosAte(linha, d, local(parada));
                JsonArray tabelas = new JsonArray();
                for (String tipo : horario.getAsJsonObject("intervaloMinutos").keySet()) {
                    JsonArray horarios = new JsonArray();
                    for (int partida : partidas(horario, tipo)) {
                        horarios.add(ServidorRotas.obj("id", horarios.size() + 1, "horario", hora(partida * 60L + aPartir),
                                "adaptado", linha.get("adaptado")));
                    }
                    tabelas.add(ServidorRotas.obj("tipoDia", tipo, "horarios", horarios));
                }
                lista.add(ServidorRotas.obj("id", lista.size() + 1, "linhaId", linha.get("id"),
                        "pontoId", parada.get("id").getAsString() + "-" + (d + 1),
                        "ponto", parada.get("nome").getAsString() + " - sentido "
                                + linha.getAsJsonArray("sentidos").get(d).getAsString(),
                        "tabelas", tabelas));
            }
        }
        return lista;
    }

    /** GET ShapeLinha: the line's shape in each direction. */
    private JsonArray shapeLinha(JsonObject linha) {
        JsonArray trajetos = new JsonArray();
        JsonArray forma = linha.getAsJsonArray("shape");
        for (int d = 0; d < 2; d++) {
            JsonArray pontos = new JsonArray();
            for (int i = 0; i < forma.size(); i++) {
                JsonArray latLng = forma.get(d == 0 ? i : forma.size() - 1 - i).getAsJsonArray();
                pontos.add(ServidorRotas.obj("id", i + 1, "latitude", latLng.get(0).getAsString(),
                        "longitude", latLng.get(1).getAsString()));
            }
            trajetos.add(ServidorRotas.obj("linhaId", linha.get("id"), "sentido", linha.getAsJsonArray("sentidos").get(d),
                    "shape", linha.get("id").getAsString() + "-" + (d + 1), "pontos", pontos));
        }
        return trajetos;
    }

    /**
     * GET PontosLinha: the line's stops in order, each direction in turn. A stop served both ways
     * is a stop of the line a side of the street: its pontoId names the direction too.
     */
    private JsonArray pontosLinha(JsonObject linha) {
        JsonArray lista = new JsonArray();
        for (int d = 0; d < 2; d++) {
            List<JsonObject> paradas = paradas(linha, d);
            for (int i = 0; i < paradas.size(); i++) {
                JsonObject p = paradas.get(i);
                lista.add(ServidorRotas.obj("id", p.get("id"), "pontoId", p.get("id").getAsString() + "-" + (d + 1),
                        "linhaId", linha.get("id"), "nome", p.get("nome"), "tipo", p.get("tipo"),
                        "sentido", linha.getAsJsonArray("sentidos").get(d), "sequencia", i + 1,
                        "latitude", p.get("latitude").getAsString(), "longitude", p.get("longitude").getAsString()));
            }
        }
        return lista;
    }

    /**
     * The line's buses on the road at the clock's time, of the direction sentido (null for both).
     * The fleet (veiculos) takes the departures in turn, departure k of the day from the end of
     * direction d by vehicle (2k + d) mod fleet size; each bus is shown on its latest trip, at the
     * distance it has run along the shape since then.
     */
    private JsonArray veiculos(JsonObject linha, String sentido) {
        ZonedDateTime agora = ZonedDateTime.now(relogio.withZone(FUSO));
        List<double[]> forma = ServidorEnderecos.pontos(linha.getAsJsonArray("shape"));
        double comprimento = ServidorEnderecos.comprimento(forma);
        JsonArray frota = linha.getAsJsonArray("veiculos");
        Map<String, JsonObject> naRua = new HashMap<>();
        for (LocalDate dia = agora.toLocalDate().minusDays(1); !dia.isAfter(agora.toLocalDate()); dia = dia.plusDays(1)) {
            List<Integer> partidas = partidas(linha.getAsJsonObject("horario"), tipoDia(dia));
            for (int k = 0; k < partidas.size(); k++) {
                ZonedDateTime partida = dia.atStartOfDay(FUSO).plusMinutes(partidas.get(k));
                double fracao = (agora.toEpochSecond() - partida.toEpochSecond()) * velocidade() / comprimento;
                for (int d = 0; d < 2 && fracao >= 0 && fracao < 1; d++) {
                    double[] p = ServidorEnderecos.pontoNaFracao(forma, d == 0 ? fracao : 1 - fracao);
                    String prefixo = frota.get((2 * k + d) % frota.size()).getAsString();
                    naRua.put(prefixo, ServidorRotas.obj("id", prefixo, "linhaId", linha.get("id"),
                            "sentido", linha.getAsJsonArray("sentidos").get(d), "situacao", "NO HORÁRIO",
                            "latitude", String.valueOf(p[0]), "longitude", String.valueOf(p[1]),
                            "tabelaHorario", hora(partidas.get(k) * 60L), "atualizado", hora(agora.toLocalTime().toSecondOfDay()),
                            "atualizadoMinutos", 0, "adaptado", linha.get("adaptado").getAsBoolean() ? 1 : 0));
                }
            }
        }
        JsonArray lista = new JsonArray();
        for (JsonObject v : naRua.values()) {
            if (sentido == null || sentido.equals(v.get("sentido").getAsString())) {
                lista.add(v);
            }
        }
        return lista;
    }

    /**
     * POST PontosProximos, Endereco={Latitude,Longitude,Raio}: the stops within Raio metres,
     * nearest first, each with its distance and the lines leaving it, in each direction.
     */
    private Resposta pontosProximos(Requisicao req) {
        JsonObject e = json(req.parametros.get("Endereco"));
        double[] centro = {e.get("Latitude").getAsDouble(), e.get("Longitude").getAsDouble()};
        List<JsonObject> perto = new ArrayList<>();
        for (JsonElement p : dados.getAsJsonObject("onibus").getAsJsonArray("pontos")) {
            JsonObject parada = p.getAsJsonObject();
            long distancia = Math.round(ServidorEnderecos.distancia(centro, local(parada)));
            if (distancia > e.get("Raio").getAsDouble()) {
                continue;
            }
            JsonArray linhas = new JsonArray();
            for (JsonElement l : dados.getAsJsonObject("onibus").getAsJsonArray("linhas")) {
                for (int d = 0; d < 2; d++) {
                    List<JsonObject> paradas = paradas(l.getAsJsonObject(), d);
                    int i = paradas.indexOf(parada);
                    if (i >= 0 && i < paradas.size() - 1) {
                        JsonObject linha = linhaSimples(l.getAsJsonObject());
                        linha.add("sentido", l.getAsJsonObject().getAsJsonArray("sentidos").get(d));
                        linha.addProperty("sequencia", i + 1);
                        linhas.add(linha);
                    }
                }
            }
            perto.add(ServidorRotas.obj("id", parada.get("id"), "nome", parada.get("nome"), "tipo", parada.get("tipo"),
                    "latitude", parada.get("latitude").getAsString(), "longitude", parada.get("longitude").getAsString(),
                    "distancia", distancia, "linhas", linhas));
        }
        perto.sort(Comparator.comparingLong(p -> p.get("distancia").getAsLong()));
        JsonArray lista = new JsonArray();
        perto.forEach(lista::add);
        return new Resposta(200, lista.toString());
    }

    /**
     * POST VeiculoLinhaMaisProximo, Veiculo={linhaId,sentido,latitude,longitude}: the bus of
     * that line and direction nearest the point, as a list of one; none, an empty list.
     */
    private Resposta veiculoMaisProximo(Requisicao req) {
        JsonObject v = json(req.parametros.get("Veiculo"));
        double[] alvo = {v.get("latitude").getAsDouble(), v.get("longitude").getAsDouble()};
        JsonArray resposta = new JsonArray();
        for (JsonElement l : dados.getAsJsonObject("onibus").getAsJsonArray("linhas")) {
            if (l.getAsJsonObject().get("id").getAsString().equals(v.get("linhaId").getAsString())) {
                veiculos(l.getAsJsonObject(), v.get("sentido").getAsString()).asList().stream()
                        .min(Comparator.comparingDouble(o -> ServidorEnderecos.distancia(alvo, local(o.getAsJsonObject()))))
                        .ifPresent(resposta::add);
            }
        }
        return new Resposta(200, resposta.toString());
    }

    /**
     * GET ListarUltimasNotificacoes?codigoUsuario=N: the messages sent to the user directly, and
     * those sent on the topics the user has switched on (with the topic's title), as sent.
     */
    private Resposta listarMensagens(Requisicao req) {
        int codigo = Integer.parseInt(req.parametros.get("codigoUsuario"));
        Set<String> ativos = topicosAtivos.getOrDefault(codigo, Set.of());
        JsonArray lista = new JsonArray();
        for (JsonElement m : dados.getAsJsonArray("mensagens")) {
            JsonObject enviada = m.getAsJsonObject();
            boolean direta = enviada.has("codigoUsuario");
            if (direta ? enviada.get("codigoUsuario").getAsInt() != codigo : !ativos.contains(enviada.get("topico").getAsString())) {
                continue;
            }
            JsonObject mensagem = new JsonObject();
            mensagem.add("titulo", enviada.get("titulo"));
            mensagem.add("mensagem", enviada.get("mensagem"));
            mensagem.addProperty("direct", direta);
            mensagem.add("dataEnvio", enviada.get("dataEnvio"));
            for (JsonElement t : dados.getAsJsonArray("topicos")) {
                if (!direta && t.getAsJsonObject().get("valor").equals(enviada.get("topico"))) {
                    mensagem.add("topico", t.getAsJsonObject().get("titulo"));
                }
            }
            lista.add(mensagem);
        }
        return new Resposta(200, lista.toString());
    }

    /** POST EquipamentosProximos, Endereco={Latitude,Longitude,Raio}: the places within Raio metres, nearest first. */
    private Resposta equipamentosProximos(Requisicao req) {
        JsonObject e = json(req.parametros.get("Endereco"));
        double[] ponto = {e.get("Latitude").getAsDouble(), e.get("Longitude").getAsDouble()};
        JsonArray lista = new JsonArray();
        for (JsonElement item : dados.getAsJsonArray("equipamentos")) {
            if (item.getAsJsonObject().has("latitude")
                    && ServidorEnderecos.distancia(ponto, local(item.getAsJsonObject())) <= e.get("Raio").getAsDouble()) {
                lista.add(item);
            }
        }
        lista.asList().sort(Comparator.comparingDouble(i -> ServidorEnderecos.distancia(ponto, local(i.getAsJsonObject()))));
        return new Resposta(200, lista.toString());
    }

    /** GET PesquisarEquipamentos?descricao=: places whose name, theme, type or description hold the text, accents and case aside. */
    private Resposta pesquisarEquipamentos(Requisicao req) {
        String texto = ServidorEnderecos.normalizar(String.valueOf(req.parametros.get("descricao")));
        JsonArray lista = new JsonArray();
        for (JsonElement item : dados.getAsJsonArray("equipamentos")) {
            JsonObject o = item.getAsJsonObject();
            String campos = ServidorEnderecos.normalizar(o.get("nome").getAsString() + " " + o.get("tema").getAsString()
                    + " " + o.get("tipo").getAsString() + " " + o.get("descricao").getAsString());
            if (!texto.isEmpty() && campos.contains(texto)) {
                lista.add(o);
            }
        }
        return new Resposta(200, lista.toString());
    }

    /** GET DetalhesEquipamento?codigoUsuario&idEquipamento&pontoDoacao: one place, or one donation point; 404 if unknown. */
    private Resposta detalhesEquipamento(Requisicao req) {
        boolean doacao = Boolean.parseBoolean(req.parametros.get("pontoDoacao"));
        int id = Integer.parseInt(req.parametros.get("idEquipamento"));
        if (usuario(Integer.parseInt(req.parametros.get("codigoUsuario"))) != null) {
            for (JsonElement item : dados.getAsJsonArray(doacao ? "pontosDoacao" : "equipamentos")) {
                if (item.getAsJsonObject().get("id").getAsInt() == id) {
                    return new Resposta(200, item.toString());
                }
            }
        }
        return new Resposta(404, erro("Local não encontrado."));
    }

    /** GET EquipamentosDoacao: the donation drop-off points. */
    private Resposta equipamentosDoacao(Requisicao req) {
        return new Resposta(200, dados.getAsJsonArray("pontosDoacao").toString());
    }

    /** POST buscarpostesproximos, Endereco={Latitude,Longitude,...}: the poles within 100 m of the point, nearest first. */
    private Resposta buscarPostes(Requisicao req) {
        JsonObject e = json(req.parametros.get("Endereco"));
        double[] ponto = {e.get("Latitude").getAsDouble(), e.get("Longitude").getAsDouble()};
        JsonArray lista = new JsonArray();
        for (JsonElement poste : dados.getAsJsonArray("postes")) {
            if (ServidorEnderecos.distancia(ponto, posicao(poste)) <= 100) {
                lista.add(poste);
            }
        }
        lista.asList().sort(Comparator.comparingDouble(p -> ServidorEnderecos.distancia(ponto, posicao(p))));
        return new Resposta(200, lista.toString());
    }

    private static double[] posicao(JsonElement poste) {
        JsonObject p = poste.getAsJsonObject();
        return new double[]{p.get("Latitude").getAsDouble(), p.get("Longitude").getAsDouble()};
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /**
     * The seed requests' photos (fotosSolicitacoes: protocol -> colours): small JPEGs of one colour
     * each, kept in fotos with their URLs on the request, as gravarsolicitacao keeps a sent photo.
     */
    private void fotosDasSementes() throws IOException {
        for (Map.Entry<String, JsonElement> e : dados.getAsJsonObject("fotosSolicitacoes").entrySet()) {
            JsonObject s = solicitacao(Long.parseLong(e.getKey()));
            byte[][] imagens = new byte[2][];
            for (int i = 0; i < e.getValue().getAsJsonArray().size(); i++) {
                BufferedImage foto = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = foto.createGraphics();
                g.setColor(Color.decode(e.getValue().getAsJsonArray().get(i).getAsString()));
                g.fillRect(0, 0, foto.getWidth(), foto.getHeight());
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(foto, "jpg", jpeg);
                imagens[i] = jpeg.toByteArray();
                s.addProperty("Imagem" + (i + 1), url() + "imagem/" + e.getKey() + "/" + (i + 1));
            }
            s.addProperty("PossuiImagem", true);
            fotos.put(Long.parseLong(e.getKey()), imagens);
        }
    }

    /** The kept request with this protocol, or null. */
    private JsonObject solicitacao(long protocolo) {
        for (JsonElement e : dados.getAsJsonArray("solicitacoes")) {
            if (e.getAsJsonObject().get("ProtocoloSolicitacao").getAsLong() == protocolo) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int inteiro(Map<String, String> parametros, String nome) {
        String valor = parametros.get(nome);
        return valor == null || valor.isEmpty() ? 0 : Integer.parseInt(valor);
    }

    /**
     * GET listarsolicitacoes?codigoUsuario=U&codigoSituacao=S&protocolo=P: the user's requests, only
     * those in status S and with protocol P when they are above 0.
     */
    private Resposta listarSolicitacoes(Requisicao req) {
        int usuario = inteiro(req.parametros, "codigoUsuario");
        int situacao = inteiro(req.parametros, "codigoSituacao");
        int protocolo = inteiro(req.parametros, "protocolo");
        JsonArray lista = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("solicitacoes")) {
            JsonObject s = e.getAsJsonObject();
            if (s.getAsJsonObject("Usuario").get("Codigo").getAsInt() == usuario
                    && (situacao <= 0 || s.get("Situacao").getAsInt() == situacao)
                    && (protocolo <= 0 || s.get("ProtocoloSolicitacao").getAsLong() == protocolo)) {
                lista.add(s);
            }
        }
        return new Resposta(200, lista.toString());
    }

    /** The user's notifications of a change in one of their requests (pushPendentes), read or not. */
    private JsonArray notificacoes(int usuario) {
        JsonElement lista = dados.getAsJsonObject("pushPendentes").get(String.valueOf(usuario));
        return lista == null ? new JsonArray() : lista.getAsJsonArray();
    }

    /** GET listarpushpendentes/U: the user's notifications not read yet. */
    private Resposta listarPushPendentes(Requisicao req) {
        JsonArray pendentes = new JsonArray();
        for (JsonElement e : notificacoes(Integer.parseInt(req.parametros.get("/")))) {
            if (!e.getAsJsonObject().get("lida").getAsBoolean()) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.remove("lida");
                pendentes.add(n);
            }
        }
        return new Resposta(200, pendentes.toString());
    }

    /**
     * POST atualizarpushpendentes, Solicitacao={protocoloSolicitacao}: marks the request's
     * notifications read, with the message of the answers' base (Response.Mensagem).
     */
    private Resposta atualizarPushPendentes(Requisicao req) {
        long protocolo = json(req.parametros.get("Solicitacao")).get("protocoloSolicitacao").getAsLong();
        JsonObject s = solicitacao(protocolo);
        JsonObject o = new JsonObject();
        if (s == null) {
            o.addProperty("Mensagem", "Pedido não encontrado.");
            return new Resposta(200, o.toString());
        }
        for (JsonElement e : notificacoes(s.getAsJsonObject("Usuario").get("Codigo").getAsInt())) {
            if (e.getAsJsonObject().get("protocoloSolicitacao").getAsLong() == protocolo) {
                e.getAsJsonObject().addProperty("lida", true);
            }
        }
        o.addProperty("Mensagem", "Atualizado com sucesso.");
        return new Resposta(200, o.toString());
    }

    /** GET listardetalhessolicitacao?protocoloSolicitacao=P: the request as kept. */
    private Resposta detalharSolicitacao(Requisicao req) {
        JsonObject s = solicitacao(Long.parseLong(req.parametros.get("protocoloSolicitacao")));
        return s == null ? new Resposta(404, erro("Pedido não encontrado.")) : new Resposta(200, s.toString());
    }

    /** GET imagem/P/N: the bytes of the request's photo N (1 or 2). */
    private Resposta imagem(Requisicao req) {
        String[] partes = req.parametros.get("/").split("/");
        byte[][] imagens = partes.length == 2 ? fotos.get(Long.parseLong(partes[0])) : null;
        int n = partes.length == 2 ? Integer.parseInt(partes[1]) : 0;
        if (imagens == null || n < 1 || n > imagens.length || imagens[n - 1] == null) {
            return new Resposta(404, erro("Imagem não encontrada."));
        }
        Resposta r = new Resposta(200, "");
        r.bytes = imagens[n - 1];
        return r;
    }

    /** The kept request that the sent one (Solicitacao={...}) names, if it is the sender's and in one of the statuses. */
    private JsonObject solicitacaoDoUsuario(JsonObject enviada, int... situacoes) {
        JsonObject s = solicitacao(enviada.get("ProtocoloSolicitacao").getAsLong());
        if (s == null || !enviada.has("Usuario")
                || enviada.getAsJsonObject("Usuario").get("Codigo").getAsInt() != s.getAsJsonObject("Usuario").get("Codigo").getAsInt()) {
            return null;
        }
        for (int situacao : situacoes) {
            if (s.get("Situacao").getAsInt() == situacao) {
                return s;
            }
        }
        return null;
    }

    private static String texto(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString().trim() : "";
    }

    /**
     * POST cancelarsolicitacao, Solicitacao={...,MotivoCancelamento}: the sender's open request
     * (in progress or lacking data) is concluded with the reason; false otherwise.
     */
    private synchronized Resposta cancelarSolicitacao(Requisicao req) {
        JsonObject enviada = json(req.parametros.get("Solicitacao"));
        JsonObject s = solicitacaoDoUsuario(enviada, 1, 2);
        boolean feito = s != null && !texto(enviada, "MotivoCancelamento").isEmpty();
        if (feito) {
            s.addProperty("MotivoCancelamento", texto(enviada, "MotivoCancelamento"));
            s.addProperty("DataCancelamento", agora());
            s.addProperty("Situacao", 4);
        }
        return new Resposta(200, String.valueOf(feito));
    }

    /**
     * POST gravarcomplementacao, Complementacao={Resposta}&protocoloSolicitacao=P&codigoUsuario=U:
     * the user's request lacking data gets the answer to its open question and goes back in
     * progress; false otherwise.
     */
    private synchronized Resposta gravarComplementacao(Requisicao req) {
        String resposta = texto(json(req.parametros.get("Complementacao")), "Resposta");
        JsonObject s = solicitacao(Long.parseLong(req.parametros.get("protocoloSolicitacao")));
        JsonObject aberta = null;
        if (s != null && s.get("Situacao").getAsInt() == 2 && s.has("Complementacoes")
                && s.getAsJsonObject("Usuario").get("Codigo").getAsInt() == inteiro(req.parametros, "codigoUsuario")) {
            for (JsonElement c : s.getAsJsonArray("Complementacoes")) {
                aberta = texto(c.getAsJsonObject(), "Resposta").isEmpty() ? c.getAsJsonObject() : aberta;
            }
        }
        boolean feito = aberta != null && !resposta.isEmpty();
        if (feito) {
            aberta.addProperty("Resposta", resposta);
            aberta.addProperty("DataResposta", agora());
            s.addProperty("Situacao", 1);
        }
        return new Resposta(200, String.valueOf(feito));
    }

    /**
     * POST respondersolicitacao, Solicitacao={...,RespostaAceita,ComentarioRespostaNaoAceita}: the
     * sender's answered request is concluded when the answer is accepted, or goes back in progress
     * with the comment when not; false otherwise.
     */
    private synchronized Resposta responderSolicitacao(Requisicao req) {
        JsonObject enviada = json(req.parametros.get("Solicitacao"));
        JsonObject s = solicitacaoDoUsuario(enviada, 3);
        boolean aceita = enviada.has("RespostaAceita") && enviada.get("RespostaAceita").getAsBoolean();
        String comentario = texto(enviada, "ComentarioRespostaNaoAceita");
        boolean feito = s != null && (aceita || !comentario.isEmpty());
        if (feito) {
            s.addProperty("RespostaAceita", aceita);
            if (!aceita) {
                s.addProperty("ComentarioRespostaNaoAceita", comentario);
            }
            s.addProperty("Situacao", aceita ? 4 : 1);
        }
        return new Resposta(200, String.valueOf(feito));
    }

    /**
     * POST gravarpesquisasatisfacao, Pesquisa={Protocolo,Avaliacao,Comentario}: keeps the rating
     * (1 to 5) of a request whose answer was accepted, once.
     */
    private synchronized Resposta gravarPesquisa(Requisicao req) {
        JsonObject pesquisa = json(req.parametros.get("Pesquisa"));
        JsonObject s = solicitacao(pesquisa.get("Protocolo").getAsLong());
        int nota = pesquisa.has("Avaliacao") ? pesquisa.get("Avaliacao").getAsInt() : 0;
        String mensagem = s == null || !s.has("RespostaAceita") || !s.get("RespostaAceita").getAsBoolean() ? "Pedido sem resposta aceita."
                : s.has("Pesquisa") ? "Este atendimento já foi avaliado."
                : nota < 1 || nota > 5 ? "Informe uma nota de 1 a 5."
                : null;
        if (mensagem == null) {
            pesquisa.remove("Protocolo");
            s.add("Pesquisa", pesquisa);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Retorno", mensagem == null);
        o.addProperty("Mensagem", mensagem == null ? "Obrigado pela avaliação." : mensagem);
        return new Resposta(200, o.toString());
    }

    /** POST gravarnaopesquisa, Solicitacao={...}: the sender declined to rate the request. */
    private synchronized Resposta recusarPesquisa(Requisicao req) {
        JsonObject s = solicitacaoDoUsuario(json(req.parametros.get("Solicitacao")), 4);
        if (s != null) {
            s.addProperty("PesquisaRecusada", true);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Retorno", s != null);
        return new Resposta(200, o.toString());
    }
}
