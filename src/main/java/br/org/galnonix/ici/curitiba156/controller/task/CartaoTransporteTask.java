/*
 * Runs one remote transport-card operation, chosen by the inherited task code: card balance, cards
 * linked to a CPF, blocking reasons, or requesting or cancelling a card block. The constructor
 * used fills the parameter fields, and execute then dispatches to one private method. Each method
 * builds a new Curitiba156Client, sends one request and writes the outcome into the inherited
 * result field. On success result holds the decoded response; on failure it holds a Portuguese
 * message for the user, except the CPF lookup, which sets null. execute ignores the methods'
 * return values.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.CartaoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.CartaoTransporteRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.SaldoCartaoTransporteRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.CartoesCpfResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.CartoesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.MotivoBloqueioResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

/**
 * Each task code must be paired with the constructor that sets the fields its branch reads.
 */
public class CartaoTransporteTask extends AbstractTask {
	public final static int BUSCAR_SALDO_CARTAO = 1015;
	public final static int BUSCAR_CARTOES_CPF = 1016;
	public final static int LISTA_MOTIVOS_BLOQUEIO = 1017;
	public final static int SOLICITA_BLOQUEIO_CARTAO = 1018;
	public final static int CANCELAR_BLOQUEIO_CARTAO = 1019;
	public final static int LISTA_MOTIVOS_CANCELAMENTO = 1020;
	
	
	/**
	 * Meaning depends on the task. For a balance lookup, parametro1 is the card type and
	 * parametro2 the card number. For a CPF lookup, parametro1 is the CPF. For block and cancel,
	 * they are number, card type, reason and requester code.
	 */
	private String parametro1, parametro2, parametro3;
	private int parametro4;
	
	/**
	 * Holds the last list returned by the CPF lookup, the same reference that is put into result.
	 */
	private List<CartoesCpfResponse> cartoeslist;
	
	/**
	 * Método construtor da tarefa.
	 * @param taskHandler instância do task handler executando a tarefa.
	 * @param task código da tarefa a ser executada.
	 * @param message mensagem a ser exibida ao usuário enquanto a tarefa está em execução.
	 */
	public CartaoTransporteTask(TaskHandler taskHandler, int task, String message) {
		super(taskHandler, task, message);
	}
	
	public CartaoTransporteTask(TaskHandler taskHandler, int task, String message, String parametro1, String parametro2) {
		super(taskHandler, task, message);
		this.parametro1 = parametro1;
		this.parametro2 = parametro2;
	}
	
	/**
	 * The message argument is ignored; the fixed text passed to the superclass is shown instead.
	 */
	public CartaoTransporteTask(TaskHandler taskHandler, int task, String message, String parametro1) {
		super(taskHandler, task, "Buscando informações...");
		this.parametro1 = parametro1; 
	}
	
	public CartaoTransporteTask(TaskHandler taskHandler, int task, String message, String parametro1, String parametro2, 
			String parametro3, int parametro4) {
		super(taskHandler, task, message);
		this.parametro1 = parametro1;
		this.parametro2 = parametro2;
		this.parametro3 = parametro3;
		this.parametro4 = parametro4;
	}

	@Override
	public void execute() {
		// A code with no case does nothing, so result keeps whatever value it held before.
		switch(task) {
			case BUSCAR_SALDO_CARTAO:
				buscarSaldoCartao(parametro1, parametro2);
				break;
			case BUSCAR_CARTOES_CPF:
				buscarCartoesPorCpf(parametro1);
				break;
			case LISTA_MOTIVOS_BLOQUEIO:
				listarMotivosBloqueio();
				break;	
			case SOLICITA_BLOQUEIO_CARTAO: 
				solicitaBloqueioCartao(parametro1, parametro2, parametro3, parametro4);
				break;
			case CANCELAR_BLOQUEIO_CARTAO:
				solicitaCancelamentoBloqueio(parametro1, parametro2, parametro3, parametro4);
				break;
			// Cancellation reasons use the same MotivosBloqueio request as the blocking-reason
			// case, so both codes yield the same list.
			case LISTA_MOTIVOS_CANCELAMENTO:
				listarMotivosBloqueio();
				break;
		}
	}
	
	private SaldoCartaoTransporteResponse buscarSaldoCartao(String tipo, String cartao) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			SaldoCartaoTransporteResponse saldoCartaoTransporteResponse;
			
			saldoCartaoTransporteResponse = (SaldoCartaoTransporteResponse) client.doPost156("SaldoCartao",
					new SaldoCartaoTransporteRequest(tipo, cartao, Curitiba156.SOLICITANTE.Codigo), 
					SaldoCartaoTransporteResponse.class);
			result = saldoCartaoTransporteResponse;
			return saldoCartaoTransporteResponse;
		} catch(BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			result = "Não foi possível consultar o saldo do cartão.";
		}
		return null;
	}
	
	private List<CartoesCpfResponse> buscarCartoesPorCpf(String cpf) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			cartoeslist = (List<CartoesCpfResponse>) client.doGet156("CartoesPorCpf", "",
					new CartaoTransporteRequest(cpf), CartoesCpfResponse.class, true);
			result = cartoeslist;
			return cartoeslist;
		} catch(Exception ex) {
			// Unlike the other operations, a failure here stores null rather than a message, so
			// null is the only failure signal for this task.
			result = null;
		}
		return null;
	}
	
	private List<MotivoBloqueioResponse> listarMotivosBloqueio() {
		try {
			Curitiba156Client client = new Curitiba156Client();
			List<MotivoBloqueioResponse> motivoBloqueioResponseList = (List<MotivoBloqueioResponse>) client.doGet("MotivosBloqueio",  
					MotivoBloqueioResponse.class, true);
			result = motivoBloqueioResponseList;
			return motivoBloqueioResponseList;
		} catch(Exception ex) {
			result = "Não foi possível listar os motivos de bloqueio";
		}
		return null;
	}
	
	private CartoesResponse solicitaBloqueioCartao(String numero, String tipoCartao, String motivo, int solicitante) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			CartoesResponse cartoesResponse;

            // Preenche o request
            CartaoRequest cartaoRequest = new CartaoRequest(numero, tipoCartao, solicitante, motivo);
            // CartaoRequest receives the requester code before the reason, the reverse of this
            // method's parameter order.
            cartoesResponse = (CartoesResponse) client.doPost156("SolicitarBloqueioCartao", cartaoRequest, CartoesResponse.class);
            result = cartoesResponse;
			return cartoesResponse;
		} catch(Exception ex) {
			result = "Não foi possível solicitar o bloqueio";
		}
		return null;
	}
	
	private CartoesResponse solicitaCancelamentoBloqueio(String numero, String tipoCartao, String motivo, int solicitante) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			CartoesResponse cartoesResponse;

            // Preenche o request
            CartaoRequest cartaoRequest = new CartaoRequest(numero, tipoCartao, solicitante, motivo);
            // The request body is built the same way as for a block request and only the endpoint
            // name differs; any failure gives the fixed cancellation message.
            cartoesResponse = (CartoesResponse) client.doPost156("CancelarBloqueioCartao", cartaoRequest, CartoesResponse.class);
            result = cartoesResponse;
			return cartoesResponse;
		} catch(Exception ex) {
			result = "Não foi possível solicitar o cancelamento do bloqueio";
		}
		return null;
	}

}
