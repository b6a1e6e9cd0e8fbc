package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.EquipamentosUrbanoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;
import stubs.mapas.Mapa;

import java.util.List;
import java.util.stream.Collectors;

/** The map screens: city service locations, donation points, the request's place and its pole. */
@RunWith(RobolectricTestRunner.class)
public class MapasTest {

    @Before
    public void preparar() throws Exception {
        Hospedeiro.preparar(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tela(BaseActivity main, Class<T> classe) {
        return Hospedeiro.esperar(() -> classe.isInstance(main.getFragmentAtual()) ? (T) main.getFragmentAtual() : null);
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** A place's card: its route in the maps app, to the place, and its call. */
    private static void rotaELigacao(BaseActivity main, View cartao, String destino, String telefone) {
        cartao.findViewById(R.id.info_txt_endereco).performClick();
        Intent rota = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", rota.getComponent().getPackageName());
        assertTrue(rota.getDataString(), rota.getDataString().matches("http://maps\\.google\\.com/maps\\?saddr=-?[\\d.]+,-?[\\d.]+&daddr=" + destino));
        cartao.findViewById(R.id.info_txt_contato).performClick();
        Intent ligacao = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        assertEquals("tel:" + telefone, ligacao.getDataString());
    }

    /** J33: places near me, then near where the map is moved, narrowed by theme; one's card; places found by text. */
    @Test
    public void locaisDeAtendimentoPertoPorTemaEPesquisa() throws Exception {
        aparelhoEm(-25.435, -49.272);
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.equipamentos_urbanos).performClick();
        EquipamentosUrbanoFragment tela = tela(main, EquipamentosUrbanoFragment.class);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(tela));
        // The places within 1500 m, nearest first, and the circle of the area searched.
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 504, 503, 502)));
        assertEquals(1, mapa.circulos().size());
        mapa.arrastar(new LatLng(-25.497, -49.294));
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(506, 505)));

        // The theme chips: only the health places stay on the map.
        tela.getView().findViewById(R.id.filtro_btn_temas).performClick();
        ViewGroup temas = tela.getView().findViewById(R.id.scroll_tema);
        StringBuilder nomes = new StringBuilder();
        for (int i = 0; i < temas.getChildCount(); i++) {
            nomes.append(((TextView) temas.getChildAt(i).findViewById(R.id.tema_txt_nome)).getText()).append(';');
        }
        assertEquals("Assistência Social;Saúde;", nomes.toString());
        temas.getChildAt(1).performClick();
        assertEquals(List.of(505), visiveis(mapa));

        mapa.tocarMarcador(marcador(mapa, 505));
        View cartao = tela.getView().findViewById(R.id.detalhes_equipamento);
        Hospedeiro.esperar(() -> cartao.isShown());
        assertEquals("UPA Capão Raso\nAvenida Winston Churchill, 1600 - Capão Raso",
                ((TextView) cartao.findViewById(R.id.info_txt_titulo)).getText() + "\n"
                        + ((TextView) cartao.findViewById(R.id.info_txt_endereco)).getText());
        rotaELigacao(main, cartao, "-25.503,-49.294", "4133503456");

        // A search by text, accents aside, finds places anywhere in the city.
        EditText busca = tela.getView().findViewById(R.id.equipamentos_buscar);
        busca.setText("saúde");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 505)));
    }
}
