/*
 * Card data returned as strings; getSaldo turns the formatted balance text into a float.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class CartoesCpfResponse extends Response{
    public String cpf;
    public String estado;
    public String nomeUsuario;
    public String numero;
    public String saldo;
    public String tipoCartao;

    /**
     * Drops dots, then turns the comma into a decimal point: "1.234,56" becomes "1234.56", parsed
     * as 1234.56; a null or non-numeric saldo throws.
     */
    public float getSaldo(){
        return Float.parseFloat(saldo.replace(".","").replace(",","."));
    }
}
