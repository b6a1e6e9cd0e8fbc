package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.common.TensorOperator;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.image.ops.ResizeWithCropOrPadOp;
import org.tensorflow.lite.support.label.TensorLabel;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 *
 *  Locamente utilizando o arquivo convertido para .tflite
 *
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class FirebaseTensorFlowImageRecon implements ReconImage {

    private static final String LABEL_FILE = "sac_labels.txt";
    private static final String MODEL_NAME = "sac_model.tflite";
    private static final int RESULTS_TO_SHOW = 5;
    /**
     * The model input side in pixels; the crop to a square comes before the resize, so aspect
     * ratio is kept.
     */
    private static final int IMAGE_SIZE = 224;
    private static final float IMAGE_MEAN = 0;
    /**
     * Mean 0 and std 255 scale each 0–255 channel to 0–1, e.g. 255 becomes 1.0.
     */
    private static final float IMAGE_STD = 255f;

    // Preallocated buffers for storing image data in.
    private static TensorImage inputImageBuffer;

    // Interpretador do modelo.
    private static Interpreter tflite;

    // Labels corresponding to the output of the vision model.
    private static List<String> mLabelList;

    // Output probability TensorBuffer.
    private static TensorBuffer outputProbabilityBuffer;

    // Processer to apply post processing of the output probability.
    private static TensorProcessor probabilityProcessor;

    /**
     * Model and labels are static, so only the first instance loads them until close() resets
     * them.
     */
    public FirebaseTensorFlowImageRecon(){
        setModel();
    }

    /** Gets the top-K results. */
    private List<Recon> getTopKProbability(Map<String, Float> labelProb) {

        // Comparator que organiza com as maiores probabilidades primeiro
        PriorityQueue<Recon> pq = new PriorityQueue<>(RESULTS_TO_SHOW, (lhs, rhs) -> Float.compare(rhs.probability, lhs.probability));

        //Separa o resultado da rede neural
        for (String key : labelProb.keySet()) {
            //Se a probabilidade for de pelo menos 5% adiciona o resultado
            if(labelProb.get(key) >= ReconResult.CORTE)
                pq.add(new Recon(key, labelProb.get(key)));
        }

        List<Recon> recognitions = new ArrayList<>();
        //Verifica o tamanho da fila menor que a quantidade de resultados ?
        int recognitionsSize = Math.min(pq.size(), RESULTS_TO_SHOW);

        // Adiciona vários resultados de acordo com a fila
        for (int i = 0; i < recognitionsSize; ++i) {
            recognitions.add(pq.poll());
        }

        //Lista de reconhecimento
        return recognitions;
    }

    //Carrega a processamento da imagem
    // inputImageBuffer - output tipo tensor imagem
    private TensorImage loadImage(final android.graphics.Bitmap bitmap, final Uri uri) {
        // Loads bitmap into a TensorImage.
        inputImageBuffer.load(bitmap);

        // Creates processor for the TensorImage.
        int cropSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        //Carregando os parâmetros da foto
        ImageProcessor imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeWithCropOrPadOp(cropSize, cropSize))
                .add(new ResizeOp(IMAGE_SIZE, IMAGE_SIZE, ResizeOp.ResizeMethod.BILINEAR))
                .add(getPreprocessNormalizeOp())
                .build();


        return imageProcessor.process(inputImageBuffer);

    }

    //Carrega os labels
    private List<String> loadLabelList() {
        List<String> labelList = new ArrayList<>();
        // Any read failure is logged and returns the lines read so far, possibly none.
        try (BufferedReader reader =
                     new BufferedReader(
                             new InputStreamReader(Constants.activity.getAssets().open(LABEL_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                labelList.add(line);
            }
        } catch (Exception e) {
            Log.e("FirebaseTensorFlowImageRecon", "Failed to read label list.", e);
        }
        return labelList;
    }

    //Carrega o arquivo de treinamento
    private MappedByteBuffer loadModelFile(Context context)  throws IOException {
        //Extraia o modelo
        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(MODEL_NAME);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        // Mapping the asset at its offset avoids copying the model into heap memory.
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }

    /*Carregar modelo*/
    private void setModel() {
        //Caso os labels ainda não foram carregados
        if(mLabelList == null || mLabelList.isEmpty())
            mLabelList = loadLabelList();
        //Caso o modelo esteja nulo
        if(tflite==null){
            // On failure tflite stays null and the next constructor tries again; getImageRecon
            // would then fail.
            try{
                //Carrega o modelo
                MappedByteBuffer tfliteModel = loadModelFile(Constants.activity);
                Interpreter.Options options = new Interpreter.Options();
                // Inference uses one thread per available core.
                final int threads = Runtime.getRuntime().availableProcessors();
                options.setNumThreads(threads);
                //Carrega o interpretador
                tflite = new Interpreter(tfliteModel, options);
                inputImageBuffer = new TensorImage();
                //Carrega o processador das probabilidades
                outputProbabilityBuffer = TensorBuffer.createFixedSize(tflite.getOutputTensor(0).shape(), tflite.getOutputTensor(0).dataType());
                // Clamps processed probabilities to the 0–1 range.
                probabilityProcessor = new TensorProcessor.Builder().add(new NormalizeOp(0.f, 1.f)).build();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Close the model interpreter to free up resources.
    public void close() {
        if(tflite!=null)
            tflite.close();
        if(mLabelList!=null)
            mLabelList.clear();
        // Statics are cleared so the next instance reloads everything.
        tflite = null;
        mLabelList = null;
        inputImageBuffer = null;
        outputProbabilityBuffer = null;
        probabilityProcessor = null;
    }

    @Override
    public ReconResult getImageRecon(android.graphics.Bitmap bitmap, Uri uri) {
        // Needs setModel to have succeeded; the uri is not used by loadImage.
        inputImageBuffer = loadImage(bitmap, uri);
        // Runs the inference call.
        tflite.run(inputImageBuffer.getBuffer(), outputProbabilityBuffer.getBuffer().rewind());
        // Gets the map of label and probability.
        Map<String, Float> labeledProbability = new TensorLabel(mLabelList, probabilityProcessor.process(outputProbabilityBuffer)).getMapWithFloatValue();

        return new ReconResult(getTopKProbability(labeledProbability));
    }

    protected TensorOperator getPreprocessNormalizeOp() {
        return new NormalizeOp(IMAGE_MEAN, IMAGE_STD);
    }
}
