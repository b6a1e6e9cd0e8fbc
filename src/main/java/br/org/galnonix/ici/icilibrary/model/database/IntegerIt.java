package br.org.galnonix.ici.icilibrary.model.database;

/**
 * Índice de coluna compartilhado entre leituras de um mesmo cursor.
 */
public class IntegerIt {

    private int valor;

    /**
     * valor is the index the first add() returns.
     */
    public IntegerIt(int valor) {
        this.valor = valor;
    }

    /**
     * Devolve o índice atual e avança para o próximo: new IntegerIt(0) dá 0, 1, 2...
     */
    public int add() {
        return valor++;
    }
}
