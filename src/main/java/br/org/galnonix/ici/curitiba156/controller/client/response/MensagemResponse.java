package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;

import java.util.Date;

/**
 * Mensagem enviada ao usuário, direta (direct) ou pelo tópico. dataEnvio vem no formato de data do
 * serviço; a ordem natural é da mais nova para a mais antiga.
 */
public class MensagemResponse implements Comparable<MensagemResponse> {
    public String titulo;
    public String mensagem;
    public String topico;
    public boolean direct;
    public String dataEnvio;

    public String dataEnvioFormatada() {
        return DataUtil.getDataVisualizacao(dataEnvio);
    }

    /**
     * Uma data ausente ou inválida conta como a mais antiga.
     */
    private long getTempoEnvio() {
        Date data = DataUtil.formatarDataWsParaDate(dataEnvio);
        return data != null ? data.getTime() : 0;
    }

    @Override
    public int compareTo(MensagemResponse outra) {
        // Arguments are swapped so the newer message sorts first; a missing or unparsable date
        // counts as 0 and sorts after all dated messages.
        return Long.compare(outra.getTempoEnvio(), getTempoEnvio());
    }
}
