/*
 * Plain holder for an app version number and a platform string.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class ValidarVersaoAppRequest {

    public int versaoAplicativo;
    public String plataforma;
}
