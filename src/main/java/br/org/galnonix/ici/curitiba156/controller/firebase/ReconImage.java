/*
 * Contract for turning a bitmap, with its Uri, into a ReconResult.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ReconImage {

    ReconResult getImageRecon(Bitmap bitmap, Uri uri);

}
