/*
 * Runs image recognition on a photo Uri as a background task. execute dispatches on the task code
 * to reconPhoto, which reads the bytes, decodes a Bitmap, asks FirebaseTensorFlowImageRecon for a
 * ReconResult and then filters its matches. The filtered result is both returned and stored in the
 * inherited result field. A null Uri or any exception yields null and leaves result untouched.
 */
package br.org.galnonix.ici.curitiba156.controller.task.firebase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.firebase.FirebaseTensorFlowImageRecon;
import br.org.galnonix.ici.curitiba156.controller.firebase.Recon;
import br.org.galnonix.ici.curitiba156.controller.firebase.ReconResult;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ImageReconTask extends AbstractTask {

	public static final int MAX_IMAGE_SIZE = 224;
	
	public static final int RECON_PHOTO = 10;
	
	private Uri image = null;
	
	public ImageReconTask(TaskHandler taskHandler, Uri image) {
		super(taskHandler, RECON_PHOTO, "Reconhecendo imagem...");
		this.image = image;
	}

	/**
	 * Keeps only matches whose service is found in Curitiba156.RECON_SERVCICES, in their original
	 * order. All non-donation services are kept, but only the first donation service is. Example:
	 * [A donation, B, C donation, D unknown] becomes [A, B].
	 */
	private ReconResult reconPhoto(Uri image) {
		if(image != null) {
			try { 
				byte[] arr = Util.readByteArrayFromUri(image);
				Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
				FirebaseTensorFlowImageRecon recon = new FirebaseTensorFlowImageRecon();
				ReconResult reconResult = recon.getImageRecon(bitmap, image);
				// A new recognizer is created and closed on every call, and it is closed before
				// filtering because filtering only reads the returned result.
				recon.close();
				List<Recon> reconList = new ArrayList<>();
				// apenas o primeiro serviço de doação entra na lista
				boolean doacao = true;
				
				if (reconResult != null) {
					if (reconResult.resultado != null & reconResult.resultado.size() > 0) {

						for(Recon print : reconResult.resultado) {
							ReconServices services = print.getReconService(Curitiba156.RECON_SERVCICES);
							if (services != null) {
								if (services.doacao) {
									if (doacao) {
										reconList.add(print);
										doacao = false;
									}
								} else {
									reconList.add(print);
								}
							}
						}

						// The list is replaced only when there was at least one match, so an empty
						// list passes through unchanged.
						reconResult.resultado = reconList;
					}
				}

				result = reconResult;
				return reconResult;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	@Override
	public void execute() {
		// Only RECON_PHOTO does work; any other task code returns without setting result.
		switch (task) {
		case RECON_PHOTO:
			this.reconPhoto(image);
			break;
		}
	}
}
