/*
 * Plain holder for configuration values: id, level text, solution name, sender email and
 * terms-of-use text.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class ConfiguracaoResponse {
    public long id;
    public String cobrancaNiveis;
    public String nomeSolucao;
    public String emailRemetente;
    public String termoUso;
}
