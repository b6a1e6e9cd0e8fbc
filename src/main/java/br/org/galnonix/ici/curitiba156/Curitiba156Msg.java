/*
 * Holds fixed Portuguese messages for failed address, route and bus lookups, plus one technical
 * error text.
 */
package br.org.galnonix.ici.curitiba156;

public class Curitiba156Msg {

	/**
	 * These are plain constants, so editing a text changes it wherever it is referenced.
	 */
	public static final String NAO_FOI_POSSIVEL_LOCALIZAR_O_ENDERECO = "Não foi possível localizar o endereço.";
    public static final String NAO_FOI_POSSIVEL_DETERMINAR_A_ROTA = "Não foi possível determinar a rota.";
    public static final String SERVICO_DE_ONIBUS_EM_TEMPO_REAL_INDISPONIVEL = "Serviço de ônibus em tempo real indisponível.";
    public static final String NAO_EXISTEM_ONIBUS_PROXIMOS_NO_MOMENTO = "Não existem ônibus próximos no momento.";
    public static final String ENDERECO_NAO_ENCONTRADO = "Endereço não encontrado.";

    //Erro tecnico
    public static final String SEQUENCE_CONTAINS_NO_ELEMENTS = "Sequence contains no elements";
}
