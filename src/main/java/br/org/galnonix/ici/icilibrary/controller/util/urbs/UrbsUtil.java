package br.org.galnonix.ici.icilibrary.controller.util.urbs;

import android.content.Context;

import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Postos de atendimento do cartão transporte, lidos do arquivo que acompanha o aplicativo.
 */
public class UrbsUtil {

    public static final String ARQUIVO_POSTOS = "postos_atendimento.json";

    /**
     * Todos os postos, do mais próximo de coord ao mais distante; os sem coordenadas vão ao fim.
     * Sem coord (ou sem coordenadas nela), ficam na ordem do arquivo. Null se o arquivo não puder
     * ser lido.
     */
    public static List<CartaoTransporteAtendimentoResponse> getListaPostosAtendimento(Context context, EnderecoModel coord) {
        List<CartaoTransporteAtendimentoResponse> lista;
        // Read as UTF-8, so accented names decode the same on every device.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(ARQUIVO_POSTOS), "UTF-8")) {
            // An empty file makes fromJson return null; Arrays.asList then throws and the method
            // returns null.
            lista = new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, CartaoTransporteAtendimentoResponse[].class)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        final LatLng origem = coord != null ? coord.getCoordenada() : null;
        if (origem != null) {
            // Collections.sort is stable, so postos at equal distance, including all without
            // coordinates, keep file order.
            Collections.sort(lista, new Comparator<CartaoTransporteAtendimentoResponse>() {
                @Override
                public int compare(CartaoTransporteAtendimentoResponse p1, CartaoTransporteAtendimentoResponse p2) {
                    return Double.compare(distancia(origem, p1), distancia(origem, p2));
                }
            });
        }
        return lista;
    }

    private static double distancia(LatLng origem, CartaoTransporteAtendimentoResponse posto) {
        LatLng destino = posto.getCoordenada();
        // MAX_VALUE puts postos without coordinates last.
        return destino != null ? EnderecoModel.getPointsDistance(origem, destino) : Double.MAX_VALUE;
    }
}
