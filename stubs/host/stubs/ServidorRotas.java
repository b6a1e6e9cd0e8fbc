package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Google's Directions web service as MapaLocalTask calls it, which can't be had
 * here: a small HTTP server on loopback answering GET /maps/api/directions/json with routes
 * computed between the origin and destination sent. Walking: a straight polyline at walking
 * speed. Transit bus: one route per seed bus line (stubs/data/stubs/dados-servidor.json,
 * "onibus") with stops near both ends: walking to the boarding stop, riding along the line's
 * shape to the stop nearest the destination, walking on; the bus leaves by the line's timetable.
 * Addresses come from the address stand-in's streets. The app is pointed at it by the system
 * property {@link #PROPRIEDADE_URL}.
 */
public class ServidorRotas {

    public static final String PROPRIEDADE_URL = "icilibrary.directions.url";
    private static final String CAMINHO = "/maps/api/directions/json";
    private static final double VELOCIDADE_A_PE = 5000 / 3600.0;
    /** Farthest walk, in metres, to a boarding stop or from the stop where one gets off. */
    private static final double CAMINHADA_MAXIMA = 1200;
    private static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");
    private static ServidorRotas instancia;

    private final HttpServer http;
    private final ServidorEnderecos enderecos;
    private final JsonObject onibus;
    private final Map<String, JsonObject> pontos = new HashMap<>();

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized ServidorRotas iniciar(ServidorEnderecos enderecos) throws IOException {
        if (instancia == null) {
            instancia = new ServidorRotas(enderecos);
            System.setProperty(PROPRIEDADE_URL, instancia.url());
        }
        return instancia;
    }

    private ServidorRotas(ServidorEnderecos enderecos) throws IOException {
        this.enderecos = enderecos;
        onibus = enderecos.dados.getAsJsonObject("onibus");
        for (JsonElement e : onibus.getAsJsonArray("pontos")) {
            pontos.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(CAMINHO, this::atender);
        http.start();
    }

    /** What MapaLocalTask puts before "origin=...": the path and its fixed parameters. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + CAMINHO + "?sensor=false&language=pt-BR&";
    }

    /**
     * No key parameter is checked in this stub, while Google's service answers REQUEST_DENIED
     * without a valid one.
     */
    private void atender(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String consulta = ex.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        // Only "latitude,longitude" is read here, so any other origin or destination gives
        // INVALID_REQUEST in this stub, whereas Google also accepts an address or place text and
        // geocodes it.
        double[] origem = coordenada(q.get("origin"));
        double[] destino = coordenada(q.get("destination"));
        JsonObject resposta = new JsonObject();
        JsonArray rotas = new JsonArray();
        try {
            // Driving, the default mode, is not served: the app asks only for these two.
            if (origem == null || destino == null) {
                resposta.addProperty("status", "INVALID_REQUEST");
            } else if ("walking".equals(q.get("mode"))) {
                rotas.add(rota(ZonedDateTime.now(FUSO), origem, destino, List.of(aPe(origem, destino)), reta(origem, destino), false));
            } else if ("transit".equals(q.get("mode"))) {
                List<JsonObject> deOnibus = deOnibus(origem, destino);
                deOnibus.subList(0, "true".equals(q.get("alternatives")) ? deOnibus.size() : Math.min(1, deOnibus.size()))
                        .forEach(rotas::add);
            }
            if (!resposta.has("status")) {
                resposta.addProperty("status", rotas.size() > 0 ? "OK" : "ZERO_RESULTS");
            }
        } catch (RuntimeException e) {
            resposta.addProperty("status", "UNKNOWN_ERROR");
            resposta.addProperty("error_message", e.toString());
        }
        resposta.add("routes", rotas);
        ServidorEnderecos.responder(ex, 200, resposta.toString());
    }

    private static double[] coordenada(String texto) {
        try {
            String[] partes = texto.split(",");
            return new double[]{Double.parseDouble(partes[0]), Double.parseDouble(partes[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * One route a line, soonest arrival first: for each line with a stop within CAMINHADA_MAXIMA
     * of each end (two different stops), in the direction that goes from the one to the other.
     */
    private List<JsonObject> deOnibus(double[] origem, double[] destino) {
        List<JsonObject> rotas = new ArrayList<>();
        double velocidade = onibus.get("velocidadeKmh").getAsDouble() / 3.6;
        for (JsonElement e : onibus.getAsJsonArray("linhas")) {
            JsonObject linha = e.getAsJsonObject();
            JsonArray ids = linha.getAsJsonArray("pontos");
            int embarque = maisProximo(ids, origem);
            int desembarque = maisProximo(ids, destino);
            double[] sobe = ponto(ids, embarque);
            double[] desce = ponto(ids, desembarque);
            if (embarque == desembarque || ServidorEnderecos.distancia(origem, sobe) > CAMINHADA_MAXIMA
                    || ServidorEnderecos.distancia(destino, desce) > CAMINHADA_MAXIMA) {
                continue;
            }
            boolean ida = embarque < desembarque;
            String sentido = linha.getAsJsonArray("sentidos").get(ida ? 0 : 1).getAsString();
            List<double[]> forma = ServidorEnderecos.pontos(linha.getAsJsonArray("shape"));
            double comprimento = ServidorEnderecos.comprimento(forma);
            double de = ServidorEnderecos.projetar(forma, sobe)[0];
            double ate = ServidorEnderecos.projetar(forma, desce)[0];
            List<double[]> percurso = trecho(forma, de, ate);
            long viagem = Math.round(Math.abs(ate - de) * comprimento / velocidade);

            JsonObject caminhada = aPe(origem, sobe);
            // Bus times always count from now here, and a departure_time or arrival_time sent is
            // ignored, unlike Google, which plans transit from those times.
            ZonedDateTime noPonto = ZonedDateTime.now(FUSO).plusSeconds(segundos(caminhada));
            // The timetable gives departures from the end the bus starts from.
            long doTerminal = Math.round((ida ? de : 1 - de) * comprimento / velocidade);
            ZonedDateTime partida = proximaPartida(linha.getAsJsonObject("horario"), noPonto.minusSeconds(doTerminal))
                    .plusSeconds(doTerminal);
            JsonObject transito = passo("TRANSIT", sobe, desce, percurso, Math.abs(ate - de) * comprimento, viagem);
            transito.add("transit_details", obj("line", obj("short_name", linha.get("id"), "name", linha.get("nome")),
                    "headsign", sentido, "num_stops", Math.abs(desembarque - embarque),
                    "departure_stop", obj("name", pontos.get(ids.get(embarque).getAsString()).get("nome"), "location", local(sobe)),
                    "arrival_stop", obj("name", pontos.get(ids.get(desembarque).getAsString()).get("nome"), "location", local(desce)),
                    "departure_time", hora(partida), "arrival_time", hora(partida.plusSeconds(viagem))));

            List<double[]> todos = new ArrayList<>(reta(origem, sobe));
            todos.addAll(percurso);
            todos.addAll(reta(desce, destino));
            rotas.add(rota(partida.minusSeconds(segundos(caminhada)), origem, destino,
                    List.of(caminhada, transito, aPe(desce, destino)), todos, true));
        }
        rotas.sort(Comparator.comparingLong(r -> r.getAsJsonArray("legs").get(0).getAsJsonObject()
                .getAsJsonObject("arrival_time").get("value").getAsLong()));
        return rotas;
    }

    private double[] ponto(JsonArray ids, int i) {
        JsonObject p = pontos.get(ids.get(i).getAsString());
        return new double[]{p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()};
    }

    private int maisProximo(JsonArray ids, double[] alvo) {
        int melhor = 0;
        for (int i = 1; i < ids.size(); i++) {
            if (ServidorEnderecos.distancia(ponto(ids, i), alvo) < ServidorEnderecos.distancia(ponto(ids, melhor), alvo)) {
                melhor = i;
            }
        }
        return melhor;
    }

    /**
     * The first departure at or after the given time: from inicio to fim every intervaloMinutos of
     * the day type (1 weekday, 2 Saturday, 3 Sunday); after fim, the next day's first.
     */
    private static ZonedDateTime proximaPartida(JsonObject horario, ZonedDateTime depois) {
        for (ZonedDateTime dia = depois.toLocalDate().atStartOfDay(FUSO); ; dia = dia.plusDays(1)) {
            DayOfWeek semana = dia.getDayOfWeek();
            String tipoDia = semana == DayOfWeek.SATURDAY ? "2" : semana == DayOfWeek.SUNDAY ? "3" : "1";
            long intervalo = horario.getAsJsonObject("intervaloMinutos").get(tipoDia).getAsLong() * 60;
            ZonedDateTime inicio = dia.with(LocalTime.parse(horario.get("inicio").getAsString()));
            long espera = Math.max(0, depois.toEpochSecond() - inicio.toEpochSecond());
            ZonedDateTime partida = inicio.plusSeconds((espera + intervalo - 1) / intervalo * intervalo);
            if (!partida.isAfter(dia.with(LocalTime.parse(horario.get("fim").getAsString())))) {
                return partida;
            }
        }
    }

    /** A straight walk, at walking speed. */
    private static JsonObject aPe(double[] de, double[] ate) {
        double metros = ServidorEnderecos.distancia(de, ate);
        return passo("WALKING", de, ate, reta(de, ate), metros, Math.round(metros / VELOCIDADE_A_PE));
    }

    /** A straight line of a few points, one about every 200 m. */
    private static List<double[]> reta(double[] de, double[] ate) {
        int n = (int) Math.max(2, Math.min(6, Math.ceil(ServidorEnderecos.distancia(de, ate) / 200) + 1));
        List<double[]> linha = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double t = i / (double) (n - 1);
            linha.add(new double[]{de[0] + t * (ate[0] - de[0]), de[1] + t * (ate[1] - de[1])});
        }
        return linha;
    }

    /** The part of the line between two fractions of its length, in travel order. */
    private static List<double[]> trecho(List<double[]> linha, double de, double ate) {
        double comprimento = ServidorEnderecos.comprimento(linha);
        List<double[]> trecho = new ArrayList<>(List.of(ServidorEnderecos.pontoNaFracao(linha, Math.min(de, ate))));
        double percorrido = 0;
        for (int i = 1; i < linha.size() - 1; i++) {
            percorrido += ServidorEnderecos.distancia(linha.get(i - 1), linha.get(i));
            if (percorrido > Math.min(de, ate) * comprimento && percorrido < Math.max(de, ate) * comprimento) {
                trecho.add(linha.get(i));
            }
        }
        trecho.add(ServidorEnderecos.pontoNaFracao(linha, Math.max(de, ate)));
        if (de > ate) {
            Collections.reverse(trecho);
        }
        return trecho;
    }

    /**
     * Steps carry no html_instructions in this stub, while Google gives them on every step.
     */
    private static JsonObject passo(String modo, double[] de, double[] ate, List<double[]> linha, double metros, long segundos) {
        return obj("travel_mode", modo, "start_location", local(de), "end_location", local(ate), "distance", distancia(metros),
                "duration", duracao(segundos), "polyline", obj("points", codificar(linha)));
    }

    /**
     * A route of one leg made of the steps, leaving at saida, drawn along todos; transit legs
     * carry their times.
     */
    private JsonObject rota(ZonedDateTime saida, double[] origem, double[] destino, List<JsonObject> passos, List<double[]> todos,
                            boolean horarios) {
        JsonArray lista = new JsonArray();
        double metros = 0;
        long segundos = 0;
        for (JsonObject passo : passos) {
            lista.add(passo);
            metros += passo.getAsJsonObject("distance").get("value").getAsDouble();
            segundos += segundos(passo);
        }
        JsonObject perna = obj("start_location", local(origem), "end_location", local(destino), "start_address", endereco(origem),
                "end_address", endereco(destino), "distance", distancia(metros), "duration", duracao(segundos), "steps", lista);
        if (horarios) {
            perna.add("departure_time", hora(saida));
            perna.add("arrival_time", hora(saida.plusSeconds(segundos)));
        }
        JsonArray pernas = new JsonArray();
        pernas.add(perna);
        return obj("legs", pernas, "overview_polyline", obj("points", codificar(todos)));
    }

    /** The nearest seed street's address, as Directions writes it, or the coordinates. */
    private String endereco(double[] p) {
        ServidorEnderecos.Local local = enderecos.maisProximo(p[0], p[1]);
        if (local == null) {
            return String.format(Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
        }
        JsonObject rua = local.rua;
        String cep = rua.get("cep").getAsString();
        return rua.get("logradouro").getAsString() + ", " + local.numero + " - " + rua.get("bairro").getAsString() + ", "
                + rua.get("cidade").getAsString() + " - " + rua.get("uf").getAsString() + ", " + cep.substring(0, 5) + "-"
                + cep.substring(5) + ", Brasil";
    }

    private static long segundos(JsonObject passo) {
        return passo.getAsJsonObject("duration").get("value").getAsLong();
    }

    /** A JSON object from key, value pairs; values are JSON elements, strings or numbers. */
    static JsonObject obj(Object... pares) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pares.length; i += 2) {
            Object v = pares[i + 1];
            o.add((String) pares[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject local(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static JsonObject distancia(double metros) {
        return obj("text", metros < 1000 ? Math.round(metros) + " m" : String.format(new Locale("pt", "BR"), "%.1f km", metros / 1000),
                "value", Math.round(metros));
    }

    private static JsonObject duracao(long segundos) {
        long minutos = Math.max(1, Math.round(segundos / 60.0));
        return obj("text", minutos < 60 ? minutos + " min" : minutos / 60 + " h " + minutos % 60 + " min", "value", segundos);
    }

    private static JsonObject hora(ZonedDateTime t) {
        return obj("text", t.format(DateTimeFormatter.ofPattern("HH:mm")), "time_zone", FUSO.getId(), "value", t.toEpochSecond());
    }

    /** Google's encoded polyline: each coordinate in 1e-5 degrees, as a delta, 5 bits a char. */
    static String codificar(List<double[]> linha) {
        StringBuilder sb = new StringBuilder();
        long[] anterior = {0, 0};
        for (double[] p : linha) {
            for (int k = 0; k < 2; k++) {
                long valor = Math.round(p[k] * 1e5);
                long delta = valor - anterior[k];
                anterior[k] = valor;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                while (delta >= 0x20) {
                    sb.append((char) ((0x20 | (delta & 0x1f)) + 63));
                    delta >>= 5;
                }
                sb.append((char) (delta + 63));
            }
        }
        return sb.toString();
    }
}
