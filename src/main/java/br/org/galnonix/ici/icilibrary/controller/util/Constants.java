package br.org.galnonix.ici.icilibrary.controller.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Estado global da biblioteca e dados fixos da cidade atendida.
 */
public class Constants {

    /**
     * Contexto corrente: a Application o define ao iniciar e cada BaseActivity o troca por si no
     * onCreate.
     */
    public static Context activity;

    /**
     * Usuário logado nesta execução.
     */
    public static boolean loginOk;

    /**
     * Preferência de receber notificações.
     */
    public static boolean recebeNotificacao;

    /**
     * Fixed place of the served city: country code, state abbreviation and city name.
     */
    public static final String PAIS = "BR";
    public static final String UF = "PR";
    public static final String CIDADE = "Curitiba";
    /**
     * Centro da cidade, posição inicial dos mapas.
     */
    public static final LatLng CENTER = new LatLng(-25.4244287, -49.2653819);
}
