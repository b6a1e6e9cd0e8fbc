/*
 * Transport card balance with its transactions; every amount arrives as formatted text and the
 * getters parse it to a float.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class SaldoCartaoTransporteResponse extends Response{
    public String tipo;
    public String saldo;
    public String valor;
    public List<Lancamentos> lctos;

    public class Lancamentos{
        public String data;
        public String local;
        public String saldo;
        public String valor;
        /**
         * Same conversion as the outer getSaldo: "12,50" becomes 12.5, and a null or non-numeric
         * field throws.
         */
        public float   getSaldo(){
            return Float.parseFloat(saldo.replace(".","").replace(",","."));
        }
        public float   getValor(){
            return Float.parseFloat(valor.replace(".","").replace(",","."));
        }
    }

    /**
     * Dots act as thousands separators and are dropped before the comma becomes a decimal point,
     * so "1.000,00" parses to 1000.0.
     */
    public float getSaldo(){
        return Float.parseFloat(saldo.replace(".","").replace(",","."));
    }
}
