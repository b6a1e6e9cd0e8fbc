/*
 * Looks up address reference data (states, cities, neighbourhoods and street types) and resolves a
 * postal code to an address, leaving the outcome in the inherited result field. The task code
 * given to the constructor picks which lookup execute runs, and the string fields carry that
 * lookup's arguments. Each list lookup reads local storage through its model class first. It calls
 * the remote service only when nothing is stored, then saves the remote list so later calls are
 * served locally. On failure, result holds a String message instead of data, so whoever reads
 * result must tell the two apart.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.EnderecoClient;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.BairroRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.CepRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.CidadeRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.TipoLogradouroRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.UfRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.BairroResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.CidadeResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.LogradouroResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.UfResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.CidadeModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.model.endereco.LogradouroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.TipoLogradouroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.UfModel;

import java.util.List;

/**
 * Each instance runs one lookup, chosen by its task code, and reports through result rather than
 * through a return value.
 */
public class EnderecoTask extends AbstractTask {

	/**
	 * Task codes passed as the task argument. A code not listed here falls to the default branch
	 * of execute, which leaves result unchanged.
	 */
	public static final int LISTAR_UF = 771;
	public static final int LISTAR_CIDADE = 772;
	public static final int BUSCA_CEP = 774;
	public static final int LISTAR_BAIRRO = 775;
	public static final int LISTAR_TIPO_LOGRADOURO = 888;

	/**
	 * Holds the postal code for BUSCA_CEP, or the first lookup key for cities, neighbourhoods and
	 * street types. strParam2 is read only by LISTAR_BAIRRO and LISTAR_TIPO_LOGRADOURO.
	 */
	private String strParam1;
	private String strParam2;
	/**
	 * Passed to every EnderecoClient this task builds.
	 */
	private String codigoLicenca;

	/**
	 * Uses a null handler and task code 1, which matches no case, so running execute on this
	 * instance does nothing.
	 */
	public EnderecoTask() {
		super(null, 1, "Buscando localidades...");
	}

	public EnderecoTask(TaskHandler handler, int task, String codigoLicenca) {
		super(handler, task, "Buscando localidades...");
		this.codigoLicenca = codigoLicenca;
	}

	public EnderecoTask(TaskHandler handler, int task, String strParam1, String codigoLicenca) {
		super(handler, task, "Buscando localidades...");
		this.strParam1 = strParam1;
		this.codigoLicenca = codigoLicenca;
	}

	public EnderecoTask(TaskHandler handler, int task, String strParam1, String strParam2, String codigoLicenca) {
		super(handler, task, "Buscando localidades...");
		this.strParam1 = strParam1;
		this.strParam2 = strParam2;
		this.codigoLicenca = codigoLicenca;
	}

	@Override
	public void execute() {
		// The lists returned by the lookup methods are discarded here; callers of execute see only
		// result.
		switch (task) {
		case LISTAR_UF:
			listarUf(codigoLicenca);
			break;
		case LISTAR_CIDADE:
			listarCidades(strParam1, codigoLicenca);
			break;
		case BUSCA_CEP:
			buscaCep(strParam1, codigoLicenca);
			break;
		case LISTAR_BAIRRO:
			listarBairros(strParam1, strParam2, codigoLicenca);
			break;
		case LISTAR_TIPO_LOGRADOURO:
			listarTipoLograoudro(strParam1, strParam2, codigoLicenca);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the postal code and uses only the first returned entry. That entry must carry a street
	 * name before it is wrapped in an EnderecoModel.
	 */
	private void buscaCep(String strParam1, String codigoLicenca) {
		try {
			EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
			LogradouroResponse logradouroResponse = enderecoClient
					.doPost("/v1/logradouro/consulta",
							new CepRequest(strParam1),
							LogradouroResponse.class);
			// A null response, an empty list or a first entry without a street name leaves the
			// generic error message in result.
			this.result = "Não foi possível realizar a consulta.";
			if (logradouroResponse != null) {
				if (logradouroResponse.logradouros != null
						&& logradouroResponse.logradouros.size() > 0) {
					LogradouroModel logradouroModel = logradouroResponse.logradouros
							.get(0);
					if (logradouroModel != null
							&& Util.temValor(logradouroModel.logradouro)) {
						// The entry's cep comes from the caller's input passed through
						// Util.unmask, not from the service's reply.
						logradouroModel.cep = Util.unmask(strParam1);
						EnderecoModel enderecoModel = new EnderecoModel(
								logradouroModel);
						this.result = enderecoModel;
					}
				}
			}
		} catch (BaseClientException clientException) {
			// Takes the client exception's mensagem field, while the list lookups use getMessage.
			this.result = clientException.mensagem;
		} catch (Exception e) {
			this.result = "Não foi possível realizar a consulta.";
			// Only this lookup prints the stack trace; the others replace the error with a message
			// silently.
			e.printStackTrace();
		}
	}

	/**
	 * Uses both keys, together with Constants.PAIS, for the storage read and for the remote
	 * request. Any exception, client errors included, ends in the generic neighbourhood message.
	 */
	public List<BairroModel> listarBairros(String strParam1, String strParam2,
			String codigoLicenca) {
		List<BairroModel> modelList = null;

		try {
			modelList = BairroModel.getBairrosList(strParam1, strParam2);
			if (modelList == null || modelList.size() == 0) {
				EnderecoClient enderecoClient = new EnderecoClient(
						codigoLicenca);
				BairroResponse response = enderecoClient.doPost(
						"/v1/bairro/consulta-bairro-porcidade", new BairroRequest(
								Constants.PAIS, strParam1, strParam2),
						BairroResponse.class);
				if (response != null) {
					if (response.bairros != null && response.bairros.size() > 0) {
						modelList = response.bairros;
						// Saving happens before result is set. If insert throws, result becomes
						// the error message, yet the method still returns the remote list already
						// held in modelList.
						BairroModel.insert(modelList, strParam1, strParam2,
								null);
						this.result = modelList;
					} else {
						this.result = "Não foi possível listar os bairros";
					}
				} else {
					this.result = "Não foi possível listar os bairros";
				}
			} else {
				this.result = modelList;
			}
		} catch (Exception e) {
			this.result = "Não foi possível listar os bairros";
		}
		// Returns null if the storage read threw, and the stored empty list if storage was empty
		// and the remote call failed. Do not rely on it agreeing with result.
		return modelList;
	}

	/**
	 * Keyed by a single value, which goes to the storage read and, with Constants.PAIS, to the
	 * remote request.
	 */
	public List<CidadeModel> listarCidades(String strParam, String codigoLicenca) {
		List<CidadeModel> modelList = null;
		try {
			// verifica se existem cidades cadastradas no banco
			modelList = CidadeModel.getCidadeList(strParam);
			if (modelList == null || modelList.size() == 0) {
				EnderecoClient enderecoClient = new EnderecoClient(
						codigoLicenca);
				CidadeResponse response = enderecoClient.doPost(
						"/v1/cidade/cidades", new CidadeRequest(
								Constants.PAIS, strParam), CidadeResponse.class);

				if (response != null) {
					if (response.cidades != null && response.cidades.size() > 0) {
						modelList = response.cidades;
						// Unlike the other insert calls, this one takes the key first and the list
						// second.
						CidadeModel.insert(strParam, modelList, null);
						this.result = modelList;
					} else {
						this.result = "Não foi possível listar as cidades";
					}
				} else {
					this.result = "Não foi possível listar as cidades";
				}
			} else {
				this.result = modelList;
			}
		} catch (BaseClientException clientException) {
			// The client's message goes straight into result, so the caller gets the service's
			// error text.
			this.result = clientException.getMessage();
		} catch (Exception e) {
			this.result = "Não foi possível listar as cidades";
		}
		return modelList;
	}

	/**
	 * Both keys select the stored types and go into the remote request together with
	 * Constants.PAIS.
	 */
	public List<TipoLogradouroModel> listarTipoLograoudro(String strParam1,
			String strParam2, String codigoLicenca) {
		List<TipoLogradouroModel> modelList = null;
		try {
			// verifica se existem tipos de logradouro cadastrados no banco
			modelList = TipoLogradouroModel
					.getTipoLogradouro(strParam1, strParam2);
			if (modelList == null || modelList.size() == 0) {
				TipoLogradouroRequest request = new TipoLogradouroRequest(
						Constants.PAIS, strParam1, strParam2);
				EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
				// This endpoint is read with doPostList, which yields the list directly instead of
				// a response wrapper object.
				List<TipoLogradouroModel> remoteList = enderecoClient.doPostList(
						"/v1/logradouro/tipos", request,
						TipoLogradouroModel.class);
				// A null or empty remote list sets the failure message and leaves modelList as the
				// storage result.
				if (remoteList != null && remoteList.size() > 0) {
					modelList = remoteList;
					TipoLogradouroModel.insert(modelList, strParam1, strParam2,
							null);
					this.result = modelList;
				} else {
					this.result = "Não foi possível listar os tipos de logradouros";
				}
			} else {
				this.result = modelList;
			}
		} catch (BaseClientException clientException) {
			this.result = clientException.getMessage();
		} catch (Exception e) {
			this.result = "Não foi possível listar os tipos de logradouros";
		}
		return modelList;
	}

	/**
	 * The storage read takes no key, so any stored states at all skip the remote call.
	 */
	public List<UfModel> listarUf(String codigoLicenca) {
		List<UfModel> modelList = null;
		try {
			// verifica se existem ufs cadastradas no banco
			modelList = UfModel.getUfList();
			if (modelList == null || modelList.size() == 0) {
				EnderecoClient enderecoClient = new EnderecoClient(
						codigoLicenca);
				// Only the country constant is sent, so the reply covers every state of that
				// country.
				UfResponse response = enderecoClient.doPost(
						"/v1/estado/consulta-estado",
						new UfRequest(Constants.PAIS), UfResponse.class);
				if (response != null) {
					if (response.estados != null && response.estados.size() > 0) {
						modelList = response.estados;
						// Saved with no key, matching the keyless read above, so the next call is
						// served from storage.
						UfModel.insert(modelList, null);
						this.result = modelList;
					} else {
						this.result = "Não foi possível listar os estados";
					}
				} else {
					this.result = "Não foi possível listar os estados";
				}
			} else {
				this.result = modelList;
			}
		} catch (BaseClientException clientException) {
			// As with cities, the client's own message becomes result.
			this.result = clientException.getMessage();
		} catch (Exception e) {
			this.result = "Não foi possível listar os estados";
		}
		return modelList;

	}
}
