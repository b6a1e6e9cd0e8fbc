/*
 * Base fragment that turns a photo into a service request. The dialog choice in onClick starts the
 * camera or gallery. onActivityResult queues a resize task targeting the temp photo at slot 0.
 * postExecuteTask chains the resized Uri into image recognition, then either opens a registration
 * form directly through goToCadastroFromRecon or opens a list of candidates.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.recon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.firebase.Recon;
import br.org.galnonix.ici.curitiba156.controller.firebase.ReconResult;
import br.org.galnonix.ici.curitiba156.controller.task.firebase.ImageReconTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TipoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServiceType;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroDoacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFiltroImagemFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFragment;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;

import java.io.File;
import java.util.List;

public abstract class CadastroSolicitacaoFiltroImagem extends BaseFragment156 implements DialogInterface.OnClickListener {

    protected List<Recon> recon;

    /**
     * Opens the registration screen for one matched service. If the match, its assunto or its
     * subdivisao is null, only a toast is shown. Subdivisions are compared by CodigoServico, not
     * by reference.
     */
    protected void goToCadastroFromRecon(ReconServiceType imageReconHelper) {
        if(imageReconHelper == null || imageReconHelper.assunto == null || imageReconHelper.subdivisao == null) {
            showLongToast("Nao foi identificado nenhum serviço correspondente para a imagem.");
            return;
        }
        // The donation subdivision gets its own form. Every other match opens
        // CadastroSolicitacaoFragment as a SOLICITACAO with the last flag set to true.
        if(imageReconHelper.subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_DOACAO.CodigoServico) {
            CadastroDoacaoFragment fragment = CadastroDoacaoFragment.newInstance(imageReconHelper.assunto, imageReconHelper.subdivisao);
            activity.replaceFragment(fragment);
        } else if(Curitiba156.SUBDIVISAO_POSTE != null && imageReconHelper.subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_POSTE.CodigoServico) {
            CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(TipoSolicitacao.SOLICITACAO, imageReconHelper.assunto, imageReconHelper.subdivisao, true);
            activity.replaceFragment(fragment);
        } else {
            CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(TipoSolicitacao.SOLICITACAO, imageReconHelper.assunto, imageReconHelper.subdivisao, true);
            activity.replaceFragment(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both the camera and gallery paths pass the temp photo at slot 0 as the target Uri of the
        // resize task.
        File fotoFileTemp = Solicitacao.getFotoFileTemp(0);
        Uri fotoOri = null;
        Uri fotoFile = Uri.fromFile(fotoFileTemp);
        if(data != null) {
            fotoOri = data.getData();
        }

        // 1: camera, 2: galeria
        if (requestCode == 1) {
            // The read/write grant on the temp Uri is revoked before the result is checked, so it
            // also happens when the user cancels.
            activity.revokeUriPermission(fotoFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if(resultCode == Activity.RESULT_OK) {
                // aciona a task de resize da foto capturada
                getTaskService().addTask(new SystemTask(null, fotoFile, false, true, this));
            }
        } else if (requestCode == 2) {
            // A gallery pick needs data.getData(); on cancel or without it, nothing is queued.
            if(resultCode == Activity.RESULT_OK && fotoOri != null) {
                // aciona a task de resize da nova imagem escolhida
                getTaskService().addTask(new SystemTask(fotoOri, fotoFile, false, true, this));
            }
        } else {
            // Other request codes go to the base class with the picked Uri and the same temp Uri.
            super.onActivityResult(requestCode, resultCode,
                    data != null ? data.getData() : null,
                    Uri.fromFile(fotoFileTemp),
                    this);
        }

    }

    /**
     * Synchronized so that task results arriving together are handled one at a time. Ids not
     * handled here go to the base class.
     */
    @Override
    public synchronized void postExecuteTask(Object result, int taskID) {

        switch (taskID) {
            // imagem redimensionada
            case 47327:

                // Recognition runs only if the resize returns a Uri. Null or any other type shows
                // a load error.
                if(result != null && result instanceof Uri) {
                    getTaskService().addTask(new ImageReconTask(CadastroSolicitacaoFiltroImagem.this, (Uri)result));
                } else {
                    showLongToast("Não foi possível carregar a imagem.");
                }

                break;

            // resultado do reconhecimento da imagem
            case 10:

                if(result != null && result instanceof ReconResult) {
                    ReconResult reconResult = (ReconResult)result;
                    if (reconResult.resultado != null && reconResult.resultado.size() > 0) {
                        Recon top1 = reconResult.resultado.get(0);
                        // Only the first entry is judged, and it must reach 0.25. For example,
                        // 0.24 falls through to the toast while 0.25 passes.
                        if(top1.probability >= 0.25) {
                            // Maps the top label to its services via RECON_SERVCICES. A null
                            // mapping also falls through to the toast.
                            ReconServices recon2Obj = top1.getReconService(Curitiba156.RECON_SERVCICES);
                            if(recon2Obj != null) {
                                // With exactly one recognized entry that maps to exactly one
                                // service, the picker is skipped. Otherwise the whole resultado
                                // list goes to the selection fragment.
                                if(reconResult.resultado.size() == 1 && recon2Obj.servicos.size() == 1) {
                                    goToCadastroFromRecon(recon2Obj.servicos.get(0));
                                } else {
                                    CadastroSolicitacaoFiltroImagemFragment fragment = CadastroSolicitacaoFiltroImagemFragment.newInstance(reconResult.resultado);
                                    activity.replaceFragment(fragment);
                                }
                                // Returning skips the toast below, which every failed check falls
                                // through to.
                                return;
                            }
                        }
                    }
                }

                showLongToast("Nao foi identificado nenhum serviço correspondente para a imagem.");

                break;

            default:

                super.postExecuteTask(result, taskID);

        }

    }

    /**
     * Item 0 launches the camera into temp slot 0 and item 1 opens the gallery. Any other index
     * only dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Camera
        if (which == 0) {
            File fotoFileTemp = Solicitacao.getFotoFileTemp(0);
            // The string is passed as the file provider authority for sharing the temp file.
            addPhotoFromCamera(fotoFileTemp, "br.org.galnonix.ici.curitiba156.fileprovider");

            // Galeria
        } else if (which == 1) {
            addPhotoFromGallery();

        }

        dialog.dismiss();

    }

}
