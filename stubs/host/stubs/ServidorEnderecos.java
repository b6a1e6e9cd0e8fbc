package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the address API of EnderecoClient, which can't be had here: a small HTTP server on
 * loopback answering the two paths the app reaches, /v1/geolocalizacao/autocomplete156 and
 * /v1/geolocalizacao/coordernadas156, from the streets of the seed data
 * (stubs/data/stubs/dados-servidor.json, "logradouros"). A street's numbers are spread evenly
 * along its points, so an address gets its coordinates from its number and a point its number.
 * The app is pointed at it by the system property {@link #PROPRIEDADE_URL}.
 */
public class ServidorEnderecos {

    public static final String PROPRIEDADE_URL = "icilibrary.endereco.url";
    private static final String BASE = "/v1/geolocalizacao/";
    private static final double RAIO_TERRA = 6371000;
    /** Farthest a point may be from a street, in metres, to be given that street's address. */
    private static final double DISTANCIA_MAXIMA = 1000;
    private static final int MAXIMO_SUGESTOES = 10;
    private static ServidorEnderecos instancia;

    /** A point on a seed street, with the number there and its distance to the point asked for. */
    public static class Local {
        public JsonObject rua;
        public double[] ponto;
        public long numero;
        public double distancia;
    }

    private final HttpServer http;
    public final JsonObject dados;

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized ServidorEnderecos iniciar() throws IOException {
        if (instancia == null) {
            instancia = new ServidorEnderecos();
            System.setProperty(PROPRIEDADE_URL, instancia.url());
        }
        return instancia;
    }

    private ServidorEnderecos() throws IOException {
        try (InputStream in = ServidorEnderecos.class.getResourceAsStream("dados-servidor.json")) {
            dados = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE, this::atender);
        http.start();
    }

    /** The base URL; EnderecoClient appends the paths. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void atender(HttpExchange ex) throws IOException {
        int status = 200;
        String corpo;
        try (InputStream in = ex.getRequestBody()) {
            String licenca = ex.getRequestHeaders().getFirst("codigoLicenca");
            String nome = ex.getRequestURI().getPath().substring(BASE.length());
            JsonObject req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (licenca == null || licenca.trim().isEmpty()) {
                status = 401;
                corpo = "{\"mensagem\":\"Código de licença não informado.\"}";
            } else if (nome.equals("autocomplete156")) {
                corpo = autocompletar(req).toString();
            } else if (nome.equals("coordernadas156")) {
                corpo = coordenadas(req).toString();
            } else {
                status = 404;
                corpo = "{\"mensagem\":\"Serviço não encontrado.\"}";
            }
        } catch (Exception e) {
            status = 500;
            corpo = "{\"mensagem\":\"" + e.toString().replace("\"", "'") + "\"}";
        }
        responder(ex, status, corpo);
    }

    static void responder(HttpExchange ex, int status, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Streets of the uf/cidade sent whose name holds every typed word as the start of one of its
     * words ("av sete" finds "Avenida Sete de Setembro"), placed at the typed number, or at their
     * middle when none is typed. The app adds the number to each suggestion itself.
     */
    private JsonArray autocompletar(JsonObject req) {
        String texto = texto(req, "logradouro");
        String numero = numero(texto);
        JsonArray saida = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("logradouros")) {
            JsonObject rua = e.getAsJsonObject();
            if (saida.size() < MAXIMO_SUGESTOES && mesmaCidade(rua, req) && combina(rua, semNumero(texto))) {
                JsonObject o = endereco(rua, pontoNoNumero(rua, numero));
                o.addProperty("estado", rua.get("uf").getAsString());
                saida.add(o);
            }
        }
        return saida;
    }

    /**
     * With coordinates: the nearest street, with the number at that point. Without: the street
     * named by logradouro (or, with none, by cep; or the one a whole address in logradouro names),
     * preferring the uf/cidade sent, at the number sent. Nothing found gives an empty list.
     */
    private JsonArray coordenadas(JsonObject req) {
        JsonArray saida = new JsonArray();
        double[] ponto = coordenada(texto(req, "latitude"), texto(req, "longitude"));
        JsonObject rua = null;
        String numero = texto(req, "numero");
        if (ponto != null) {
            Local local = maisProximo(ponto[0], ponto[1]);
            if (local != null) {
                rua = local.rua;
                numero = Long.toString(local.numero);
                ponto = local.ponto;
            }
        } else {
            String logradouro = texto(req, "logradouro");
            String cep = texto(req, "cep").replaceAll("\\D", "");
            for (JsonElement e : dados.getAsJsonArray("logradouros")) {
                JsonObject r = e.getAsJsonObject();
                boolean combina = logradouro.isEmpty() ? !cep.isEmpty() && cep.equals(r.get("cep").getAsString()) : combina(r, logradouro);
                if (combina && (rua == null || !mesmaCidade(rua, req) && mesmaCidade(r, req))) {
                    rua = r;
                }
            }
            // Else a whole address in one text, as the app geocodes a request's: "Paraná 1500 Cabral
            // Curitiba PR" names the street (with its type or not), and the number follows its name.
            String texto = " " + normalizar(logradouro) + " ";
            for (JsonElement e : rua == null ? dados.getAsJsonArray("logradouros") : new JsonArray()) {
                String nome = " " + normalizar(e.getAsJsonObject().get("logradouro").getAsString()) + " ";
                String semTipo = nome.substring(nome.indexOf(' ', 1));
                nome = texto.contains(nome) || semTipo.isBlank() ? nome : semTipo;
                if (texto.contains(nome) && (rua == null || !mesmaCidade(rua, req) && mesmaCidade(e.getAsJsonObject(), req))) {
                    rua = e.getAsJsonObject();
                    String depois = texto.substring(texto.indexOf(nome) + nome.length());
                    numero = depois.matches("\\d+ .*") ? depois.substring(0, depois.indexOf(' ')) : numero;
                }
            }
            ponto = rua != null ? pontoNoNumero(rua, numero) : null;
        }
        if (rua != null) {
            JsonObject o = endereco(rua, ponto);
            o.addProperty("numero", numero);
            o.addProperty("uf", rua.get("uf").getAsString());
            saida.add(o);
        }
        return saida;
    }

    /** The point of the seed streets nearest to the given one, within DISTANCIA_MAXIMA, or null. */
    public Local maisProximo(double latitude, double longitude) {
        Local melhor = null;
        for (JsonElement e : dados.getAsJsonArray("logradouros")) {
            JsonObject rua = e.getAsJsonObject();
            double[] p = projetar(pontos(rua.getAsJsonArray("pontos")), new double[]{latitude, longitude});
            if (p[1] <= DISTANCIA_MAXIMA && (melhor == null || p[1] < melhor.distancia)) {
                JsonArray numeros = rua.getAsJsonArray("numeros");
                melhor = new Local();
                melhor.rua = rua;
                melhor.distancia = p[1];
                melhor.ponto = new double[]{p[2], p[3]};
                melhor.numero = Math.round(numeros.get(0).getAsLong() + p[0] * (numeros.get(1).getAsLong() - numeros.get(0).getAsLong()));
            }
        }
        return melhor;
    }

    private static JsonObject endereco(JsonObject rua, double[] ponto) {
        JsonObject o = new JsonObject();
        for (String campo : new String[]{"logradouro", "bairro", "cidade", "cep"}) {
            o.add(campo, rua.get(campo));
        }
        o.addProperty("latitude", String.format(Locale.ROOT, "%.6f", ponto[0]));
        o.addProperty("longitude", String.format(Locale.ROOT, "%.6f", ponto[1]));
        return o;
    }

    private static String texto(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString().trim() : "";
    }

    private static double[] coordenada(String latitude, String longitude) {
        try {
            return new double[]{Double.parseDouble(latitude.replace(',', '.')), Double.parseDouble(longitude.replace(',', '.'))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number typed after the last comma, or as the last word: "Rua X, 12" and "Rua X 12" give "12". */
    private static String numero(String texto) {
        int virgula = texto.lastIndexOf(',');
        String fim = virgula >= 0 ? texto.substring(virgula + 1) : texto.substring(texto.lastIndexOf(' ') + 1);
        return fim.trim().matches("\\d+") ? fim.trim() : "";
    }

    private static String semNumero(String texto) {
        int virgula = texto.lastIndexOf(',');
        return virgula >= 0 ? texto.substring(0, virgula) : texto.replaceAll("\\s+\\d+$", "");
    }

    /** Lower case, without accents or punctuation. */
    static String normalizar(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static boolean combina(JsonObject rua, String texto) {
        String digitado = normalizar(texto);
        if (digitado.isEmpty()) {
            return false;
        }
        String nome = " " + normalizar(rua.get("logradouro").getAsString());
        for (String palavra : digitado.split(" ")) {
            if (!nome.contains(" " + palavra)) {
                return false;
            }
        }
        return true;
    }

    private static boolean mesmaCidade(JsonObject rua, JsonObject req) {
        return normalizar(texto(req, "uf")).equals(normalizar(rua.get("uf").getAsString()))
                && normalizar(texto(req, "cidade")).equals(normalizar(rua.get("cidade").getAsString()));
    }

    /** Where the number falls along the street; its middle when there is no number. */
    private static double[] pontoNoNumero(JsonObject rua, String numero) {
        JsonArray numeros = rua.getAsJsonArray("numeros");
        double inicio = numeros.get(0).getAsDouble();
        double fracao = numero.matches("\\d+")
                ? (Long.parseLong(numero) - inicio) / (numeros.get(1).getAsDouble() - inicio) : 0.5;
        return pontoNaFracao(pontos(rua.getAsJsonArray("pontos")), Math.max(0, Math.min(1, fracao)));
    }

    // Geometry on [latitude, longitude] pairs, shared with ServidorRotas.

    static List<double[]> pontos(JsonArray lista) {
        List<double[]> pontos = new ArrayList<>();
        for (JsonElement e : lista) {
            pontos.add(new double[]{e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()});
        }
        return pontos;
    }

    /** Haversine distance in metres. */
    static double distancia(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * RAIO_TERRA * Math.asin(Math.sqrt(h));
    }

    static double comprimento(List<double[]> pontos) {
        double total = 0;
        for (int i = 1; i < pontos.size(); i++) {
            total += distancia(pontos.get(i - 1), pontos.get(i));
        }
        return total;
    }

    /** The point at the given fraction (0 to 1) of the line's length. */
    static double[] pontoNaFracao(List<double[]> pontos, double fracao) {
        double resto = fracao * comprimento(pontos);
        for (int i = 1; i < pontos.size(); i++) {
            double[] a = pontos.get(i - 1);
            double[] b = pontos.get(i);
            double trecho = distancia(a, b);
            if (resto <= trecho && trecho > 0) {
                double t = resto / trecho;
                return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            }
            resto -= trecho;
        }
        return pontos.get(pontos.size() - 1);
    }

    /**
     * The point of the line nearest to p: {fraction of the line's length, distance in metres,
     * latitude, longitude}. Segments are short, so each is projected on a flat local plane.
     */
    static double[] projetar(List<double[]> pontos, double[] p) {
        double total = comprimento(pontos);
        double percorrido = 0;
        double[] melhor = {0, distancia(pontos.get(0), p), pontos.get(0)[0], pontos.get(0)[1]};
        for (int i = 1; i < pontos.size(); i++) {
            double[] a = pontos.get(i - 1);
            double[] b = pontos.get(i);
            double escala = Math.cos(Math.toRadians(a[0]));
            double bx = (b[1] - a[1]) * escala;
            double by = b[0] - a[0];
            double px = (p[1] - a[1]) * escala;
            double py = p[0] - a[0];
            double quadrado = bx * bx + by * by;
            double t = quadrado == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / quadrado));
            double[] q = {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            double trecho = distancia(a, b);
            if (distancia(q, p) < melhor[1]) {
                melhor = new double[]{total == 0 ? 0 : (percorrido + t * trecho) / total, distancia(q, p), q[0], q[1]};
            }
            percorrido += trecho;
        }
        return melhor;
    }
}
