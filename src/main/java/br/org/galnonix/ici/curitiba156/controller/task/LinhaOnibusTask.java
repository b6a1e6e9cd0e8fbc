package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.CoordenadaRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.LinhaOnibusMaisProximoRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.LinhaOnibusRequest;
import br.org.galnonix.ici.curitiba156.controller.client.request.SaldoCartaoTransporteRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.curitiba156.model.onibus.TrajetoLinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Classe que define as tarefas de linhas de ônibus.
 * O código da tarefa que deve ser processada está na variável herdada 'task'.
 *
 */
public class LinhaOnibusTask extends AbstractTask {
	/**
	 * Constante que define a tarefa que faz a busca dos pontos de ônibus próximos a uma coordenada.
	 */
	public final static int LISTA_PONTOS_PROXIMOS = 2200;
	
	/**
	 * Task codes share one int space with other tasks, so BUSCAR_SALDO_CARTAO reuses 1015 from
	 * CartaoTransporteTask for the same operation.
	 */
	public final static int BUSCAR_LINHAS_ONIBUS = 1920;
	
	public final static int BUSCAR_TRAJETO_PONTOS_LINHA = 2205;
	
	public final static int POSICAO_VEICULOS_LINHA = 2210;
	
	public final static int VEICULO_LINHA_MAIS_PROXIMO = 2215;

	public final static int LISTAR_PONTOS_TASK = 1926;
	
	public final static int BUSCAR_SALDO_CARTAO = 1015;
	
	public final static int WAIT_HORARIO = 2216;
	
	private LinhaOnibus linhaOnibus;
	
	private String idLinha, sentidoLinha;
	
	private LatLng coordenada;
	
	private String parametro1, parametro2;
	
	/**
	 * Método construtor da tarefa.
	 * @param taskHandler instância do task handler executando a tarefa.
	 * @param task código da tarefa a ser executada.
	 * @param message não utilizada; a mensagem exibida é fixa.
	 */
	public LinhaOnibusTask(TaskHandler taskHandler, int task, String message) {
		// The message argument is ignored; the progress text is always this fixed string.
		super(taskHandler, task, "Atualizando informações...");
	}

    /**
     * Método construtor da tarefa, sem mensagem de progresso.
     * @param taskHandler instância do task handler executando a tarefa.
     * @param task código da tarefa a ser executada.
     * @param linhaOnibus instância do objeto linha com as informações necessárias para exibição dos dados corretos.
     * @param message não utilizada.
     */
    public LinhaOnibusTask(TaskHandler taskHandler, int task, LinhaOnibus linhaOnibus, String message) {
        // A null message means no progress text is shown for this task.
        super(taskHandler, task, null);
        this.linhaOnibus = linhaOnibus;
    }

	/**
	 * Método construtor da tarefa.
	 * @param taskHandler instância do task handler executando a tarefa.
	 * @param task código da tarefa a ser executada.
	 * @param linhaOnibus instância do objeto linha com as informações necessárias para exibição dos dados corretos.
	 */
	public LinhaOnibusTask(TaskHandler taskHandler, int task, LinhaOnibus linhaOnibus) {
		super(taskHandler, task, "Atualizando informações...");
		this.linhaOnibus = linhaOnibus;
	}
	
	public LinhaOnibusTask(TaskHandler taskHandler, int task) {
		super(taskHandler, task, "Atualizando informações...");
	}

	/**
	 * Método construtor da tarefa de espera de horário.
	 * @param taskHandler instância do task handler executando a tarefa.
	 */
	public LinhaOnibusTask(TaskHandler taskHandler) {
		super(taskHandler, WAIT_HORARIO, null);
	}

	public LinhaOnibusTask() {
		// No handler and task code -1 match no case in execute(), so running this instance does
		// nothing.
		super(null,-1,null);
	}


	public LinhaOnibusTask(TaskHandler taskHandler, int task, String parametro1, String parametro2) {
		super(taskHandler, task, "Atualizando informações...");
		this.parametro1 = parametro1;
		this.parametro2 = parametro2;
	}

	@Override
	public void execute() {
		// Each operation reads only the fields set by its matching constructor; a wrong
		// constructor leaves linhaOnibus or coordenada null and execute() fails with an error
		// message in result.
		switch(task) {

		case LISTA_PONTOS_PROXIMOS:
			listarPontosProximos(coordenada);
			break;
		case LISTAR_PONTOS_TASK:
			listarHorarios(linhaOnibus);
			break;
		case BUSCAR_LINHAS_ONIBUS:
			listarLinhas();
			break;
		case BUSCAR_TRAJETO_PONTOS_LINHA:
			buscarTrajetoPontosLinha(linhaOnibus);
			break;

		case POSICAO_VEICULOS_LINHA:
			buscarPosicaoVeiculosLinha(linhaOnibus);
			break;

		case VEICULO_LINHA_MAIS_PROXIMO:
			buscarVeiculosLinhaMaisProximo();
			break;

		case BUSCAR_SALDO_CARTAO:
			buscarSaldoCartao(parametro1, parametro2);
			break;
		case WAIT_HORARIO:
            // This is the last case, so the missing break has no effect; add one before adding
            // another case below.
            waitBus();
		}
	}
	
	/**
	 * Método construtor da tarefa com uma coordenada como parâmetro.
	 *
	 * @param taskHandler
	 * @param task
	 * @param coordenada
	 */
	public LinhaOnibusTask(TaskHandler taskHandler, int task, LatLng coordenada) {
		super(taskHandler, task, "Buscando informações...");
		this.coordenada = coordenada;
	}

	/**
	 * Método construtor da tarefa com a classe linha de ônibus como parâmetro.
	 * 
	 * @param taskHandler
	 * @param task
	 * @param linhaOnibus
	 * @param idLinha
	 * @param sentido
	 * @param coordenadaAtual
	 */
	public LinhaOnibusTask(TaskHandler taskHandler, int task, LinhaOnibus linhaOnibus, String idLinha, String sentido, LatLng coordenadaAtual) {
		super(taskHandler, task, null);
		this.linhaOnibus = linhaOnibus;
		this.idLinha = idLinha;
		this.sentidoLinha = sentido;
		this.coordenada = coordenadaAtual;
	}
	
	protected List<LinhaOnibus> listarLinhas() {
		try {
			Curitiba156Client client = new Curitiba156Client();
			List<LinhaOnibus> linhasOnibusList = (List<LinhaOnibus>) client.doGet("LinhasOnibus", LinhaOnibus.class, true);
			// The downloaded lines are stored locally through insertList, and result is set to
			// true instead of the list.
			LinhaOnibus.insertList(linhasOnibusList);
			result = true;
			return linhasOnibusList;
		} catch (BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			result = "Não foi possível listar as linhas.";
		}
		return null;
	}
	
	private Object[] buscarTrajetoPontosLinha(LinhaOnibus linhaOnibus) {
		try {
			// Index 0 holds the route shape and index 1 the stops; callers unpack result by these
			// positions.
			Object[] retorno = new Object[2];
			Curitiba156Client client = new Curitiba156Client();
			LinhaOnibusRequest linhaOnibusRequest = new LinhaOnibusRequest(linhaOnibus.id, Curitiba156.SOLICITANTE.Codigo);
			// Both requests reuse one LinhaOnibusRequest, so the shape and the stops are asked for
			// the same line and requester.
			List<TrajetoLinhaOnibus> listaTrajeto = (List<TrajetoLinhaOnibus>) client.doGet156("ShapeLinha", "", linhaOnibusRequest, TrajetoLinhaOnibus.class, true);
			List<PontoOnibus> listaPontos = (List<PontoOnibus>) client.doGet156("PontosLinha", "", linhaOnibusRequest, PontoOnibus.class, true);

			retorno[0] = listaTrajeto;
			retorno[1] = listaPontos;

			result = retorno;
			return retorno;
		} catch (BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			// This message speaks of nearby stops although the operation loads a line's route and
			// stops.
			result = "Não foi possível listar os pontos próximos.";
		}
			return null;
	}

	/**
	 * A null linhaOnibus raises a NullPointerException that is caught and turned into the error
	 * message.
	 */
	private List<PontoOnibusHorario> listarHorarios(LinhaOnibus linhaOnibus) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			List<PontoOnibusHorario> pontoOnibusHorarioList = (List<PontoOnibusHorario>) client.doGet156("HorariosLinha", "",
					new LinhaOnibusRequest(linhaOnibus.id, Curitiba156.SOLICITANTE.Codigo), PontoOnibusHorario.class, true);
			result = pontoOnibusHorarioList;
			return pontoOnibusHorarioList;
		} catch(Exception ex) {
			result = "Não foi possível listar os horários";
		}
		return null;
	}

	private List<PontoOnibus> listarPontosProximos(LatLng coordenadaAtual) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			// Coordinates are sent as decimal strings built with string concatenation, with a
			// fixed search radius of 400 in the request.
			List<PontoOnibus> pontosOnibusList = (List<PontoOnibus>) client.doPost156("PontosProximos",
                    new CoordenadaRequest(coordenadaAtual.latitude + "",
                            coordenadaAtual.longitude + "", 400), PontoOnibus.class, true);
			result = pontosOnibusList;
			return pontosOnibusList;
		} catch (BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			result = "Não foi possível listar os pontos próximos.";
		}
			return null;
	}

	private List<VeiculosLinhaOnibus> buscarPosicaoVeiculosLinha(LinhaOnibus linhaOnibus) {
		try {
			Curitiba156Client client = new Curitiba156Client();
			List<VeiculosLinhaOnibus> listaPosicoesVeiculos = (List<VeiculosLinhaOnibus>) client.doGet156("VeiculosLinha", "",
					new LinhaOnibusRequest(linhaOnibus.id, Curitiba156.SOLICITANTE.Codigo), VeiculosLinhaOnibus.class, true);
			result = listaPosicoesVeiculos;
			return listaPosicoesVeiculos;
		} catch (BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			result = "Não foi possível buscar a posição dos veículos na linha.";
		}
		return null;
	}

	private List<VeiculosLinhaOnibus> buscarVeiculosLinhaMaisProximo() {
		try {
			Curitiba156Client client = new Curitiba156Client();

			LinhaOnibusMaisProximoRequest linhaOnibusMaisProximoRequest =
					new LinhaOnibusMaisProximoRequest(idLinha, sentidoLinha, coordenada.latitude, coordenada.longitude);

			List<VeiculosLinhaOnibus> listaPosicoesVeiculos = (List<VeiculosLinhaOnibus>) client.doPost156("VeiculoLinhaMaisProximo",
					linhaOnibusMaisProximoRequest, VeiculosLinhaOnibus.class, true);
			result = listaPosicoesVeiculos;
			return listaPosicoesVeiculos;
		} catch (BaseClientException ex) {
			result =  ex.getMessage();
		} catch(Exception ex) {
			result = "Não foi possível buscar a posição do veículo mais próximo.";
		}
		return null;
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
	/**
	 * Synchronized is required: wait() throws IllegalMonitorStateException unless the thread holds
	 * this object's monitor.
	 */
	private synchronized void waitBus() {

		// Aguarda até 50 segundos (ou até ser notificada) antes de sinalizar a conclusão
		try {
			// The wait ends after 50000 ms (50 s) or earlier on notify() on this instance; an
			// interrupt is caught and the task still finishes.
			this.wait(50000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result is true whether the wait timed out or was woken early.
		result = true;
	}
}
