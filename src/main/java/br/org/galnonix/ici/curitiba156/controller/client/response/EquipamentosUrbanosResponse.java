/*
 * Describes one urban facility point, with address and contact text fields, and maps theme codes
 * to drawable icons. getCoordenada turns the string coordinates into a LatLng for placement on a
 * map. The four icon methods share one theme table: two return plain pictogram resource ids, while
 * getIconePin and getIconeDesativado wrap marker drawables in a BitmapDescriptor, active or
 * disabled. The marker field lets the caller keep the map marker created for this item next to its
 * data.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class EquipamentosUrbanosResponse extends Response {
    public int id;
    /**
     * Holds the theme code for this object; the icon methods do not read it and expect the code
     * passed in as codTema.
     */
    public int temaId;
    public String tema;
    public String tipo;
    public String nome;
    public String descricao;
    public String telefone;
    /**
     * Coordinates are kept as text; getCoordenada parses them again each time it is called.
     */
    public String latitude, longitude;
    public String logradouro;
    public String complemento;
    public String numero;
    public String bairro;
    public String observacao;
    public String funcionamento;
    public String ramal;
    public String site;
    public String email;
    public int codigoInformacao;
    /**
     * Marked transient so default serialization skips it; it stays null unless calling code
     * assigns a marker.
     */
    public transient Marker marker;

    /**
     * Returns null when either coordinate lacks a value per Util.temValor or fails to parse, e.g.
     * latitude "-25.43" with longitude "abc"; callers must check for null before placing a marker.
     */
    public LatLng getCoordenada() {
        LatLng local = null;
        if (Util.temValor(latitude) && Util.temValor(longitude)) {
            try {
                double lat = Double.parseDouble(latitude);
                double lon = Double.parseDouble(longitude);
                local = new LatLng(lat, lon);
            } catch (Exception e) {
                local = null;
            }
        }
        return local;
    }

    /**
     * Maps a theme code to a pictogram drawable id; it uses the codTema argument, not the temaId
     * field, so callers choose which code is drawn. Codes without a case keep the bus icon
     * default, as does any code above 29 or below 1.
     */
    public int getIconeTema(int codTema) {

        // Fallback for unlisted codes; the switch below only overwrites it on a match.
        int icone = R.drawable.icn_onibus;

        // Cases skip 3, 5, 9, 13, 15, 16, 19, 22, 26 and 27; these codes get the default icon.
        switch (codTema) {
            case 1:
                icone = R.drawable.icn_eurbano_picto_abast_alimentar;
                break;

            case 2:
                icone = R.drawable.icn_eurbano_picto_adm_publica;
                break;

            case 4:
                icone = R.drawable.icn_eurbano_picto_patri_historico;
                break;

            case 6:
                icone = R.drawable.icn_eurbano_picto_assist_social;
                break;

            case 7:
                icone = R.drawable.icn_eurbano_picto_comunicacao;
                break;

            case 8:
                icone = R.drawable.icn_eurbano_picto_cultura;
                break;

            case 10:
                icone = R.drawable.icn_eurbano_picto_economia;
                break;

            case 11:
                icone = R.drawable.icn_eurbano_picto_educacao;
                break;

            case 12:
                icone = R.drawable.icn_eurbano_picto_esporte;
                break;

            case 14:
                icone = R.drawable.icn_eurbano_picto_habitacao;
                break;

            case 17:
                icone = R.drawable.icn_eurbano_picto_meio_ambiente;
                break;

            case 18:
                icone = R.drawable.icn_eurbano_picto_religiao;
                break;

            case 20:
                icone = R.drawable.icn_eurbano_picto_saude;
                break;

            case 21:
                icone = R.drawable.icn_eurbano_picto_seguranca;
                break;

            case 23:
                icone = R.drawable.icn_eurbano_picto_transito;
                break;

            case 24:
                icone = R.drawable.icn_eurbano_picto_transporte;
                break;

            case 25:
                icone = R.drawable.icn_eurbano_picto_turismo;
                break;

            case 28:
                icone = R.drawable.icn_eurbano_picto_trabalho;
                break;

            case 29:
                icone = R.drawable.icn_eurbano_picto_justica;
                break;
        }

        return icone;
    }

    /**
     * Same code table as getIconeTema, except theme 20 is refined by tipo into emergency care,
     * hospital, health unit or a generic health pictogram. tipo is only read for code 20, so it
     * may be null for other codes; for 20 a null tipo throws NullPointerException, because
     * switching on a null String does so.
     */
    public int getIconeTemaDetalhes(int codTema, String tipo) {
        int icone = R.drawable.icn_onibus;

        switch (codTema) {
            case 1:
                icone = R.drawable.icn_eurbano_picto_abast_alimentar;
                break;

            case 2:
                icone = R.drawable.icn_eurbano_picto_adm_publica;
                break;

            case 4:
                icone = R.drawable.icn_eurbano_picto_patri_historico;
                break;

            case 6:
                icone = R.drawable.icn_eurbano_picto_assist_social;
                break;

            case 7:
                icone = R.drawable.icn_eurbano_picto_comunicacao;
                break;

            case 8:
                icone = R.drawable.icn_eurbano_picto_cultura;
                break;

            case 10:
                icone = R.drawable.icn_eurbano_picto_economia;
                break;

            case 11:
                icone = R.drawable.icn_eurbano_picto_educacao;
                break;

            case 12:
                icone = R.drawable.icn_eurbano_picto_esporte;
                break;

            case 14:
                icone = R.drawable.icn_eurbano_picto_habitacao;
                break;

            case 17:
                icone = R.drawable.icn_eurbano_picto_meio_ambiente;
                break;

            case 18:
                icone = R.drawable.icn_eurbano_picto_religiao;
                break;

            case 20:
                // Matching is exact and case-sensitive: "hospital", or "Unidade de Saude" without
                // the accent, falls to the default health pictogram.
                switch (tipo) {
                    case "Unidade de Pronto Atendimento":
                        icone = R.drawable.icn_eurbano_picto_pront_atendimento;
                        break;
                    case "Hospital":
                        icone = R.drawable.icn_eurbano_picto_hospital;
                        break;
                    case "Unidade de Saúde":
                        icone = R.drawable.icn_eurbano_picto_unid_saude;
                        break;
                    default:
                        icone = R.drawable.icn_eurbano_picto_saude;
                }
                break;

            case 21:
                icone = R.drawable.icn_eurbano_picto_seguranca;
                break;

            case 23:
                icone = R.drawable.icn_eurbano_picto_transito;
                break;

            case 24:
                icone = R.drawable.icn_eurbano_picto_transporte;
                break;

            case 25:
                icone = R.drawable.icn_eurbano_picto_turismo;
                break;

            case 28:
                icone = R.drawable.icn_eurbano_picto_trabalho;
                break;

            case 29:
                icone = R.drawable.icn_eurbano_picto_justica;
                break;
        }

        return icone;
    }

    /**
     * Same theme table again but with map-pin drawables, wrapped by
     * BitmapDescriptorFactory.fromResource so the result can be set as a marker icon. The fallback
     * is the silver bus pin rather than the pictogram bus icon, so an unknown code such as 3 still
     * yields a pin. A new theme code has to be added to all four tables to keep pictograms, pins
     * and disabled pins consistent.
     */
    public BitmapDescriptor getIconePin(int codTema, String tipo) {

        // Default pin used when codTema matches no case.
        int icone = R.drawable.icn_onibus_prata;

        switch (codTema) {
            case 1:
                icone = R.drawable.icn_eurbano_abast_alimentar;
                break;

            case 2:
                icone = R.drawable.icn_eurbano_adm_publica;
                break;

            case 4:
                icone = R.drawable.icn_eurbano_patri_historico;
                break;

            case 6:
                icone = R.drawable.icn_eurbano_assist_social;
                break;

            case 7:
                icone = R.drawable.icn_eurbano_comunicacao;
                break;

            case 8:
                icone = R.drawable.icn_eurbano_cultura;
                break;

            case 10:
                icone = R.drawable.icn_eurbano_economia;
                break;

            case 11:
                icone = R.drawable.icn_eurbano_educacao;
                break;

            case 12:
                icone = R.drawable.icn_eurbano_esporte;
                break;

            case 14:
                icone = R.drawable.icn_eurbano_habitacao;
                break;

            case 17:
                icone = R.drawable.icn_eurbano_meio_ambiente;
                break;

            case 18:
                icone = R.drawable.icn_eurbano_religiao;
                break;

            case 20:
                // As in getIconeTemaDetalhes, only the exact tipo strings select a specific pin;
                // anything else under theme 20 gets the generic health pin, and a null tipo
                // throws.
                switch (tipo) {
                    case "Unidade de Pronto Atendimento":
                        icone = R.drawable.icn_eurbano_pront_atendimento;
                        break;
                    case "Hospital":
                        icone = R.drawable.icn_eurbano_hospital;
                        break;
                    case "Unidade de Saúde":
                        icone = R.drawable.icn_eurbano_unid_saude;
                        break;
                    default:
                        icone = R.drawable.icn_eurbano_saude;
                }
                break;

            case 21:
                icone = R.drawable.icn_eurbano_seguranca;
                break;

            case 23:
                icone = R.drawable.icn_eurbano_transito;
                break;

            case 24:
                icone = R.drawable.icn_eurbano_transporte;
                break;

            case 25:
                icone = R.drawable.icn_eurbano_turismo;
                break;

            case 28:
                icone = R.drawable.icn_eurbano_trabalho;
                break;

            case 29:
                icone = R.drawable.icn_eurbano_justica;
                break;
        }

        // The descriptor is built from the chosen drawable id on every call; nothing is cached
        // between calls.
        return BitmapDescriptorFactory.fromResource(icone);
    }

    /**
     * Mirrors getIconePin case for case, returning the _desativado variant of each pin for a
     * dimmed marker state. Unknown codes fall back to the same silver bus pin that getIconePin
     * uses, which has no disabled variant here. Theme 20 again splits on tipo with the same
     * exact-match rule and the same null behaviour.
     */
    public BitmapDescriptor getIconeDesativado(int codTema, String tipo) {

        int icone = R.drawable.icn_onibus_prata;

        switch (codTema) {
            case 1:
                icone = R.drawable.icn_eurbano_abast_alimentar_desativado;
                break;

            case 2:
                icone = R.drawable.icn_eurbano_adm_publica_desativado;
                break;

            case 4:
                icone = R.drawable.icn_eurbano_patri_historico_desativado;
                break;

            case 6:
                icone = R.drawable.icn_eurbano_assist_social_desativado;
                break;

            case 7:
                icone = R.drawable.icn_eurbano_comunicacao_desativado;
                break;

            case 8:
                icone = R.drawable.icn_eurbano_cultura_desativado;
                break;

            case 10:
                icone = R.drawable.icn_eurbano_economia_desativado;
                break;

            case 11:
                icone = R.drawable.icn_eurbano_educacao_desativado;
                break;

            case 12:
                icone = R.drawable.icn_eurbano_esporte_desativado;
                break;

            case 14:
                icone = R.drawable.icn_eurbano_habitacao_desativado;
                break;

            case 17:
                icone = R.drawable.icn_eurbano_meio_ambiente_desativado;
                break;

            case 18:
                icone = R.drawable.icn_eurbano_religiao_desativado;
                break;

            case 20:
                switch (tipo) {
                    case "Unidade de Pronto Atendimento":
                        icone = R.drawable.icn_eurbano_pront_atendimento_desativado;
                        break;
                    case "Hospital":
                        icone = R.drawable.icn_eurbano_hospital_desativado;
                        break;
                    case "Unidade de Saúde":
                        icone = R.drawable.icn_eurbano_unid_saude_desativado;
                        break;
                    default:
                        icone = R.drawable.icn_eurbano_saude_desativado;
                }
                break;

            case 21:
                icone = R.drawable.icn_eurbano_seguranca_desativado;
                break;

            case 23:
                icone = R.drawable.icn_eurbano_transito_desativado;
                break;

            case 24:
                icone = R.drawable.icn_eurbano_transporte_desativado;
                break;

            case 25:
                icone = R.drawable.icn_eurbano_turismo_desativado;
                break;

            case 28:
                icone = R.drawable.icn_eurbano_trabalho_desativado;
                break;

            case 29:
                icone = R.drawable.icn_eurbano_justica_desativado;
                break;
        }

        return BitmapDescriptorFactory.fromResource(icone);
    }
}
