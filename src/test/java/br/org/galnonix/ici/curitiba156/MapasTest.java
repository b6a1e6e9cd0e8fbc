package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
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
import org.robolectric.shadows.ShadowPackageManager;

import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.EquipamentosUrbanoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.Hospedeiro;
import stubs.ServidorCidade;
import stubs.mapas.Mapa;

import java.util.List;
import java.util.stream.Collectors;

/** The map screens: city service locations, donation points, the request's place and its pole. */
@RunWith(RobolectricTestRunner.class)
public class MapasTest {

    private ServidorCidade servidor;

    @Before
    public void preparar() throws Exception {
        servidor = Hospedeiro.preparar(RuntimeEnvironment.getApplication());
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

    /** The device: a phone app that takes calls, a maps app, and the person's leave to call. */
    private static void telefoneEMapas() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter chamadas = new IntentFilter(Intent.ACTION_CALL);
        chamadas.addCategory(Intent.CATEGORY_DEFAULT);
        chamadas.addDataScheme("tel");
        for (String pacote : new String[]{"com.android.dialer", "com.google.android.apps.maps"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pacote;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = pacote;
            pm.installPackage(app);
        }
        ComponentName discador = new ComponentName("com.android.dialer", "com.android.dialer.Chamada");
        pm.addActivityIfNotPresent(discador);
        pm.addIntentFilterForActivity(discador, chamadas);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The route (the maps app, from the map's place) and the call a place's card offers. */
    private static void rotaELigacao(BaseActivity main, View cartao, LatLng origem, String destino, String telefone) {
        cartao.findViewById(R.id.info_txt_endereco).performClick();
        Intent rota = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", rota.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?saddr=" + origem.latitude + "," + origem.longitude + "&daddr=" + destino,
                rota.getDataString());
        cartao.findViewById(R.id.info_txt_contato).performClick();
        Intent ligacao = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        assertEquals("tel:" + telefone, ligacao.getDataString());
    }

    /** J33: places near the map's centre, narrowed by theme; one's card; places found by text. */
    @Test
    public void locaisDeAtendimentoPertoPorTemaEPesquisa() throws Exception {
        telefoneEMapas();
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.equipamentos_urbanos).performClick();
        EquipamentosUrbanoFragment tela = tela(main, EquipamentosUrbanoFragment.class);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(tela));
        // With no GPS fix the map opens at the city's centre, with the places near it.
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(503, 502)));
        // Moving the map lists the places within 1500 m of its new centre, nearest first.
        LatLng centro = new LatLng(-25.435, -49.272);
        mapa.arrastar(centro);
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 504, 503, 502)));
        assertEquals(1, mapa.circulos().size());

        // The theme chips: only the health places stay on the map.
        tela.getView().findViewById(R.id.filtro_btn_temas).performClick();
        ViewGroup temas = tela.getView().findViewById(R.id.scroll_tema);
        Hospedeiro.esperar(() -> temas.isShown());
        StringBuilder nomes = new StringBuilder();
        for (int i = 0; i < temas.getChildCount(); i++) {
            nomes.append(((TextView) temas.getChildAt(i).findViewById(R.id.tema_txt_nome)).getText()).append(';');
        }
        assertEquals("Administração Pública;Cultura;Educação;Saúde;", nomes.toString());
        temas.getChildAt(3).performClick();
        assertEquals(List.of(501), visiveis(mapa));

        mapa.tocarMarcador(marcador(mapa, 501));
        View cartao = tela.getView().findViewById(R.id.detalhes_equipamento);
        Hospedeiro.esperar(() -> cartao.isShown());
        assertEquals("Unidade de Saúde Ouvidor Pardinho\nRua 24 de Maio, 20 - Rebouças",
                ((TextView) cartao.findViewById(R.id.info_txt_titulo)).getText() + "\n"
                        + ((TextView) cartao.findViewById(R.id.info_txt_endereco)).getText());
        rotaELigacao(main, cartao, mapa.camera().target, "-25.4392,-49.2735", "4133501234");

        // A search by text, accents aside, finds places anywhere in the city.
        EditText busca = tela.getView().findViewById(R.id.equipamentos_buscar);
        busca.setText("saúde");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Hospedeiro.esperar(() -> visiveis(mapa).equals(List.of(501, 505)));
        assertTrue(servidor.atendidas.contains("PesquisarEquipamentos 200"));
    }
}
