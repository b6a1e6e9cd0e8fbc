/*
 * Holds a social network ID and type, an app version number and a one-character platform code, all
 * set by the constructor, and does not implement Request.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class LoginRedeSocialRequest {
    public String idRedeSocial;

    public String tipoRedeSocial;

    public int versaoAplicativo;

    public char plataforma;

    public LoginRedeSocialRequest(String p_idRedeSocial, String p_tipoRedeSocial, int VersaoAplicativo, char plataforma) {
        this.idRedeSocial = p_idRedeSocial;
        this.tipoRedeSocial = p_tipoRedeSocial;
        this.versaoAplicativo = VersaoAplicativo;
        this.plataforma = plataforma;
    }
}
