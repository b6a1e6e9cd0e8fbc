/*
 * Phone entry with name, number and an info code; getIcone finds a drawable named after a phone
 * name.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class TelefoneResponse {
    public String nome;
    public String telefone;
    public int codigoInformacao;

    /**
     * Passes the name through Util.removeSpaces and strips hyphens, then looks up drawable "tu_"
     * plus the result, e.g. "a-b" gives "tu_ab". getIdentifier returns 0 when no such resource
     * exists, so tu_default is used instead; Constants.activity must be set before this is called.
     */
    public static int getIcone(String nomeTelefone) {
        nomeTelefone = Util.removeSpaces(nomeTelefone).replace("-","");

        int icone = Constants.activity.getResources().getIdentifier("tu_" + nomeTelefone, "drawable", Constants.activity.getPackageName());

        if (icone == 0) {
            icone = Constants.activity.getResources().getIdentifier("tu_default", "drawable", Constants.activity.getPackageName());
        }

        return icone;
    }
}
