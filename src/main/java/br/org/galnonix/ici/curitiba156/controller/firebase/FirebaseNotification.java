/*
 * Plain holder pairing a parsed protocol number with push message text.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

public class FirebaseNotification {

    public long protocoloSolicitacao;

    public String mensagem;

}
