package stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.tensorflow.lite.DataType;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for TF Lite's native interpreter, whose library the served runtime ships for Android
 * only: a Robolectric shadow of the package-private org.tensorflow.lite.NativeInterpreterWrapper
 * (named in robolectric.properties), so that the real Interpreter works. The placeholder model
 * (assets/sac_model.tflite) gives the tensors' types and shapes as text lines. Its classifier:
 * output i stands for the hue i/N of the colour wheel; the scores are a softmax of the cosine
 * between the input's mean hue and each output's hue, scaled by the mean colour's chroma and
 * lowered by the edge density. A strongly coloured picture gives a clear top score; a grey,
 * black, white or busy one gives nearly 1/N to every output.
 */
@Implements(className = "org.tensorflow.lite.NativeInterpreterWrapper", isInAndroidSdk = false)
public class InterpretadorTfLite {

    /** How sure the classifier gets for a fully saturated, smooth picture. */
    private static final double CONFIANCA = 6;

    private int[] formaEntrada;
    private int[] formaSaida;
    private Object tensorSaida;

    @Implementation
    protected void __constructor__(ByteBuffer modelo,
            @ClassName("org.tensorflow.lite.InterpreterImpl$Options") Object opcoes) throws Exception {
        ByteBuffer bytes = modelo.duplicate();
        bytes.rewind();
        byte[] texto = new byte[bytes.remaining()];
        bytes.get(texto);
        DataType tipoSaida = null;
        for (String linha : new String(texto, StandardCharsets.UTF_8).split("\n")) {
            String[] partes = linha.trim().split("\\s+");
            if (partes.length < 3 || partes[0].startsWith("#")) {
                continue;
            }
            int[] forma = Arrays.stream(partes, 2, partes.length).mapToInt(Integer::parseInt).toArray();
            if (partes[0].equals("entrada")) {
                formaEntrada = forma;
            } else if (partes[0].equals("saida")) {
                formaSaida = forma;
                tipoSaida = DataType.valueOf(partes[1]);
            }
        }
        if (formaEntrada == null || formaSaida == null) {
            throw new IllegalArgumentException("Model has no 'entrada' and 'saida' lines");
        }
        tensorSaida = tensor(tipoSaida, formaSaida);
    }

    /** A TensorImpl holding only its type and shape, made without its native constructor. */
    private static Object tensor(DataType tipo, int[] forma) throws Exception {
        Class<?> classe = Class.forName("org.tensorflow.lite.TensorImpl");
        Field campoUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        campoUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) campoUnsafe.get(null);
        Object tensor = unsafe.allocateInstance(classe);
        definir(tensor, "dtype", tipo);
        definir(tensor, "shapeCopy", forma.clone());
        definir(tensor, "shapeSignatureCopy", forma.clone());
        return tensor;
    }

    private static void definir(Object objeto, String nome, Object valor) throws Exception {
        Field campo = objeto.getClass().getDeclaredField(nome);
        campo.setAccessible(true);
        campo.set(objeto, valor);
    }

    @Implementation
    public String[] getSignatureKeys() {
        // The stub reports no signatures, whatever the model holds.
        return new String[0];
    }

    @Implementation
    protected Object getOutputTensor(int indice) {
        if (indice != 0) {
            throw new IllegalArgumentException("Invalid output Tensor index: " + indice);
        }
        return tensorSaida;
    }

    /** Reads the float32 image [1, H, W, 3] (values 0-1) and writes N float32 scores. */
    @Implementation
    protected void run(Object[] entradas, Map<Integer, Object> saidas) {
        // The real interpreter also takes Java arrays as inputs and outputs. This one throws
        // unless input 0 and output 0 are both ByteBuffers, and it reads no other input.
        if (!(entradas[0] instanceof ByteBuffer) || !(saidas.get(0) instanceof ByteBuffer)) {
            throw new IllegalArgumentException("The stand-in interpreter takes ByteBuffers only");
        }
        int altura = formaEntrada[1];
        int largura = formaEntrada[2];
        int canais = formaEntrada[3];
        ByteBuffer entrada = ((ByteBuffer) entradas[0]).duplicate().order(ByteOrder.nativeOrder());
        if (entrada.capacity() != altura * largura * canais * 4) {
            throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor with "
                    + altura * largura * canais * 4 + " bytes from a Java Buffer with "
                    + entrada.capacity() + " bytes.");
        }
        double[] media = new double[3];
        double bordas = 0;
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                for (int c = 0; c < 3; c++) {
                    media[c] += valor(entrada, y, x, c, largura, canais);
                }
                if (x + 1 < largura && y + 1 < altura) {
                    double luz = brilho(entrada, y, x, largura, canais);
                    bordas += Math.abs(brilho(entrada, y, x + 1, largura, canais) - luz)
                            + Math.abs(brilho(entrada, y + 1, x, largura, canais) - luz);
                }
            }
        }
        int pixels = altura * largura;
        for (int c = 0; c < 3; c++) {
            media[c] /= pixels;
        }
        bordas /= pixels;
        double r = media[0], g = media[1], b = media[2];
        double croma = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        // Hue angle of the mean colour (radians), from its position in the opponent-colour plane.
        double matiz = Math.atan2(Math.sqrt(3) * (g - b), 2 * r - g - b);
        double certeza = CONFIANCA * croma * Math.max(0, 1 - 4 * bordas);

        int n = formaSaida[formaSaida.length - 1];
        double[] escores = new double[n];
        double soma = 0;
        for (int i = 0; i < n; i++) {
            escores[i] = Math.exp(certeza * Math.cos(matiz - 2 * Math.PI * i / n));
            soma += escores[i];
        }
        ByteBuffer resultado = ByteBuffer.allocate(n * 4).order(ByteOrder.nativeOrder());
        for (double escore : escores) {
            resultado.putFloat((float) (escore / soma));
        }
        resultado.rewind();
        ((ByteBuffer) saidas.get(0)).put(resultado);
    }

    private static float valor(ByteBuffer imagem, int y, int x, int c, int largura, int canais) {
        return imagem.getFloat(((y * largura + x) * canais + c) * 4);
    }

    private static double brilho(ByteBuffer imagem, int y, int x, int largura, int canais) {
        return 0.299 * valor(imagem, y, x, 0, largura, canais) + 0.587 * valor(imagem, y, x, 1, largura, canais)
                + 0.114 * valor(imagem, y, x, 2, largura, canais);
    }

    @Implementation
    public void close() {
        // This only drops the output tensor. Later calls are not refused, unlike the real
        // interpreter after close.
        tensorSaida = null;
    }
}
