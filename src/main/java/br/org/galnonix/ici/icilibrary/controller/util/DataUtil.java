package br.org.galnonix.ici.icilibrary.controller.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Datas do web service (yyyy-MM-dd'T'HH:mm:ss, frações e fuso a seguir são ignorados) e da tela
 * (dd/MM/yyyy, HH:mm).
 */
public class DataUtil {

    public static final String FORMATO_WS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMATO_DATA = "dd/MM/yyyy";
    public static final String FORMATO_HORA = "HH:mm";
    public static final String FORMATO_DATA_HORA = "dd/MM/yyyy HH:mm";
    public static final String FORMATO_DATA_HORA_SEGUNDOS = "dd/MM/yyyy HH:mm:ss";

    /**
     * Fixed locale, so formatting does not follow the device language.
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    private static SimpleDateFormat getFormato(String formato) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat(formato, LOCALE_BR);
        // Strict parsing, so 31/02 or 25:00 fail instead of rolling over.
        sdf.setLenient(false);
        return sdf;
    }

    /**
     * Null quando a data falta ou não está no formato do web service.
     */
    public static Date formatarDataWsParaDate(String data) {
        // Null before parsing when Util.temValor rejects the text.
        if (!Util.temValor(data)) return null;
        // With a ParsePosition, parse returns null instead of throwing and stops after the
        // seconds, so "2024-03-05T14:07:09.123-03:00" still parses.
        return getFormato(FORMATO_WS).parse(data.trim(), new ParsePosition(0));
    }

    private static String formatarDataWs(String data, String formato) {
        Date date = formatarDataWsParaDate(data);
        return date != null ? getFormato(formato).format(date) : null;
    }

    /**
     * "2024-03-05T14:07:09" dá "05/03/2024 14:07:09"; null se não for data do web service.
     */
    public static String formatarDataWsParaDataHoraPadrao(String data) {
        return formatarDataWs(data, FORMATO_DATA_HORA_SEGUNDOS);
    }

    /**
     * Só a data, "05/03/2024". Um texto fora do formato volta como veio.
     */
    public static String getData(String data) {
        String formatada = formatarDataWs(data, FORMATO_DATA);
        return formatada != null ? formatada : data;
    }

    /**
     * Data e hora, "05/03/2024 14:07". Um texto fora do formato volta como veio.
     */
    public static String getDataVisualizacao(String data) {
        String formatada = formatarDataWs(data, FORMATO_DATA_HORA);
        return formatada != null ? formatada : data;
    }

    /**
     * Data dos lançamentos do cartão transporte, como getDataVisualizacao.
     */
    public static String getDataVisualizacaoTransporte(String data) {
        return getDataVisualizacao(data);
    }

    /**
     * Momento da consulta do saldo, "05/03/2024 14:07".
     */
    public static String formatarDataWsParaPadraoTransporte(Calendar calendar) {
        // Formatted in the device's default time zone.
        return getFormato(FORMATO_DATA_HORA).format(calendar.getTime());
    }

    /**
     * Data digitada com máscara: "31/12/2024" vale, "31/02/2024" e "1/1/24" não.
     */
    public static boolean validarDataFomatoPadrao(String data) {
        return validar(data, FORMATO_DATA);
    }

    /**
     * Hora digitada com máscara: "23:59" vale, "24:00" e "9:5" não.
     */
    public static boolean validarHoraFomatoPadrao(String hora) {
        return validar(hora, FORMATO_HORA);
    }

    private static boolean validar(String valor, String formato) {
        // Length check first: strict parsing still accepts short fields like "1/1/24", and this
        // rejects them.
        if (valor == null || valor.length() != formato.length()) return false;
        ParsePosition pos = new ParsePosition(0);
        // The index check rejects trailing text, e.g. "1/1/2024xx" stops at index 8 of 10.
        return getFormato(formato).parse(valor, pos) != null && pos.getIndex() == valor.length();
    }
}
