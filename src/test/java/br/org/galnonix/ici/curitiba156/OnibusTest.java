/*
 * Tests the bus screens against a ServidorCidade prepared anew in preparar, with its clock fixed
 * at MANHA so timetables and vehicle positions are repeatable. sair sets the clock back to system
 * time and pops to home, and the bus screens, with their polling, stop there. abrirOnibus logs in
 * and opens the bus tile; abrirHorarios and pontosProximosDe build on it to reach a line's
 * timetable or the nearby-stops tab. Several expected values are read from the server's dados
 * JSON, so the checks follow the fixture. item binds rows outside the list, and rows can be read
 * whatever the list has laid out.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.HorarioOnibusDetalheFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.ItinerarioOnibusFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.PontoOnibusProximoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.RotasOnibusFragment;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;
import stubs.ServidorCidade;
import stubs.mapas.Mapa;

/**
 * Buses, from the home tile: the line list and favourites, a line's timetable, its route with the
 * live buses, the stops near a point with the walk to one, and a trip planned by bus.
 */
@RunWith(RobolectricTestRunner.class)
public class OnibusTest {

    /**
     * The city's zone, used both for the fixed clock and for the system clock sair sets back.
     */
    private static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");
    /** A Wednesday morning in the city, with buses on every line. */
    private static final ZonedDateTime MANHA = ZonedDateTime.of(2024, 5, 15, 10, 0, 0, 0, FUSO);
    /** Near the Praça Tiradentes tube station. */
    private static final LatLng PRACA_TIRADENTES = new LatLng(-25.4300, -49.2700);

    /**
     * Replaced in each preparar; tests read its dados fixture and its log of answered calls, and
     * move its clock.
     */
    private ServidorCidade servidor;
    /**
     * Null until a test logs in; sair only pops screens when it was set.
     */
    private BaseActivity main;

    @Before
    public void preparar() throws Exception {
        servidor = Hospedeiro.preparar(RuntimeEnvironment.getApplication());
        // Every answer the server computes from its clock, such as vehicle positions, uses this
        // fixed instant until a test or sair changes it.
        servidor.relogio = Clock.fixed(MANHA.toInstant(), FUSO);
    }

    /** Back to the home screen: the bus screens stop, and with them their polling. */
    @After
    public void sair() {
        // Pending tasks finish first, so requests the test left running are still answered at the
        // fixed time.
        Hospedeiro.esperarTarefas();
        servidor.relogio = Clock.system(FUSO);
        if (main != null) {
            // popToMain is only queued work until the main looper is idled, and the removal of the
            // bus screens must run before the next test.
            main.popToMain(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void abrirOnibus() throws Exception {
        main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.rota).performClick();
        Hospedeiro.esperarTarefas();
    }

    private long atendidas(String chamada) {
        // Exact match on the whole record, such as "LinhasOnibus 200", so only calls answered with
        // that status count.
        return servidor.atendidas.stream().filter(chamada::equals).count();
    }

    /** Row i of a list as its adapter draws it. */
    private static View item(RecyclerView lista, int i) {
        // A fresh holder is created and bound for position i without adding it to the list, so any
        // row can be read even if the list has not laid it out.
        RecyclerView.Adapter adapter = lista.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lista, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first departure after the minute of the given time, or null. */
    private static String proximaPartida(List<String> horarios, LocalTime hora) {
        // Truncated to the minute, then a strict isAfter: at 10:06:30 with departures 10:00, 10:06
        // and 10:12, minuto is 10:06 and the result is 10:12. Each string must parse as a
        // LocalTime; null when nothing departs later.
        LocalTime minuto = hora.truncatedTo(ChronoUnit.MINUTES);
        return horarios.stream().filter(h -> LocalTime.parse(h).isAfter(minuto)).findFirst().orElse(null);
    }

    private List<Marker> marcadores(Mapa mapa, Class<?> tipo) {
        // Markers of different kinds share one map, and each is told apart by the class of its
        // tag.
        return mapa.marcadores().stream().filter(m -> tipo.isInstance(m.getTag())).collect(Collectors.toList());
    }

    private void filtrarLinhas(String texto) {
        ((EditText) main.findViewById(R.id.linha_buscar)).setText(texto);
        // Setting the text alone drives the line filter; the wait lets the list update before it
        // is read.
        Hospedeiro.esperarTarefas();
    }

    private void abrirHorarios(String linha) throws Exception {
        abrirOnibus();
        filtrarLinhas(linha);
        ((RecyclerView) main.findViewById(R.id.recyclerViewLinhas)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof HorarioOnibusDetalheFragment);
        Hospedeiro.esperarTarefas();
    }

    /** The bus tab "Destino" with the device at the point: the stops near it on its map and listed. */
    private Mapa pontosProximosDe(LatLng ponto) throws Exception {
        // The location is set before the tab opens, so it is already there when the tab asks where
        // the device is.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(ponto.latitude);
        aqui.setLongitude(ponto.longitude);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(aqui);
        abrirOnibus();
        main.findViewById(R.id.menu_destino).performClick();
        // The nearby-stops screen is a child fragment of the current one, so it is found among its
        // child fragments, not as getFragmentAtual.
        Fragment aba = Hospedeiro.esperar(() -> main.getFragmentAtual().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PontoOnibusProximoFragment).findFirst().orElse(null));
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(aba));
        // The map may exist before the stops arrive; waiting for a successful PontosProximos call
        // and the tasks after it means the markers are drawn.
        Hospedeiro.esperar(() -> atendidas("PontosProximos 200") > 0);
        Hospedeiro.esperarTarefas();
        return mapa;
    }

    @Test
    public void linhasDoCacheComFiltroEFavoritas() throws Exception {
        main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        // With the cached lines deleted, opening the tile must download them once, so the count is
        // the one before plus 1.
        DataBaseICI.getWriteDatabase().delete(LinhaOnibus.TABLE, null, null);
        long baixadas = atendidas("LinhasOnibus 200");
        main.findViewById(R.id.rota).performClick();
        Hospedeiro.esperarTarefas();
        RecyclerView lista = main.findViewById(R.id.recyclerViewLinhas);
        assertEquals(baixadas + 1, atendidas("LinhasOnibus 200"));
        assertEquals(servidor.dados.getAsJsonObject("onibus").getAsJsonArray("linhas").size(), lista.getAdapter().getItemCount());

        filtrarLinhas("capão");
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("203 - SANTA CÂNDIDA / CAPÃO RASO", texto(item(lista, 0), R.id.linha));

        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoritar_linha).performClick();
        // The star is pressed on 203, then the favourites view is shown and the filter cleared;
        // only 203 must remain, and the flag must be stored in the line table.
        main.findViewById(R.id.linhas_favoritas).performClick();
        main.findViewById(R.id.clear_linha).performClick();
        Hospedeiro.esperarTarefas();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("203 - SANTA CÂNDIDA / CAPÃO RASO", texto(item(lista, 0), R.id.linha));
        assertTrue(LinhaOnibus.getLinhaById("203").favorita);
    }

    @Test
    public void horariosPorPontoEDiaComAProximaPartida() throws Exception {
        // Read before the screen opens, so with LocalTime.now() after it the two times bracket the
        // minute the screen used.
        LocalTime antes = LocalTime.now();
        abrirHorarios("203");
        // The first line in the fixture supplies the start time and the interval per day type that
        // the expected times are built from.
        JsonObject horario = servidor.dados.getAsJsonObject("onibus").getAsJsonArray("linhas").get(0).getAsJsonObject()
                .getAsJsonObject("horario");
        LocalTime inicio = LocalTime.parse(horario.get("inicio").getAsString());
        RecyclerView pontos = main.findViewById(R.id.recyclerPontos);
        RecyclerView horarios = main.findViewById(R.id.recyclerHorarios);
        // Each of the 10 stops but the last, in each direction.
        assertEquals(18, pontos.getAdapter().getItemCount());
        assertEquals("Terminal Santa Cândida - sentido Capão Raso", texto(item(pontos, 0), R.id.txtNomePonto));
        // Row 0 is the selected stop, shown on the primary colour.
        assertEquals(ContextCompat.getColor(main, R.color.sac_primary), (int) corDeFundo(item(pontos, 0)));

        // Weekdays first, every 6 minutes from the start; the next departure from now marked.
        List<String> dia = new ArrayList<>();
        String marcado = null;
        for (int i = 0; i < horarios.getAdapter().getItemCount(); i++) {
            TextView h = item(horarios, i).findViewById(R.id.txtHorario);
            dia.add(h.getText().toString());
            // The next departure is the only time drawn in the primary colour, so the loop keeps
            // the last such text.
            if (h.getCurrentTextColor() == ContextCompat.getColor(main, R.color.sac_primary)) {
                marcado = h.getText().toString();
            }
        }
        assertEquals(inicio.toString(), dia.get(0));
        // Interval key "1" gives the weekday spacing; "2" is used below for Saturday.
        assertEquals(inicio.plusMinutes(horario.getAsJsonObject("intervaloMinutos").get("1").getAsInt()).toString(), dia.get(1));
        // The device's time, read before and after the screen marked it (a minute may turn between).
        assertTrue(Arrays.asList(proximaPartida(dia, antes), proximaPartida(dia, LocalTime.now())).contains(marcado));

        main.findViewById(R.id.btnSabado).performClick();
        assertEquals(inicio.plusMinutes(horario.getAsJsonObject("intervaloMinutos").get("2").getAsInt()).toString(),
                texto(item(horarios, 1), R.id.txtHorario));

        // Further down the line the buses pass later.
        pontos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layoutItem).performClick();
        assertTrue(LocalTime.parse(texto(item(horarios, 0), R.id.txtHorario)).isAfter(inicio));
    }

    /** The colour a view's background shows in its present state, or null when it shows none. */
    private static Integer corDeFundo(View v) {
        // getCurrent gives the drawable for the view's present state; the view must have a
        // background, and a non-null one must be a ColorDrawable or the cast fails.
        Drawable fundo = v.getBackground().getCurrent();
        return fundo == null ? null : ((ColorDrawable) fundo).getColor();
    }

    /** The selected stop white on the primary colour, the other one as plain text. */
    private void pontoSelecionado(TextView sim, TextView nao) {
        // Selected: primary background with white text. Not selected: no background in the current
        // state and the normal text colour.
        assertEquals(ContextCompat.getColor(main, R.color.sac_primary), (int) corDeFundo(sim));
        assertEquals(ContextCompat.getColor(main, R.color.sac_white), sim.getCurrentTextColor());
        assertNull(corDeFundo(nao));
        assertEquals(ContextCompat.getColor(main, R.color.sac_text), nao.getCurrentTextColor());
    }

    /** Drawn as the device draws: the names take their real width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void horariosDeLinhaComDoisPontos() throws Exception {
        abrirHorarios("502");
        TextView um = main.findViewById(R.id.txtPontoUm);
        TextView dois = main.findViewById(R.id.txtPontoDois);
        assertEquals("Estação Tubo Jardim Botânico - sentido Terminal Centenário", um.getText().toString());
        assertEquals("Terminal Centenário - sentido Jardim Botânico", dois.getText().toString());
        // Both long names share the row, and the day buttons and the times show below them.
        assertEquals(um.getTop(), dois.getTop());
        assertTrue(um.getWidth() > 0 && dois.getWidth() > 0);
        // getGlobalVisibleRect is true only when part of the view is on screen, so the day buttons
        // and times are not pushed off by the long names.
        assertTrue(main.findViewById(R.id.btnDiaUtil).getGlobalVisibleRect(new Rect()));
        RecyclerView horarios = main.findViewById(R.id.recyclerHorarios);
        assertTrue(horarios.getGlobalVisibleRect(new Rect()) && horarios.getChildCount() > 0);
        pontoSelecionado(um, dois);

        // Tapping the second stop moves the selection to it.
        dois.performClick();
        pontoSelecionado(dois, um);
    }

    @Test
    public void itinerarioDaLinhaComOsOnibusAoVivo() throws Exception {
        abrirHorarios("203");
        main.findViewById(R.id.btnRota).performClick();
        ItinerarioOnibusFragment itinerario = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof ItinerarioOnibusFragment
                ? (ItinerarioOnibusFragment) main.getFragmentAtual() : null);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(itinerario));
        Hospedeiro.esperar(() -> !marcadores(mapa, PontoOnibus.class).isEmpty()
                && !marcadores(mapa, VeiculosLinhaOnibus.class).isEmpty());
        Hospedeiro.esperarTarefas();

        JsonObject linha = servidor.dados.getAsJsonObject("onibus").getAsJsonArray("linhas").get(0).getAsJsonObject();
        // Two polylines are drawn; the first has one point per point of the line's shape in the
        // fixture.
        assertEquals(2, mapa.polilinhas().size());
        assertEquals(linha.getAsJsonArray("shape").size(), mapa.polilinhas().get(0).getPoints().size());
        // One stop marker per stop of the line in the fixture.
        assertEquals(linha.getAsJsonArray("pontos").size(), marcadores(mapa, PontoOnibus.class).size());
        assertEquals("Capão Raso", ((TextView) main.findViewById(R.id.sentido1)).getText().toString());
        assertEquals("Santa Cândida", ((TextView) main.findViewById(R.id.sentido2)).getText().toString());

        Marker onibus = marcadores(mapa, VeiculosLinhaOnibus.class).get(0);
        VeiculosLinhaOnibus veiculo = (VeiculosLinhaOnibus) onibus.getTag();
        // Tapping a bus fills the map's info window with the vehicle's id and direction.
        mapa.tocarMarcador(onibus);
        assertEquals(veiculo.id, texto(mapa.vistaJanela(), R.id.id_linha));
        assertEquals("Sent.: " + veiculo.sentido, texto(mapa.vistaJanela(), R.id.sent_veiculo_linha));

        // A minute later the poll, which BuscaLinha runs every 15 s, finds the bus further on.
        servidor.relogio = Clock.fixed(MANHA.plusMinutes(1).toInstant(), FUSO);
        // Counted before the poll so the wait below can tell when the new answer has arrived.
        long vezes = atendidas("VeiculosLinha 200");
        ((MapaBaseFragment156.BuscaLinhaOnibusTask) itinerario).linhaOnibusTask();
        Hospedeiro.esperar(() -> atendidas("VeiculosLinha 200") > vezes);
        Hospedeiro.esperarTarefas();
        // The same vehicle is found again by id among the markers after the poll.
        Marker depois = marcadores(mapa, VeiculosLinhaOnibus.class).stream()
                .filter(m -> ((VeiculosLinhaOnibus) m.getTag()).id.equals(veiculo.id)).findFirst().get();
        assertNotEquals(onibus.getPosition(), depois.getPosition());
    }

    @Test
    public void pontosProximosSuasLinhasEOCaminhoAtePonto() throws Exception {
        Mapa mapa = pontosProximosDe(PRACA_TIRADENTES);
        RecyclerView lista = main.findViewById(R.id.pontos_onibus_prox_list);
        List<Marker> paradas = marcadores(mapa, PontoOnibus.class);
        // Only one stop lies near the point, and the list names it.
        assertEquals(1, paradas.size());
        assertEquals("Estação Tubo Praça Tiradentes", texto(item(lista, 0), R.id.nome));

        mapa.tocarMarcador(paradas.get(0));
        Polyline caminho = Hospedeiro.esperar(() -> mapa.polilinhas().isEmpty() ? null : mapa.polilinhas().get(0));
        // Tapping the stop draws a dashed polyline, the first element of its pattern being a Dash.
        assertTrue(caminho.getPattern().get(0) instanceof Dash);
        // From where the device is to the stop.
        assertEquals(PRACA_TIRADENTES.latitude, caminho.getPoints().get(0).latitude, 1e-3);
        LatLng fim = caminho.getPoints().get(caminho.getPoints().size() - 1);
        assertEquals(paradas.get(0).getPosition().latitude, fim.latitude, 1e-5);
        assertEquals(paradas.get(0).getPosition().longitude, fim.longitude, 1e-5);
        // Its lines, in each direction they leave it: 203 and 250 both ways, 171 from its start.
        assertEquals("Estação Tubo Praça Tiradentes", ((TextView) main.findViewById(R.id.nome_aba)).getText().toString());
        // Five rows: 203 and 250 in both directions plus 171 in one.
        assertEquals(5, lista.getAdapter().getItemCount());
        View linha = item(lista, 1);
        assertEquals("203 - SANTA CÂNDIDA / CAPÃO RASO", texto(linha, R.id.linha));
        assertEquals("Santa Cândida", texto(linha, R.id.sentido));

        // Opening a line from this list shows its route with the chosen direction, Santa Cândida,
        // as the first direction label.
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof ItinerarioOnibusFragment);
        Hospedeiro.esperar(() -> Mapa.de(main.getFragmentAtual()) != null);
        Hospedeiro.esperar(() -> "Santa Cândida".equals(((TextView) main.findViewById(R.id.sentido1)).getText().toString()));
    }

    @Test
    public void rotaDeOnibusComOsPassosEOOnibusMaisProximo() throws Exception {
        pontosProximosDe(PRACA_TIRADENTES);
        // Line 250 is not in the app's cache: its routes are left out.
        DataBaseICI.getWriteDatabase().delete(LinhaOnibus.TABLE, "id = ?", new String[]{"250"});
        // The route panel opens with the origin filled from the device's location, shown as a
        // street address.
        main.findViewById(R.id.painel_rota).performClick();
        RotasOnibusFragment rotas = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof RotasOnibusFragment
                ? (RotasOnibusFragment) main.getFragmentAtual() : null);
        Hospedeiro.esperarTarefas();
        assertTrue(((EditText) main.findViewById(R.id.edtEndereco)).getText().toString().startsWith("Rua XV de Novembro"));

        EditText destino = main.findViewById(R.id.edtDestino);
        destino.setText("Avenida Winston Churchill, 1000");
        // The search action on the destination field starts the route search; the map and a bus
        // marker appear with the results.
        destino.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(rotas));
        Marker onibus = Hospedeiro.esperar(() -> marcadores(mapa, VeiculosLinhaOnibus.class).stream().findFirst().orElse(null));

        RecyclerView lista = main.findViewById(R.id.recyclerRotas);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("203", texto(item(lista, 0), R.id.txtNumeroLinha));
        VeiculosLinhaOnibus veiculo = (VeiculosLinhaOnibus) onibus.getTag();
        assertEquals("203", veiculo.linhaId);
        assertEquals("Capão Raso", veiculo.sentido);

        main.findViewById(R.id.btnDetalhesTrajeto).performClick();
        // The details turn the list into three rows; row 1 is the bus leg, from the boarding stop
        // to the line's end stop.
        assertEquals(3, lista.getAdapter().getItemCount());
        View deOnibus = item(lista, 1);
        assertEquals("203 - SANTA CÂNDIDA / CAPÃO RASO", texto(deOnibus, R.id.txtNomeLinha));
        assertEquals("Estação Tubo Praça Tiradentes", texto(deOnibus, R.id.txtPontoInicial));
        assertEquals("Terminal Capão Raso", texto(deOnibus, R.id.txtPontoFinal));
    }
}
