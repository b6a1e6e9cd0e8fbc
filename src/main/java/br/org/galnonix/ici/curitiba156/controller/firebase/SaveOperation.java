/*
 * A TFLite image-pipeline step that writes the image it receives to a fixed Uri as a PNG. It then
 * hands back the same image unchanged. This lets it sit inside an ImageProcessor chain and save
 * that stage's picture without changing what later steps see.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import org.tensorflow.lite.support.image.ImageOperator;
import org.tensorflow.lite.support.image.TensorImage;

import java.io.ByteArrayOutputStream;

public class SaveOperation implements ImageOperator {

    private Uri path;

    public SaveOperation(Uri UriPath){
        path = UriPath;
    }

    @Override
    public TensorImage apply(TensorImage image) {
        Bitmap bit;
        try {
            bit = image.getBitmap();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bit.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            Util.writeByteArrayToUri(path, byteArray);
            bytes.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public int getOutputImageHeight(int i, int i1) {
        return 0;
    }

    @Override
    public int getOutputImageWidth(int i, int i1) {
        return 0;
    }

    @Override
    public PointF inverseTransform(PointF pointF, int i, int i1) {
        return null;
    }
}
