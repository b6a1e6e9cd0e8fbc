/*
 * Builds a fixed catalogue of recognition entries, each pairing a subject code with candidate
 * service codes, then resolves those entries against a loaded list of subjects.
 * generateReconManual creates new objects on every call, and setServices takes those entries with
 * the subjects and keeps only the ones that end up with a subject and at least one service.
 * Resolution edits the entries in place. Donation entries get a subject built on the spot and the
 * shared donation subdivision. Other entries have their service list replaced by the services
 * whose codes match a subdivision of the matching subject.
 */
package br.org.galnonix.ici.curitiba156.model.imagemrecon;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;

import java.util.ArrayList;
import java.util.List;

public class ReconServices {
    /**
     * For donation entries this becomes the NomeAssunto of the subject built in setSubdivisao.
     */
    public String nome;
    /**
     * Compared with Assunto.CodigoAssunto to pick the subject; for donation entries it is copied
     * into the subject that is built.
     */
    public int codigoAssunto;
    public String descricao;
    /**
     * Chooses the branch in setSubdivisao; it stays false unless set, so by default entries
     * resolve against the loaded subjects.
     */
    public boolean doacao = false;
    /**
     * Starts as a new empty list; in the non-donation branch setSubdivisao replaces it with the
     * filtered list.
     */
    public List<ReconServiceType> servicos = new ArrayList<>();
    /**
     * Null until setSubdivisao assigns it; setServices drops any entry where it is still null.
     */
    public Assunto assunto;

    /**
     * Returns ten entries in a fixed order: first three donation entries, each with one service
     * carrying a donation item, then seven subject entries with one to four candidate service
     * codes each. Nothing is resolved yet, so every assunto and subdivisao stays null until
     * setServices runs.
     */
    public static List<ReconServices> generateReconManual() {
        List<ReconServices> reconServices = new ArrayList<>();

        ReconServices reconArmario = new ReconServices();
        reconArmario.doacao = true;
        reconArmario.nome = "armario";
        reconArmario.codigoAssunto = 33;
        reconArmario.descricao = "Doação";
        reconServices.add(reconArmario);

        ReconServiceType reconArmarioDoacao = new ReconServiceType();
        // The donation branch of setSubdivisao does not read asuCodigo; the ItemDadoImportante
        // below travels with this service.
        reconArmarioDoacao.asuCodigo = 3595;
        reconArmarioDoacao.itemDoacao = new ItemDadoImportante(278, "ARMÁRIO");
        reconArmario.servicos.add(reconArmarioDoacao);

        ReconServices reconColchao = new ReconServices();
        reconColchao.doacao = true;
        reconColchao.nome = "colchao";
        reconColchao.codigoAssunto = 33;
        reconColchao.descricao = "Doação";
        reconServices.add(reconColchao);

        ReconServiceType reconColchaoDoacao = new ReconServiceType();
        reconColchaoDoacao.asuCodigo = 3595;
        reconColchaoDoacao.itemDoacao = new ItemDadoImportante(121, "COLCHÃO");
        reconColchao.servicos.add(reconColchaoDoacao);

        ReconServices reconSofa = new ReconServices();
        reconSofa.doacao = true;
        reconSofa.nome = "sofa";
        reconSofa.codigoAssunto = 33;
        reconSofa.descricao = "Doação";
        reconServices.add(reconSofa);

        ReconServiceType reconSofaDoacao = new ReconServiceType();
        reconSofaDoacao.asuCodigo = 3595;
        reconSofaDoacao.itemDoacao = new ItemDadoImportante(14, "SOFÁ");
        reconSofa.servicos.add(reconSofaDoacao);


        // From here on doacao keeps its false default, so these entries are matched to loaded
        // subjects by codigoAssunto and to subdivisions by asuCodigo.
        ReconServices reconArvore = new ReconServices();
        reconArvore.nome = "arvore";
        reconArvore.codigoAssunto = 9;
        reconArvore.descricao = "Árvore";
        reconServices.add(reconArvore);

        // Resolution keeps service order, so the order of these adds is the order of the services
        // that survive.
        ReconServiceType reconArvorePodacao = new ReconServiceType();
        reconArvorePodacao.asuCodigo = 5551;
        reconArvore.servicos.add(reconArvorePodacao);

        ReconServiceType reconArvoreRemocao = new ReconServiceType();
        reconArvoreRemocao.asuCodigo = 4445;
        reconArvore.servicos.add(reconArvoreRemocao);

        ReconServiceType reconArvoreAvaliacaoPodacao = new ReconServiceType();
        reconArvoreAvaliacaoPodacao.asuCodigo = 69;
        reconArvore.servicos.add(reconArvoreAvaliacaoPodacao);

        ReconServiceType reconArvoreAvaliacaoRemocao = new ReconServiceType();
        reconArvoreAvaliacaoRemocao.asuCodigo = 73;
        reconArvore.servicos.add(reconArvoreAvaliacaoRemocao);


        ReconServices reconBuraco = new ReconServices();
        reconBuraco.nome = "buraco na rua";
        reconBuraco.codigoAssunto = 424;
        reconBuraco.descricao = "Pavimentação";
        reconServices.add(reconBuraco);

        ReconServiceType reconBuracoLocalConster = new ReconServiceType();
        reconBuracoLocalConster.asuCodigo = 5677;
        reconBuraco.servicos.add(reconBuracoLocalConster);

        ReconServiceType reconBuracoAsfaltar = new ReconServiceType();
        reconBuracoAsfaltar.asuCodigo = 5679;
        reconBuraco.servicos.add(reconBuracoAsfaltar);

        ReconServiceType reconBuracoConsertar = new ReconServiceType();
        reconBuracoConsertar.asuCodigo = 5678;
        reconBuraco.servicos.add(reconBuracoConsertar);


        ReconServices reconCalcada = new ReconServices();
        reconCalcada.nome = "calcadas";
        reconCalcada.codigoAssunto = 88;
        reconCalcada.descricao = "Calçadas";
        reconServices.add(reconCalcada);

        ReconServiceType reconCalcadaAvaliacao = new ReconServiceType();
        reconCalcadaAvaliacao.asuCodigo = 5556;
        reconCalcada.servicos.add(reconCalcadaAvaliacao);

        ReconServiceType reconCalcadaSubstituicao = new ReconServiceType();
        reconCalcadaSubstituicao.asuCodigo = 5559;
        reconCalcada.servicos.add(reconCalcadaSubstituicao);


        ReconServices reconCarro = new ReconServices();
        reconCarro.nome = "carros";
        reconCarro.codigoAssunto = 121;
        reconCarro.descricao = "Trânsito";
        reconServices.add(reconCarro);

        ReconServiceType reconCarroIntervencao = new ReconServiceType();
        reconCarroIntervencao.asuCodigo = 5541;
        reconCarro.servicos.add(reconCarroIntervencao);

        ReconServiceType reconCarroRemocao = new ReconServiceType();
        reconCarroRemocao.asuCodigo = 5539;
        reconCarro.servicos.add(reconCarroRemocao);

        ReconServiceType reconCarroVelocidade = new ReconServiceType();
        reconCarroVelocidade.asuCodigo = 5680;
        reconCarro.servicos.add(reconCarroVelocidade);


        ReconServices reconLixo = new ReconServices();
        reconLixo.nome = "lixo acumulado";
        reconLixo.codigoAssunto = 27;
        reconLixo.descricao = "Coleta";
        reconServices.add(reconLixo);

        ReconServiceType reconLixoColeta = new ReconServiceType();
        reconLixoColeta.asuCodigo = 200;
        reconLixo.servicos.add(reconLixoColeta);

        ReconServiceType reconLixoRemocao = new ReconServiceType();
        reconLixoRemocao.asuCodigo = 201;
        reconLixo.servicos.add(reconLixoRemocao);

        ReconServiceType reconLixoLimpeza = new ReconServiceType();
        reconLixoLimpeza.asuCodigo = 210;
        reconLixo.servicos.add(reconLixoLimpeza);


        ReconServices reconPoste = new ReconServices();
        reconPoste.nome = "poste iluminacao";
        reconPoste.codigoAssunto = 58;
        reconPoste.descricao = "Iluminação Pública";
        reconServices.add(reconPoste);

        ReconServiceType reconPosteSubstituicao = new ReconServiceType();
        reconPosteSubstituicao.asuCodigo = 367;
        reconPoste.servicos.add(reconPosteSubstituicao);


        ReconServices reconSemaforo = new ReconServices();
        reconSemaforo.nome = "semaforo";
        reconSemaforo.codigoAssunto = 109;
        reconSemaforo.descricao = "Semáforo";
        reconServices.add(reconSemaforo);

        ReconServiceType reconSemaforoDefeito = new ReconServiceType();
        reconSemaforoDefeito.asuCodigo = 5688;
        reconSemaforo.servicos.add(reconSemaforoDefeito);

        ReconServiceType reconSemaforoInstalacao = new ReconServiceType();
        reconSemaforoInstalacao.asuCodigo = 2791;
        reconSemaforo.servicos.add(reconSemaforoInstalacao);

        ReconServiceType reconSemaforoSinconizado = new ReconServiceType();
        reconSemaforoSinconizado.asuCodigo = 5689;
        reconSemaforo.servicos.add(reconSemaforoSinconizado);

        return reconServices;
    }

    /**
     * Returns null when recons is null; otherwise returns a new list of the entries that resolved,
     * in their original order. The input entries themselves are changed, so a second call on the
     * same entries sees services that are already resolved. Any non-donation entry needs assuntos
     * to be non-null.
     */
    public static List<ReconServices> setServices(List<ReconServices> recons, List<Assunto> assuntos) {

        if(recons != null) {

            List<ReconServices> reconsValid = new ArrayList<>();

            for(ReconServices reconServices: recons) {
                // Must run before the check below, because that check reads the assunto and
                // servicos values this call sets.
                reconServices.setSubdivisao(assuntos);

                // Example: if no subject has the entry's code, servicos becomes an empty list and
                // assunto stays null, so the entry is skipped. Donation entries always pass, since
                // they get a subject and keep their one service.
                if(reconServices.assunto != null && reconServices.servicos.size() > 0) {
                    reconsValid.add(reconServices);
                }
            }

            return reconsValid;
        }

        return recons;
    }

    /**
     * Fills in the subject and subdivision for this entry and its services, choosing the branch by
     * doacao.
     */
    private void setSubdivisao(List<Assunto> assuntos) {

        // Donation entries ignore assuntos. Every call builds a new subject from nome and
        // codigoAssunto, and only services that still have no subdivision are pointed at that
        // subject and at the shared SUBDIVISAO_DOACAO.
        if(doacao) {
            assunto = new Assunto();
            assunto.NomeAssunto = nome;
            assunto.CodigoAssunto = codigoAssunto;

            for(ReconServiceType type: servicos) {
                if (type.subdivisao == null) {
                    type.assunto = assunto;
                    type.subdivisao = Curitiba156.SUBDIVISAO_DOACAO;
                }
            }
        } else {
            // Collects the services to keep; any service whose code matches no subdivision of the
            // subject is left out.
            List<ReconServiceType> reconServiceTypes = new ArrayList<>();
            // The loop variable shadows the field, which is why the field is written through
            // this.assunto below.
            for(Assunto assunto: assuntos) {
                if(assunto.CodigoAssunto == codigoAssunto) {

                    // Example: for the tree entry with code 9 and service codes 5551, 4445, 69 and
                    // 73, if the subject with code 9 has subdivisions with CodigoServico 5551 and
                    // 69, servicos becomes the 5551 and 69 services in that order, and assunto
                    // becomes that subject.
                    for(ReconServiceType type: servicos) {
                        if(type.subdivisao == null) {
                            // The matching subject's Subdivisao list must be non-null here.
                            for(Subdivisao subdivisao: assunto.Subdivisao) {
                                if(type.asuCodigo == subdivisao.CodigoServico) {
                                    // Set only when a service matches, so if no subdivision
                                    // matches, assunto keeps its earlier value.
                                    this.assunto = assunto;
                                    type.subdivisao = subdivisao;
                                    type.assunto = assunto;
                                    reconServiceTypes.add(type);
                                    // Only the first subdivision with an equal code is used.
                                    break;
                                }
                            }
                        } else {
                            // A service that is already resolved is kept as it is, without being
                            // checked against this subject.
                            reconServiceTypes.add(type);
                        }
                    }

                    // Stops at the first subject with this code; later subjects with the same code
                    // are never examined.
                    break;
                }
            }
            // Assigned even when no subject matched, which leaves an empty service list.
            servicos = reconServiceTypes;
        }
    }
}
