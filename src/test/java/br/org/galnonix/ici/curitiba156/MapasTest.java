package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.MapaFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.PontosDoacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.EquipamentosUrbanoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;
import stubs.mapas.Mapa;

import java.util.List;
import java.util.stream.Collectors;

/** The map screens: the request's place and its pole, donation points, city service locations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A screen wide enough to show the subject grid's three columns.
@Config(qualifiers = "w1080dp-h1920dp")
public class MapasTest {

    @Rule
    public final SolicitacaoTest.ServidorRestaurado pedidos = new SolicitacaoTest.ServidorRestaurado();

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tela(BaseActivity main, Class<T> classe) {
        return Hospedeiro.esperar(() -> classe.isInstance(main.getFragmentAtual()) ? (T) main.getFragmentAtual() : null);
    }

    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The ids of the places whose markers show, in the order drawn. */
    private static List<Integer> visiveis(Mapa mapa) {
        return mapa.marcadores().stream().filter(Marker::isVisible)
                .map(m -> ((EquipamentosUrbanosResponse) m.getTag()).id).collect(Collectors.toList());
    }

    private static Marker marcador(Mapa mapa, int id) {
        return mapa.marcadores().stream().filter(m -> ((EquipamentosUrbanosResponse) m.getTag()).id == id).findFirst().get();
    }

    /** The device: at the place given, with a phone app that takes calls, and the person's leave to call. */
    private static void aparelhoEm(double latitude, double longitude) {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(latitude);
        aqui.setLongitude(longitude);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(aqui);
        IntentFilter chamadas = new IntentFilter(Intent.ACTION_CALL);
        chamadas.addCategory(Intent.CATEGORY_DEFAULT);
        chamadas.addDataScheme("tel");
        Hospedeiro.instalarApp("com.android.dialer", chamadas);
        // ACTION_CALL needs CALL_PHONE at runtime, and the installed dialer gives the intent an
        // app to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** A place's card: the route in the maps app, from a point to the place, and the call. */
    private static void rotaELigacao(BaseActivity main, View cartao, String origem, String destino, String telefone) {
        cartao.findViewById(R.id.info_txt_endereco).performClick();
        Intent rota = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", rota.getComponent().getPackageName());
        // origem and destino are regex fragments. Their dots go in unescaped and match any
        // character, so a caller can pass a pattern when the device's position is not fixed, as
        // with the service locations.
        assertTrue(rota.getDataString(), rota.getDataString().matches("http://maps\\.google\\.com/maps\\?saddr=" + origem + "&daddr=" + destino));
        cartao.findViewById(R.id.info_txt_contato).performClick();
        Intent ligacao = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        assertEquals("tel:" + telefone, ligacao.getDataString());
    }

    /** In the request form, a tap on its small map opens the map screen. */
    private static MapaFragment abrirMapa(BaseActivity main) {
        Fragment formulario = main.getFragmentAtual();
        Mapa pequeno = Hospedeiro.esperar(() -> Mapa.de(formulario));
        // Tapping the small map at its own camera target opens the map screen without changing the
        // place.
        pequeno.tocarMapa(pequeno.camera().target);
        MapaFragment tela = tela(main, MapaFragment.class);
        Hospedeiro.esperar(() -> Mapa.de(tela));
        return tela;
    }

    /** The form for a place other than the person's: its map screen, open at her address with its pin. */
    private static MapaFragment mapaDeOutroEndereco() throws Exception {
        BaseActivity main = SolicitacaoTest.abrirFormulario("Coleta de lixo", "Coleta não realizada");
        // Choosing "not the same address" is what makes the map take a place other than the
        // person's.
        main.findViewById(R.id.mesmo_endereco_nao).performClick();
        MapaFragment tela = abrirMapa(main);
        Hospedeiro.esperar(() -> Mapa.de(tela).marcadores().size() == 1);
        return tela;
    }

    /** Back in the form after the map's confirmation. */
    private static void confirmar(BaseActivity main, MapaFragment tela) {
        tela.getView().findViewById(R.id.confirmar).performClick();
        tela(main, CadastroSolicitacaoFragment.class);
        Hospedeiro.esperarTarefas();
    }

    /** Finalizar, and the request the server saved once the app is back home. */
    private JsonObject finalizar(BaseActivity main) {
        main.findViewById(R.id.finalizar).performClick();
        tela(main, MainFragment.class);
        Hospedeiro.esperarTarefas();
        // Exactly one more request must have been saved by the server, with no retry or duplicate.
        assertEquals(pedidos.salvasAntes + 1, pedidos.solicitacoes.size());
        // A new request is appended, so the one just saved sits at the index equal to the count
        // from before.
        return pedidos.solicitacoes.get(pedidos.salvasAntes).getAsJsonObject();
    }

    /** Moving the map names the place; a street found by typing goes into the form and the saved request. */
    @Test
    public void enderecoDoPedidoPeloMapaEPelaBusca() throws Exception {
        MapaFragment tela = mapaDeOutroEndereco();
        BaseActivity main = (BaseActivity) tela.getActivity();
        Mapa mapa = Mapa.de(tela);
        EditText barra = tela.getView().findViewById(R.id.endereco);
        mapa.arrastar(new LatLng(-25.438, -49.276));
        Hospedeiro.esperar(() -> barra.getText().toString().equals("Avenida Sete de Setembro, 2782 "));

        barra.requestFocus();
        barra.setText("");
        for (char c : "Rua Mateus".toCharArray()) {
            // Typed one character at a time, so each change reaches the field's text listeners as
            // typing does. A single setText would be one change.
            barra.append(String.valueOf(c));
        }
        SolicitacaoTest.linha(main, R.id.enderecos_list, "Rua Mateus Leme - São Francisco, Curitiba, PR").performClick();
        confirmar(main, tela);
        // The form shows number 0 for a street picked from the search list.
        assertEquals("Rua Mateus Leme, 0 - São Francisco", texto(main.getFragmentAtual().getView(), R.id.endereco_mapa));

        JsonObject endereco = finalizar(main).getAsJsonObject("Endereco");
        // The saved neighbourhood has no accent ("Sao Francisco"), while the form showed "São
        // Francisco".
        assertEquals("Rua Mateus Leme Sao Francisco 80510190", endereco.get("Logradouro").getAsString() + " "
                + endereco.getAsJsonObject("Bairro").get("Nome").getAsString() + " " + endereco.get("CEP").getAsString());
        assertTrue(endereco.get("Latitude").getAsString().startsWith("-25.41"));
    }

    /** A place outside the city is refused, and the request is not sent without a place. */
    @Test
    public void enderecoForaDaCidadeRecusado() throws Exception {
        MapaFragment tela = mapaDeOutroEndereco();
        BaseActivity main = (BaseActivity) tela.getActivity();
        Mapa mapa = Mapa.de(tela);
        EditText barra = tela.getView().findViewById(R.id.endereco);
        // Avenida Rui Barbosa, in São José dos Pinhais.
        mapa.arrastar(new LatLng(-25.5345, -49.2));
        Hospedeiro.esperar(() -> barra.getText().toString().startsWith("Avenida Rui Barbosa"));
        confirmar(main, tela);
        // The refused place leaves no address in the form. The form itself stays open.
        assertEquals("CEP fora do contexto do aplicativo", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.endereco_mapa).isShown());

        int chamadas = pedidos.servidor.atendidas.size();
        main.findViewById(R.id.finalizar).performClick();
        Hospedeiro.esperar(() -> "Endereço não selecionado.".equals(ShadowToast.getTextOfLatestToast()));
        Hospedeiro.esperarTarefas();
        assertTrue(main.getFragmentAtual() instanceof CadastroSolicitacaoFragment);
        // Finalizar without a place must not reach the server: the count of calls answered stays
        // the same.
        assertEquals(chamadas, pedidos.servidor.atendidas.size());
    }

    /** The poles near the place, one chosen on the map, and its plate in the saved request. */
    @Test
    public void posteEscolhidoNoMapaVaiNoPedido() throws Exception {
        BaseActivity main = SolicitacaoTest.abrirFormulario("Iluminação pública", "Lâmpada apagada");
        MapaFragment tela = abrirMapa(main);
        Mapa mapa = Mapa.de(tela);
        // Around the person's address, Rua XV de Novembro 700: the poles within 100 m, nearest first.
        List<Marker> postes = Hospedeiro.esperar(() -> {
            List<Marker> m = mapa.marcadores().stream().filter(p -> p.getTag() instanceof PosteResponse).collect(Collectors.toList());
            return m.isEmpty() ? null : m;
        });
        // The order is by distance, so 720 comes before 660 although its number is higher. The
        // list's text relies on each PosteResponse's toString giving its address.
        assertEquals("[Rua XV de Novembro, 690 - Centro, Rua XV de Novembro, 720 - Centro, Rua XV de Novembro, 660 - Centro]",
                postes.stream().map(Marker::getTag).collect(Collectors.toList()).toString());
        mapa.tocarMarcador(postes.get(1));
        assertEquals("CWB-015874", texto(tela.getView(), R.id.txt_placa_poste));
        // The tapped pole switches to the hover icon.
        assertEquals(R.drawable.icn_pin_iluminacao_hover, mapa.icone(postes.get(1)));
        confirmar(main, tela);
        // After confirming, the form's address is the chosen pole's, not the person's.
        assertEquals("Rua XV de Novembro, 720 - Centro", texto(main.getFragmentAtual().getView(), R.id.endereco));

        JsonObject salva = finalizar(main);
        assertEquals(367, salva.getAsJsonObject("Assunto").get("CodigoServico").getAsInt());
        // The plate goes out as an important-data answer, not as part of the address.
        assertEquals("[{\"DadoImportante\":\"Placa do poste\",\"Descricao\":\"CWB-015874\"}]", salva.get("RespostaDadoImportante").toString());
        assertEquals("Rua XV de Novembro 720", salva.getAsJsonObject("Endereco").get("Logradouro").getAsString() + " "
                + salva.getAsJsonObject("Endereco").get("Numero").getAsString());
    }

    /** The donation drop-off points, one's card, with the route from where the person is and the call. */
    @Test
    public void pontosDeDoacaoComRotaELigacao() throws Exception {
        aparelhoEm(-25.43, -49.27);
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.solicitacao).performClick();
        SolicitacaoTest.linha(main, R.id.recyclerView, "Doação").performClick();
        SolicitacaoTest.linha(main, R.id.categorias, "Vestuário");
        main.findViewById(R.id.btnSelecionePontos).performClick();
        PontosDoacaoFragment tela = tela(main, PontosDoacaoFragment.class);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(tela));
        // The vestuário category shows three drop-off points.
        Hospedeiro.esperar(() -> mapa.marcadores().size() == 3);

        mapa.tocarMarcador(marcador(mapa, 903));
        View cartao = tela.getView().findViewById(R.id.detalhes_ponto_doacao);
        Hospedeiro.esperar(() -> cartao.isShown());
        assertEquals("DOAÇÃO NA SEDE DA FAS|Avenida Cândido de Abreu, 520 - Centro Cívico",
                texto(cartao, R.id.info_txt_titulo) + "|" + texto(cartao, R.id.info_txt_endereco));
        assertEquals(R.drawable.icn_pin_vestuario_hover, mapa.icone(marcador(mapa, 903)));
        // The route starts at the device's simulated position and ends at the point's coordinates.
        rotaELigacao(main, cartao, "-25.43,-49.27", "-25.42,-49.269", "4133507890");
    }

    /** Places near me, then near where the map is moved, narrowed by theme; one's card; places found by text. */
    @Test
    public void locaisDeAtendimentoPertoPorTemaEPesquisa() throws Exception {
        aparelhoEm(-25.435, -49.272);
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.equipamentos_urbanos).performClick();
        EquipamentosUrbanoFragment tela = tela(main, EquipamentosUrbanoFragment.class);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(tela));
        // The places within 1500 m, nearest first, and the circle of the area searched.
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 504, 503, 502)));
        // Exactly one circle marks the area searched.
        assertEquals(1, mapa.circulos().size());
        mapa.arrastar(new LatLng(-25.497, -49.294));
        // Dragging the map moves the search to the map's centre, so the places near the device are
        // replaced.
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(506, 505)));

        // The theme chips: only the health places stay on the map.
        tela.getView().findViewById(R.id.filtro_btn_temas).performClick();
        ViewGroup temas = tela.getView().findViewById(R.id.scroll_tema);
        StringBuilder nomes = new StringBuilder();
        for (int i = 0; i < temas.getChildCount(); i++) {
            nomes.append(texto(temas.getChildAt(i), R.id.tema_txt_nome)).append(';');
        }
        assertEquals("Assistência Social;Saúde;", nomes.toString());
        // Index 1 is "Saúde" in the order asserted just above.
        temas.getChildAt(1).performClick();
        assertEquals(List.of(505), visiveis(mapa));

        mapa.tocarMarcador(marcador(mapa, 505));
        View cartao = tela.getView().findViewById(R.id.detalhes_equipamento);
        Hospedeiro.esperar(() -> cartao.isShown());
        assertEquals("UPA Capão Raso|Avenida Winston Churchill, 1600 - Capão Raso",
                texto(cartao, R.id.info_txt_titulo) + "|" + texto(cartao, R.id.info_txt_endereco));
        // The route's origin is a pattern because after the drag it need not be the device's fixed
        // position.
        rotaELigacao(main, cartao, "-?[\\d.]+,-?[\\d.]+", "-25.503,-49.294", "4133503456");

        // A search by text, accents aside, finds places anywhere in the city.
        EditText busca = tela.getView().findViewById(R.id.equipamentos_buscar);
        busca.setText("saúde");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search returns 501 again although the map had been moved and filtered by theme.
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 505)));
    }
}
