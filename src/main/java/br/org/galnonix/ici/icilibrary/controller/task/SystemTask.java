package br.org.galnonix.ici.icilibrary.controller.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Tarefas internas: espera da splash, preparo de foto escolhida e imagens do cache. O construtor
 * escolhe a tarefa.
 */
public class SystemTask extends AbstractTask {

    /**
     * Fim da espera da splash; resultado null.
     */
    public static final int SPLASH = 10;
    /**
     * Foto copiada e redimensionada; resultado a Uri de destino, ou null se falhar.
     */
    public static final int FOTO = 47327;
    /**
     * Imagem carregada; resultado um Bitmap, ou null.
     */
    public static final int IMAGEM = 47328;

    /**
     * Qualidade do JPEG das fotos comprimidas.
     */
    private static final int QUALIDADE_FOTO = 80;

    private int segundos;
    private Uri origem;
    private Uri destino;
    private boolean comprimir;
    private boolean redimensionar;
    private File arquivo;
    private String base64;
    private int tamanho;

    /**
     * Espera da splash, em segundos.
     */
    public SystemTask(TaskHandler handler, int segundos) {
        // No message, so no modal is shown during the wait.
        super(handler, SPLASH, null);
        this.segundos = segundos;
    }

    /**
     * Copia origem (galeria) para destino; com origem null a foto já está em destino (câmera).
     * redimensionar reduz para perto de Util.MAX_WIDTH e corrige a rotação, e comprimir grava o
     * JPEG com QUALIDADE_FOTO em vez de 100.
     */
    public SystemTask(Uri origem, Uri destino, boolean comprimir, boolean redimensionar, TaskHandler handler) {
        // The message makes the service show a modal while the photo is prepared.
        super(handler, FOTO, "Carregando imagem...");
        this.origem = origem;
        this.destino = destino;
        this.comprimir = comprimir;
        this.redimensionar = redimensionar;
    }

    /**
     * Foto da pessoa guardada no cache de imagens (img_ID.png, o arquivo de
     * Util.getBitmapFromCache).
     */
    public SystemTask(Multimedia multimedia, boolean logado, int idPessoa, TaskHandler handler) {
        super(handler, IMAGEM, null);
        this.arquivo = Util.getFile(Util.IMAGE_FOLDER, "img_" + idPessoa + ".png");
    }

    /**
     * Imagem em Base64, reduzida para perto de tamanho x tamanho.
     */
    public SystemTask(String base64, int tamanho, TaskHandler handler) {
        super(handler, IMAGEM, null);
        this.base64 = base64;
        this.tamanho = tamanho;
    }

    @Override
    public void execute() {
        try {
            switch (task) {
                case SPLASH:
                    // Multiplied as long so a large number of seconds cannot overflow int.
                    Thread.sleep(segundos * 1000L);
                    break;
                case FOTO:
                    prepararFoto();
                    break;
                case IMAGEM:
                    // A cache file that does not exist leaves result unset.
                    if (arquivo != null) {
                        if (arquivo.exists())
                            result = Util.getBitmapFromUri(Uri.fromFile(arquivo), 1000);
                    } else {
                        // Base64.decode throws IllegalArgumentException on malformed input; the
                        // catch below then leaves result unset.
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        result = Util.resizeBitmapFromByteArray(bytes, tamanho, tamanho);
                    }
                    break;
            }
        } catch (Exception e) {
            // Failures are only logged; result keeps whatever it held before the exception.
            e.printStackTrace();
        }
    }

    private void prepararFoto() throws Exception {
        // Gallery photo: copy it first so the steps below always work on destino.
        if (origem != null) {
            Util.writeByteArrayToUri(destino, Util.readByteArrayFromUri(origem));
        }
        if (redimensionar) {
            // Null quando o arquivo não é uma imagem: a falha deixa o resultado null.
            Bitmap bmp = Util.compressRotateBitmapNoSave(destino, Util.MAX_WIDTH);
            // Re-encoded in memory, so a failure before the write leaves the copied file in
            // destino untouched.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Always written as JPEG, whatever format destino held before.
            bmp.compress(Bitmap.CompressFormat.JPEG, comprimir ? QUALIDADE_FOTO : 100, bytes);
            // Recycled once its bytes are encoded, freeing the pixel memory before the write.
            bmp.recycle();
            Util.writeByteArrayToUri(destino, bytes.toByteArray());
        }
        // Only reached when every step succeeded; an exception above skips it.
        result = destino;
    }
}
