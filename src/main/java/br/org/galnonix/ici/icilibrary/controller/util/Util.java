/*
 * Static helpers for an Android app: bitmap decoding, resizing, rotation, cropping and blurring;
 * JSON argument files in the app's private storage; launching the dialer, maps, store or other
 * apps; and formatting of phone, date, time, e-mail and document strings. Most image helpers
 * follow one path: readByteArrayFromUri loads the bytes, a bounds-only decode reads the
 * dimensions, calculateInSampleSize or calculateSampleSize picks a reduction, the bytes are
 * decoded again, rotateImageIfRequired applies the EXIF rotation, and some callers re-encode and
 * overwrite the same Uri through writeByteArrayToUri. File, preference, color, density and stream
 * helpers all resolve through the static Constants.activity, so it must be set before they are
 * called. Files live under images/, temp/ or arquivos/ inside the app files directory, chosen by
 * the folder ids declared first in the class.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Util {

    /**
     * Folder ids accepted by getFile, saveFileBase64 and setPath; getFile maps 1 to images/, 2 to
     * temp/ and 3 to arquivos/, and treats any other id as 1.
     */
    public static final int IMAGE_FOLDER = 1;
    public static final int TEMP_FOLDER = 2;
    public static final int ARQUIVOS_FOLDER = 3;
    public static final int MAX_WIDTH = 640;
    public static final int MAX_HEIGHT = 640;
    /**
     * Edge length of the square bitmap produced by compressRotateBitmap when crop is requested.
     */
    private static final int MAX_SIZE = 128;
    private static final String SAMSUNG = "SAMSUNG";
    /**
     * Factor applied to both sides before blurring, so bitmapBlur returns a bitmap one tenth the
     * size of its input.
     */
    private static final float BITMAP_SCALE = 0.1f;

    /**
     * getLaunchIntentForPackage gives null when the package is not installed or has no launchable
     * activity, and setFlags then throws outside any catch; callers can check with
     * appInstalledOrNot first.
     */
    public static void abrirAplicativoExterno(BaseFragment fragment, String packageName) {
        PackageManager packageManager = fragment.activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // The combined flags start the other app in a new task and discard whatever task stack it
        // already had, so it opens at its launch screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
    }

    /**
     * Opens the public store page for the package as a plain VIEW intent, so the store app or a
     * browser handles it.
     */
    public static void abrirLojaAplicativoExterno(BaseFragment fragment, String packageName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        fragment.startActivity(goToMarket);
    }

    /**
     * Treats the argument as a package name: the lookup succeeds only for an installed package,
     * and NameNotFoundException is the only signal used for false.
     */
    public static boolean appInstalledOrNot(String uri, Activity activity) {
        boolean app_installed;
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shrinks the bitmap first and blurs the small copy, which keeps the blur cheap; the caller
     * gets the reduced bitmap, not one of the original size.
     */
    public static Bitmap bitmapBlur(Context context, Bitmap bitmapOriginal) {
        // Example: a 1000x800 input gives Math.round(100.0) = 100 and Math.round(80.0) = 80, so
        // the blur runs on a 100x80 bitmap.
        int width = Math.round(bitmapOriginal.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmapOriginal.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmapOriginal, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // Input and output allocations are bound to separate bitmaps; forEach writes the blurred
        // pixels into tmpOut and copyTo moves them back into outputBitmap.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setInput(tmpIn);

        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }

    /**
     * Uses the smaller of the two requested sides for a square thumbnail; ThumbnailUtils scales
     * and center-crops the source to that square.
     */
    public static Bitmap bitmapCropCenter(Bitmap bitmap, int width, int height) {
        int scaleSize = Math.min(width, height);
        return ThumbnailUtils.extractThumbnail(bitmap, scaleSize, scaleSize);
    }

    /**
     * Gives the area of the output bitmap to draw into. FIT keeps the source aspect ratio inside
     * the destination box, and CROP always fills the whole box because calculateSrcRect has
     * already cut the source to the box's ratio.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            // Example with FIT: a 1000x750 source in a 640x640 box has srcAspect 1.33 > 1, so the
            // rect is 640 wide and (int)(640 / 1.33) = 480 high.
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    /**
     * Returns a power-of-two reduction for BitmapFactory. Options must already hold outWidth and
     * outHeight from a bounds-only decode. An image within the requested size gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int inSampleSizeMultiplier = 0;

        // Example: 4000x3000 with 640x640 requested halves to 2000x1500; the loop passes at 1 and
        // 2 and stops at 4 because 1500 / 4 = 375 < 640, so the result is 4 and the decode comes
        // out 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
                inSampleSizeMultiplier++;
            }

            // se o laco nao reduziu a imagem, aplica uma reducao extra
            if (inSampleSizeMultiplier == 0) {
                // Example: a 1000x1000 image with 640 requested never enters the loop because 500
                // < 640, so this extra halving returns 2 and the decode is 500x500, below the
                // requested size.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Integer reduction for decodeFile. BitmapFactory rounds inSampleSize down to a power of two,
     * and a result of 0 (source smaller than target) behaves as 1.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                           ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // FIT divides along the side that limits the fit: a 4000x3000 source for 640x640 gives
            // 4000 / 640 = 6, which the decoder uses as 4.
            if (srcAspect > dstAspect) {
                return srcWidth / dstWidth;
            } else {
                return srcHeight / dstHeight;
            }
        } else {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // CROP divides along the side that will be kept whole, so the decoded image still
            // covers the target after cropping: 4000x3000 for 640x640 gives 3000 / 640 = 4.
            if (srcAspect > dstAspect) {
                return srcHeight / dstHeight;
            } else {
                return srcWidth / dstWidth;
            }
        }
    }

    /**
     * For CROP, picks the centered part of the source that has the destination's aspect ratio; for
     * FIT, the whole source is used.
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // Example: a 1000x750 source for a square target keeps width (int)(750 * 1.0) = 750,
            // left (1000 - 750) / 2 = 125, giving Rect(125, 0, 875, 750).
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * Builds a maps URL with an optional start coordinate and a free-text destination, and pins
     * the intent to the maps app. Any failure, such as that app not being installed, is swallowed
     * without feedback.
     */
    public static void callExternalMap(BaseFragment fragment, LatLng posicao, String destino) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://maps.google.com/maps?");

            if (posicao != null) {
                sb.append("saddr=" + posicao.latitude + "," + posicao.longitude + "&");
            }

            sb.append("daddr=" + destino);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            // The explicit component stops the system from offering a chooser or a browser for the
            // http URL.
            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            fragment.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites the picture in place: it is decoded smaller, rotated upright from its EXIF data,
     * and saved back as JPEG over the same Uri. Every exception is swallowed, so on failure the
     * file stays as it was or partly written.
     */
    public static void compressRotateBitmap(Uri picture, boolean crop, int maxSize) {
        try {
            byte[] byteArray = readByteArrayFromUri(picture);
            if (byteArray != null) {
                //First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills options.outWidth and
                // outHeight, which calculateInSampleSize reads below.
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                options.inJustDecodeBounds = false;

                Bitmap mOutput;
                if (crop) {
                    // The crop path decodes at full size and forces a MAX_SIZE by MAX_SIZE square,
                    // scaling each side on its own, so a non-square photo is stretched.
                    mOutput = getResizedBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), MAX_SIZE);
                } else {
                    // Calculate inSampleSize
                    options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
                    mOutput = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                }

                Bitmap bmp = rotateImageIfRequired(mOutput, picture);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                // JPEG quality is chosen from the original byte count: above 3 MiB gives 20, above
                // 1 MiB gives 40, above 512 KiB gives 60, otherwise 100; a 2 MiB file is saved at
                // 40.
                int compressRate = 100;
                if (byteArray.length > (1024 * 1024 * 3)) {
                    compressRate = 20;
                } else if (byteArray.length > (1024 * 1024)) {
                    compressRate = 40;
                } else if (byteArray.length > (512 * 1024)) {
                    compressRate = 60;
                }

                bmp.compress(Bitmap.CompressFormat.JPEG, compressRate, bytes);
                bmp.recycle();
                // Overwrites the source Uri, so the original bytes are no longer available after
                // this call.
                writeByteArrayToUri(picture, bytes.toByteArray());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes a sampled-down, EXIF-rotated bitmap without writing anything back; gives null when
     * the Uri cannot be read or decoding fails.
     */
    public static Bitmap compressRotateBitmapNoSave(Uri picture, int maxSize) {
        try {
            byte[] byteArray = readByteArrayFromUri(picture);
            if (byteArray != null) {
                //First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
                Bitmap mOutput = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                return rotateImageIfRequired(mOutput, picture);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs the same decode-sample-rotate sequence as compressRotateBitmapNoSave and returns null
     * on the same failures.
     */
    public static Bitmap compressRotateBitmapNoSave2(Uri picture, int maxSize) {
        try {
            byte[] byteArray = readByteArrayFromUri(picture);
            if (byteArray != null) {
                //First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
                Bitmap mOutput = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                return rotateImageIfRequired(mOutput, picture);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes the Base64 text with default flags and overwrites temp/certificado.pdf. The temp
     * folder must already exist, for example through setPath; otherwise the open fails and only a
     * stack trace is printed.
     */
    public static void converterPDF(String base64) {
        File file = Util.getFile(Util.TEMP_FOLDER, "certificado.pdf");
        byte[] pdfAsBytes = Base64.decode(base64, 0);
        try {
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a circular avatar: the largest centered square of the decoded image, with
     * everything outside the inscribed circle transparent. Returns null for bytes that do not
     * decode or on any exception.
     */
    public static Bitmap createRoundedFoto(byte[] byteArray) {
        try {
            Bitmap output = null;
            Bitmap source = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            if (source != null) {
                Bitmap aCorte = null;
                // Example: a 1200x800 image keeps x from 1200/2 - 800/2 = 200, giving an 800x800
                // square; a portrait image is cut vertically the same way.
                if (source.getWidth() >= source.getHeight()) {
                    aCorte = Bitmap.createBitmap(source, source.getWidth() / 2 - source.getHeight() / 2, 0, source.getHeight(), source.getHeight());
                } else {
                    aCorte = Bitmap.createBitmap(source, 0, source.getHeight() / 2 - source.getWidth() / 2, source.getWidth(), source.getWidth());
                }

                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xffffffff);
                output = Bitmap.createBitmap(aCorte.getWidth(), aCorte.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawCircle(aCorte.getWidth() / 2, aCorte.getWidth() / 2, aCorte.getWidth() / 2, paint);
                // SRC_IN keeps the photo's pixels only where the white circle was drawn, so the
                // corners stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(aCorte, 0, 0, paint);
            }
            return output;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Draws the srcRect part of src into a new bitmap sized to dstRect, with bitmap filtering for
     * smoother scaling. Both rects come from the already decoded bitmap's dimensions.
     */
    private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        Bitmap output = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Turns the image file into a maxSize square by center-cropping, overwrites the Uri with a PNG
     * and returns the bitmap. Because decodeFile uses getPath, the Uri must point to a real file
     * path.
     */
    public static Bitmap cropCenterResize(Uri picture, int maxSize) {
        try {
            // The decode is reduced by an integer factor first, so createScaledBitmap does the
            // remaining scaling on a smaller bitmap; b is recycled once the scaled copy exists.
            Bitmap b = decodeFile(picture.getPath(), maxSize, maxSize, ScalingLogic.CROP);
            Bitmap bitmap = createScaledBitmap(b, maxSize, maxSize, ScalingLogic.CROP);
            b.recycle();

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

            Util.writeByteArrayToUri(picture, os.toByteArray());
            os.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two-pass decode from a file path: bounds first, then the real decode with the factor from
     * calculateSampleSize. Returns null when the path cannot be decoded.
     */
    private static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // outWidth and outHeight are valid here because the first pass ran with
        // inJustDecodeBounds.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight,
                scalingLogic);
        Bitmap unscaledBitmap = BitmapFactory.decodeFile(path, options);
        return unscaledBitmap;
    }

    /**
     * Scales by the horizontal physical dpi over 160 instead of the logical density; with xdpi
     * 320, 10 dp gives Math.round(20.0) = 20 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Constants.activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static Bitmap getBitmap(Context context, int resource) {
        return getBitmap(context, resource, false);
    }

    /**
     * Returns true when the caller still needs to load the image, that is when no cached
     * images/img_<id>.png exists. An existing file always gives false, even when it fails to
     * decode and the view is left untouched.
     */
    public static boolean getBitmapFromCache(int idPessoa, ImageView image) {
        File file = Util.getFile(Util.IMAGE_FOLDER, "img_" + idPessoa + ".png");
        boolean criaThread = true;
        if (file.exists()) {
            Bitmap bitmap = Util.getBitmapFromUri(Uri.fromFile(file), 1000);
            if (Util.temValor(bitmap)) {
                image.setImageBitmap(bitmap);
            }
            // Set whenever the file exists, regardless of whether a bitmap was decoded.
            criaThread = false;
        }

        return criaThread;
    }

    /**
     * Queues a SystemTask on the activity's task queue and sets its result on the view only when
     * it is a Bitmap. Nothing is queued when image is null.
     */
    public static void getBitmapFromCacheTask(final BaseActivity activity, Multimedia multimedia, boolean logado, int idPessoa, final ImageView image) {
        if (image != null) {
            activity.getSystemTask().addTask(new SystemTask(multimedia, logado, idPessoa, new TaskHandler() {
                @Override
                public void postExecuteTask(Object object, int taskId) {
                    if (object != null && object instanceof Bitmap) {
                        image.setImageBitmap((Bitmap) object);
                    }
                }

                @Override
                public void publishProgress(Object object, AbstractTask task) {

                }
            }));
        }
    }

    /**
     * Same flow as getBitmapFromCacheTask, but the SystemTask is built from Base64 text and a size
     * instead of a multimedia client and person id.
     */
    public static void getBitmapFromCacheTaskBase64(final BaseActivity activity, String base64, int tamanho, final ImageView image) {
        if (image != null) {
            activity.getSystemTask().addTask(new SystemTask(base64, tamanho, new TaskHandler() {
                @Override
                public void postExecuteTask(Object object, int taskId) {
                    if (object != null && object instanceof Bitmap) {
                        image.setImageBitmap((Bitmap) object);
                    }
                }

                @Override
                public void publishProgress(Object object, AbstractTask task) {

                }
            }));
        }
    }

    /**
     * Decodes the full-size image from the Uri; null when reading fails or the bytes are not an
     * image.
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        try {
            byte[] byteArray = readByteArrayFromUri(uri);
            if (byteArray != null) {
                return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes with a power-of-two reduction from calculateInSampleSize against a size by size box,
     * so the result can be up to twice the box or, for images under twice the box, half of it.
     */
    public static Bitmap getBitmapFromUri(Uri uri, int size) {
        try {
            byte[] byteArray = readByteArrayFromUri(uri);
            if (byteArray != null) {
                Bitmap bm = resizeBitmapFromByteArray(byteArray, size, size);
                return bm;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The options object is used only to read back outWidth and outHeight, which a full decode
     * also fills in; the result is size wide and keeps the resource's aspect ratio.
     */
    public static Bitmap getBitmapResized(Context context, int resource, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resource, options);
        double aspectRatio = (double) options.outWidth / (double) options.outHeight;
        // Example: a 400x200 resource with size 100 has aspect 2.0, giving height (int)(100 / 2.0)
        // = 50.
        int height = (int) (size / aspectRatio);
        return Bitmap.createScaledBitmap(src, size, height, false);
    }

    /**
     * Resolves the color through Constants.activity, which must be set before the call.
     */
    public static int getColor(int color) {
        return ContextCompat.getColor(Constants.activity, color);
    }

    public static float getDensity() {
        return Constants.activity.getResources().getDisplayMetrics().density;
    }

    /**
     * The drawable is looked up through Constants.activity rather than through the context
     * argument.
     */
    public static Drawable getDrawable(Context context, int drawable) {
        return ContextCompat.getDrawable(Constants.activity, drawable);
    }

    /**
     * Builds the path without creating anything on disk. A null pathFile gives the folder itself,
     * which setPath uses to create or empty it.
     */
    public static File getFile(int localDeCache, String pathFile) {
        File file;

        switch (localDeCache) {
            case IMAGE_FOLDER:
                file = new File(Constants.activity.getFilesDir(), "images/" + (pathFile != null ? pathFile : ""));
                break;

            case TEMP_FOLDER:
                file = new File(Constants.activity.getFilesDir(), "temp/" + (pathFile != null ? pathFile : ""));
                break;

            case ARQUIVOS_FOLDER:
                file = new File(Constants.activity.getFilesDir(), "arquivos/" + (pathFile != null ? pathFile : ""));
                break;

            // Unknown ids fall back to the images folder.
            default:
                file = new File(Constants.activity.getFilesDir(), "images/" + (pathFile != null ? pathFile : ""));
                break;

        }
        return file;
    }

    /**
     * Returns the text before the first single space; null or blank input gives an empty string,
     * and leading spaces also give an empty string because the first split element is empty.
     */
    public static String getFirstName(String nomeCompleto) {
        String nome = "";
        if (Util.temValor(nomeCompleto)) {
            nome = nomeCompleto;
            // split on one space keeps empty pieces between repeated spaces but never returns null
            // or an empty array for non-blank text.
            String nomes[] = nome.split(" ");
            if (nomes != null && nomes.length > 0) {
                nome = nomes[0];
            }
        }
        return nome;
    }

    /**
     * Downloads the whole response body of the URL into memory; returns null on any connection or
     * read failure.
     */
    public static byte[] getFotoFacebook(String caminho) {
        byte[] fotoByteArray = null;
        try {
            // FirebasePerfUrlConnection.instrument wraps the connection so the request is recorded
            // by the Firebase Performance library before the body is read.
            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(caminho).openConnection());
            InputStream inputStream = conn.getInputStream();
            fotoByteArray = Util.readByteArrayFromInput(inputStream, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fotoByteArray;
    }

    /**
     * Asks TelephonyManager for the device id; any exception, such as a SecurityException when the
     * phone-state permission is missing, gives null.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String IMEI;
        try {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = telephonyManager.getDeviceId();
        } catch (Exception e) {
            IMEI = null;
        }
        return IMEI;
    }

    /**
     * Maps 1 to "Prefs da", 2 to "Prefs do" and every other value to "Prefs de".
     */
    public static String getPrefsDeConteudo(int sexo) {
        String prefixo;
        switch (sexo) {
            case 1:
                prefixo = "Prefs da";
                break;
            case 2:
                prefixo = "Prefs do";
                break;
            default:
                prefixo = "Prefs de";
                break;
        }
        return prefixo;
    }

    /**
     * Scales width and height on their own to newSize, so a non-square input is stretched: 400x200
     * with 128 uses factors 0.32 and 0.64. The input bitmap is recycled, so callers must not use
     * it afterwards.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float bitmapReferencia = newSize;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(bitmapReferencia / width, bitmapReferencia / height);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // Recycling here frees the source immediately; resize relies on this when it passes its
        // padded temporary bitmap.
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * Parses JSON into a list of classe: an array becomes a list of all elements, and a single
     * object becomes a one-element list. Null or blank text gives null, as does any parse or
     * mapping error.
     */
    public static <T> List<T> getRetornoListfromOutput(String json, Class<T> classe) {
        List<T> retornoLista = null;
        try {
            if (Util.temValor(json)) {
                JsonElement jsonElement = JsonParser.parseString(json);
                if (jsonElement != null) {
                    // The parameterized TypeToken gives Gson the element class, so elements become
                    // classe instances instead of generic maps.
                    if (jsonElement.isJsonArray()) {
                        final Type type = TypeToken.getParameterized(List.class, classe).getType();
                        retornoLista = new Gson().fromJson(jsonElement, type);
                    } else {
                        retornoLista = new ArrayList<T>();
                        retornoLista.add(new Gson().fromJson(jsonElement, classe));
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return retornoLista;
    }

    /**
     * Parses JSON into one instance of classe. For a JSON array, an array class receives the whole
     * array, while any other class receives only the first element, or null when the array is
     * empty.
     */
    public static <T> T getRetornofromOutput(String json, Class<T> classe) {
        T retorno = null;

        boolean temJson = Util.temValor(json);

        if (temJson) {
            try {
                JsonElement jsonElement = JsonParser.parseString(json);
                if (jsonElement != null) {
                    if (jsonElement.isJsonArray()) {
                        if (classe.isArray()) {
                            retorno = (new Gson()).fromJson(jsonElement, classe);
                        } else {
                            // Example: "[{...},{...}]" with a non-array class maps both elements
                            // to a List and returns only index 0.
                            JsonArray jsonArray = jsonElement.getAsJsonArray();
                            if (jsonArray.size() > 0) {
                                final Type type = TypeToken.getParameterized(List.class, classe).getType();
                                List tempLista = (List) new Gson().fromJson(jsonElement, type);
                                if (tempLista != null && tempLista.size() > 0) {
                                    retorno = (T) tempLista.get(0);
                                }
                            }
                        }
                    } else {
                        retorno = new Gson().fromJson(jsonElement, classe);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (temJson) {
                    try {
                        // When parsing fails, the raw text is returned only if classe is String;
                        // for other classes the cast throws and the result stays null.
                        retorno = classe.cast(json);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        retorno = null;
                    }
                }
            }
        }

        return retorno;
    }

    /**
     * If the theme attribute points to a resource (type string or attribute), the color is fetched
     * by resource id; otherwise data already holds the color value, as with a literal color in the
     * theme.
     */
    public static int getThemeColor(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        // resolveAttribute follows references because of the true argument, so only these two
        // types still need a resource lookup.
        if (typedValue.type == TypedValue.TYPE_STRING || typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
            return Util.getColor(typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static Drawable getThemeDrawable(Context context, int attribute) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        return getDrawable(context, typedValue.resourceId);
    }

    /**
     * Normalizes the folder exactly as saveArgumentsToFile does, so both build the same temp path.
     * An empty file written for a null value still counts as saved here.
     */
    public static boolean hasArgumentsSavedToFile(String folderName, String fileName) {
        if (!Util.temValor(folderName)) {
            folderName = "/";
        }

        if (!folderName.endsWith("/")) {
            folderName += "/";
        }

        File file = Util.getFile(Util.TEMP_FOLDER, folderName + fileName);
        if (file != null) {
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Null or blank input is rejected before the pattern is compiled.
     */
    public static boolean isEmailValido(String email) {
        if (!Util.temValor(email)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("[_a-zA-z0-9-\\+]+" +
                    "(\\.[_a-zA-z0-9-]*)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+" +
                    "(\\.[A-Za-z]+)*$)");
            return pattern.matcher(email).matches();
        }
    }

    /**
     * Returns null when the key is missing, matching savePreferences, which stores plain strings
     * under MODE_PRIVATE.
     */
    public static String loadPreferences(String preferencesName, String key) {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(key, null);
        return restoredText;
    }

    /**
     * Places a call directly only when CALL_PHONE is granted; otherwise it shows a toast and does
     * not request the permission.
     */
    public static void makeCall(BaseFragment fragment, String numero) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + numero));
            // Checking resolveActivity first avoids ActivityNotFoundException when no app handles
            // tel: calls.
            if (intent.resolveActivity(fragment.activity.getPackageManager()) != null) {
                fragment.startActivity(intent);
            } else {
                fragment.showLongToast("Não foi possível realizar a ligação.");
            }
        } else {
            Toast.makeText(fragment.getContext(), "Necessário liberar a permissão de chamada", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Strips every non-digit, then formats by length: "12345678" becomes "1234-5678", "912345678"
     * becomes "91234-5678", and "11912345678" becomes "(11) 91234-5678". Null stays null.
     */
    public static String mascaraTelefone(String phoneNumberText) {
        String phoneNumber = null;
        if (phoneNumberText != null) {
            phoneNumber = phoneNumberText.replaceAll("\\D+", "");

            // The last four digits are always split off after a hyphen; for ten or more digits the
            // first two are wrapped in parentheses.
            if (phoneNumber.length() >= 8) {
                if (phoneNumber.length() == 8 || phoneNumber.length() == 9) {
                    phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 4) + "-" + phoneNumber.substring(phoneNumber.length() - 4);
                } else if (phoneNumber.length() >= 10) {
                    phoneNumber = "(" + phoneNumber.substring(0, 2) + ") " + phoneNumber.substring(2, phoneNumber.length() - 4) + "-" + phoneNumber.substring(phoneNumber.length() - 4);
                }
            } else if (phoneNumber.length() != 3) {
                phoneNumber = null;
            }
        }
        return phoneNumber;
    }

    /**
     * Formats only 8-character input as two, two and four characters, so "12345678" becomes
     * "12/34/5678"; other lengths come back unchanged. Input must not be null.
     */
    public static String maskDataPadrao(String dataString) {
        String data = dataString;
        if (dataString.length() == 8) {
            data = dataString.substring(0, 2) + "/" + dataString.substring(2, 4) + "/" + dataString.substring(4);
        }
        return data;
    }

    public static String maskEmail(String email) {
        String emailMascarado = email;
        if (Util.temValor(email)) {
            int posicao = email.indexOf("@");
            String parteLogin = email.substring(0, posicao);
            // The regex "." matches every character, so this yields a run of asterisks as long as
            // parteLogin.
            String login = parteLogin.replaceAll(".", "*");
            if (login.length() > 2) {
                // Two visible characters plus length - 2 asterisks keeps the masked part the same
                // length as the original.
                login = parteLogin.substring(0, 2) + login.substring(0, login.length() - 2);
            }
            login += email.substring(posicao);
            emailMascarado = login;
        }
        return emailMascarado;
    }

    /**
     * "1230" becomes "12:30" and "123045" becomes "12:30:45"; other lengths come back unchanged.
     * Input must not be null.
     */
    public static String maskHoraPadrao(String horaString) {
        String hora = horaString;
        if (horaString.length() == 4) {
            hora = horaString.substring(0, 2) + ":" + horaString.substring(2, 4);
        } else if (horaString.length() == 6) {
            hora = horaString.substring(0, 2) + ":" + horaString.substring(2, 4) + ":" + horaString.substring(4, 6);
        }

        return hora;
    }

    /**
     * Synchronized on the Util class, so concurrent callers start their intents one at a time.
     * directDial uses ACTION_CALL, which needs CALL_PHONE; otherwise ACTION_DIAL only opens the
     * dialer with the number filled in.
     */
    public static synchronized void prepararLigacao(BaseActivity activity, String numero, boolean directDial) {
        if (numero != null && !numero.equals("")) {
            String action = directDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
            final Uri number = Uri.parse("tel:" + numero);
            Intent intent = new Intent(action, number);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            activity.showLongToast("Nenhum telefone informado.");
        }
    }

    /**
     * Inverse of dpToPx, also based on xdpi; with xdpi 320, 20 px gives 10 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Constants.activity.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Reads a JSON file written by saveArgumentsToFile under temp/<folder>/ and maps it with
     * getRetornoListfromOutput when isList is true, otherwise with getRetornofromOutput. A missing
     * or empty file, a null folder or any error gives null.
     */
    public static <T> T readArgumentsFromFile(String folderName, String filename, Class<T> classeRetorno, boolean isList) {
        try {
            if (!folderName.endsWith("/")) {
                folderName += "/";
            }

            File file = Util.getFile(Util.TEMP_FOLDER, folderName + filename);
            Uri uri = Uri.fromFile(file);
            byte[] output = Util.readByteArrayFromUri(uri);
            // A missing file makes readByteArrayFromUri return null, and the non-short-circuit &
            // still reads length, so that case also ends in the catch and returns null.
            if (output != null & output.length > 0) {
                if (isList) {
                    return (T) Util.getRetornoListfromOutput(new String(output, "UTF-8"), classeRetorno);
                } else {
                    return Util.getRetornofromOutput(new String(output, "UTF-8"), classeRetorno);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the stream to its end in 16 KiB chunks and returns the collected bytes. Any read error
     * returns null, and in that case the stream is not closed here even when closeStream is true.
     */
    public static byte[] readByteArrayFromInput(InputStream inputStream, boolean closeStream) {
        if (inputStream != null) {
            try {
                ByteWrapper output = new ByteWrapper();
                // read may return fewer bytes than the buffer holds, so only bytesRead bytes of
                // each chunk are appended.
                byte[] buff = new byte[16 * 1024];

                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buff)) != -1) {
                    if (bytesRead > 0) {
                        output.append(buff, bytesRead);
                    }
                }
                // Closing is left to the caller when closeStream is false, so a caller that still
                // needs the stream can keep it open.
                if (closeStream) {
                    inputStream.close();
                }
                return output.bytes;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Reads the whole content behind the Uri through Constants.activity's ContentResolver. The
     * stream is cast to FileInputStream, so only Uris backed by a file stream succeed; anything
     * else, or a missing file, gives null.
     */
    public static byte[] readByteArrayFromUri(Uri picture) {
        try {
            // The cast is where non-file content streams fail, and that failure is caught below.
            InputStream fis = (FileInputStream) Constants.activity.getContentResolver().openInputStream(picture);
            byte[] byteArray = Util.readByteArrayFromInput(fis, true);
            return byteArray;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * NFD splits letters like "ç" or "ã" into a base letter and a combining mark, and the regex
     * then drops the marks, so "ação" becomes "acao". Null or blank input gives an empty string.
     */
    public static String removeAccents(String word) {
        if (Util.temValor(word)) {
            word = Normalizer.normalize(word, Normalizer.Form.NFD);
            return word.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } else {
            return "";
        }
    }

    /**
     * Only the ASCII space is removed; tabs and other whitespace stay. Null or blank input comes
     * back unchanged.
     */
    public static String removeSpaces(String word) {
        if (Util.temValor(word)) {
            return word.replace(" ", "");
        }
        return word;
    }

    /**
     * Makes the picture upright and square, scales it to size by size, overwrites the Uri with a
     * PNG and returns the bitmap; null on any failure.
     */
    public static Bitmap resize(Uri pictureUri, int size) {
        try {
            byte[] byteArray = readByteArrayFromUri(pictureUri);
            if (byteArray != null) {
                Bitmap output = rotateImageIfRequired(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), pictureUri);

                // Correcao bitmaps disformes
                if (output.getWidth() != output.getHeight()) {
                    // A non-square image is centered on a transparent square as wide as its longer
                    // side, so the later uniform scale keeps its proportions: 300x200 is drawn at
                    // y 50 to 250 on a 300x300 canvas.
                    int newSize = Math.max(output.getWidth(), output.getHeight());

                    Bitmap temp = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(temp);
                    canvas.drawColor(Color.TRANSPARENT);
                    // The destination rect centers the image along whichever side is shorter and
                    // spans the full length of the other.
                    canvas.drawBitmap(output, new Rect(0, 0, output.getWidth(), output.getHeight()),
                            (output.getWidth() < output.getHeight()) ? new Rect((temp.getWidth() - output.getWidth()) / 2, 0, (temp.getWidth() + output.getWidth()) / 2, output.getHeight())
                                    : new Rect(0, (temp.getHeight() - output.getHeight()) / 2, output.getWidth(), (temp.getHeight() + output.getHeight()) / 2),
                            null);
                    output = temp;
                }

                // The input is square by now, so getResizedBitmap scales both sides by the same
                // factor; it also recycles the intermediate bitmap.
                output = getResizedBitmap(output, size);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                output.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                Util.writeByteArrayToUri(pictureUri, bytes.toByteArray());

                return output;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Bounds-only decode, power-of-two factor from calculateInSampleSize, then the real decode.
     * byteArray must not be null.
     */
    public static Bitmap resizeBitmapFromByteArray(byte[] byteArray, int reqWidth, int reqHeight) {
        // Carrega os tamanhos do arquivo
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Calcula o fator de reducao da imagem
        options.inSampleSize = Util.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decodifica o novo Bitmap do arquivo
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
    }

    /**
     * Returns a new rotated bitmap and recycles the input, so callers must switch to the returned
     * one.
     */
    private static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotatedImg;
    }

    /**
     * Byte-array variant: decodes, rotates from the file's EXIF data and re-encodes as PNG, so a
     * JPEG input comes back as PNG bytes.
     */
    public static byte[] rotateImageIfRequired(byte[] byteArray, Uri path) throws IOException {
        Bitmap img = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        img = rotateImageIfRequired(img, path);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, os);
        img.recycle();

        byte[] output = os.toByteArray();
        os.close();
        return output;
    }

    /**
     * Encodes the bitmap as PNG and overwrites temp/barcode.png; failures, such as a missing temp
     * folder, only print a stack trace.
     */
    public static void salvarImagem(Bitmap bmp, BaseActivity activity) {
        File file = null;
        OutputStream os = null;
        try {
            file = Util.getFile(Util.TEMP_FOLDER, "barcode.png");
            os = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            Util.writeByteArrayToUri(Uri.fromFile(file), ((ByteArrayOutputStream) os).toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes valor to UTF-8 JSON under temp/<folder>/<filename>, creating the folder first. A
     * blank folder becomes "/", so the file lands directly in temp.
     */
    public static void saveArgumentsToFile(String folderName, String filename, Object valor) {
        try {
            if (!Util.temValor(folderName)) {
                folderName = "/";
            }

            if (!folderName.endsWith("/")) {
                folderName += "/";
            }

            File caminho = Util.getFile(Util.TEMP_FOLDER, folderName);
            if (!caminho.exists()) {
                caminho.mkdirs();
            }

            File file = Util.getFile(Util.TEMP_FOLDER, folderName + filename);
            // A null value writes an empty file; readArgumentsFromFile then returns null for it
            // while hasArgumentsSavedToFile still reports it as present.
            if (valor != null) {
                Gson gson = new Gson();
                String valorJson = gson.toJson(valor);
                final byte[] argumentsBytes = valorJson.getBytes("UTF-8");
                Uri uri = Uri.fromFile(file);
                Util.writeByteArrayToUri(uri, argumentsBytes);
            } else {
                final byte[] argumentsBytes = new byte[0];
                Uri uri = Uri.fromFile(file);
                Util.writeByteArrayToUri(uri, argumentsBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registroId chooses the folder using the same ids as getFile, and any other value keeps the
     * arquivos folder. Returns true only when the decoded bytes were written in full.
     */
    public static boolean saveFileBase64(int registroId, String valoresBase64, String nomeArquivo) {
        File file = Util.getFile(Util.ARQUIVOS_FOLDER, nomeArquivo);
        switch (registroId) {
            case IMAGE_FOLDER:
                file = Util.getFile(Util.IMAGE_FOLDER, nomeArquivo);
                break;
            case TEMP_FOLDER:
                file = Util.getFile(Util.TEMP_FOLDER, nomeArquivo);
                break;
            case ARQUIVOS_FOLDER:
                file = Util.getFile(Util.ARQUIVOS_FOLDER, nomeArquivo);
                break;
        }
        // Flag 0 is Base64.DEFAULT, so line breaks in the text are accepted; invalid Base64 throws
        // IllegalArgumentException, which this method does not catch.
        byte[] pdfAsBytes = Base64.decode(valoresBase64, 0);
        try {
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * commit writes synchronously before returning; its success result is not checked.
     */
    public static void savePreferences(String preferencesName, String key, String value) {
        SharedPreferences.Editor editor = Constants.activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Creates the folder when it is missing. When it exists and deleteCacheFiles is true, deletes
     * every file in it and in all subfolders while keeping the folders themselves.
     */
    public static void setPath(File filePath, int pathId, boolean deleteCacheFiles) {
        File file = (filePath != null ? filePath : Util.getFile(pathId, null));
        if (file != null && !file.exists()) {
            file.mkdirs();
        } else if (deleteCacheFiles && file != null && file.exists()) {
            File[] cacheFiles = file.listFiles();
            if (cacheFiles != null) {
                for (File cacheFile : cacheFiles) {
                    if (cacheFile.isDirectory()) {
                        setPath(cacheFile, pathId, deleteCacheFiles);
                    } else {
                        cacheFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Parses each string to a Uri, keeping nulls in place and the array length; a null array gives
     * null. uriToStringArray is the reverse.
     */
    public static Uri[] stringToUriArray(String[] array) {
        Uri[] uriArray = null;
        if (array != null) {
            uriArray = new Uri[array.length];
            for (int i = 0; i < uriArray.length; i++) {
                String string = array[i];
                uriArray[i] = (string != null ? Uri.parse(string) : null);
            }
        }
        return uriArray;
    }

    /**
     * Strings count as having a value only if they contain non-whitespace; any other non-null
     * object always counts, including empty collections or arrays.
     */
    public static boolean temValor(Object texto) {
        boolean temValor = false;
        if (texto != null) {
            if (texto instanceof String) {
                temValor = texto.toString().trim().length() > 0;
            } else {
                temValor = true;
            }
        }
        return temValor;
    }

    /**
     * Keeps digits only: "(11) 1234-5678" becomes "1112345678". Null or blank input comes back
     * unchanged.
     */
    public static String unmask(String numero) {
        String numeroTratado = numero;
        if (Util.temValor(numero)) {
            numeroTratado = numero.replaceAll("[^0-9]*", "");
        }

        return numeroTratado;
    }

    /**
     * Keeps uppercase letters and digits, so "12.ABC.345/0001-90" becomes "12ABC345000190";
     * lowercase letters are removed as well.
     */
    public static String unmaskCNPJ(String cnpj) {
        return Util.temValor(cnpj) ? cnpj.replaceAll("[^A-Z0-9]*", "") : cnpj;
    }

    /**
     * Converts each Uri with toString, keeping nulls and length; a null array gives null.
     */
    public static String[] uriToStringArray(Uri[] array) {
        String[] strings = null;
        if (array != null) {
            strings = new String[array.length];
            for (int i = 0; i < strings.length; i++) {
                Uri uri = array[i];
                strings[i] = (uri != null ? uri.toString() : null);
            }
        }
        return strings;
    }

    /**
     * Replaces the whole content behind the Uri. Errors are thrown to the caller, and most callers
     * in this class wrap the call in a catch-all.
     */
    public static void writeByteArrayToUri(Uri uri, byte[] byteArray) throws Exception {
        // Mode "rwt" truncates the target before writing, so shorter new content leaves no old
        // bytes at the end; the cast requires a file-backed stream.
        FileOutputStream fileOutputStream = (FileOutputStream) Constants.activity.getContentResolver().openOutputStream(uri, "rwt");
        fileOutputStream.write(byteArray);
        fileOutputStream.close();
    }

    /**
     * CROP fills the target by cutting the source's center to the target's ratio; FIT keeps the
     * whole source and shrinks the target rect to its ratio.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * inMutable lets callers draw on the decoded bitmap with a Canvas when true.
     */
    public static Bitmap getBitmap(Context context, int resource, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeResource(context.getResources(), resource, options);
    }

    /**
     * Same queuing as the ImageView overload, but the caller's handler receives the result and
     * progress directly.
     */
    public static void getBitmapFromCacheTask(final BaseActivity activity, Multimedia multimedia, boolean logado, int idPessoa, TaskHandler taskHandler) {
        activity.getSystemTask().addTask(new SystemTask(multimedia, logado, idPessoa, taskHandler));
    }

    /**
     * Coordinate-only variant: both start and destination are optional, so with neither the maps
     * app opens on the bare URL. Failures are swallowed.
     */
    public static void callExternalMap(BaseFragment fragment, LatLng posicaoAtual, LatLng destino) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://maps.google.com/maps?");

            if (posicaoAtual != null) {
                sb.append("saddr=" + posicaoAtual.latitude + "," + posicaoAtual.longitude + "&");
            }

            if (destino != null) {
                sb.append("daddr=" + destino.latitude + "," + destino.longitude);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            fragment.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the rotation from the file's EXIF data through path.getPath, so it works only for Uris
     * that map to a readable file path. Any read failure returns the bitmap unrotated.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Uri path) throws IOException {
        try {
            ExifInterface ei = new ExifInterface(path.getPath());
            // getRotationDegrees reports 0, 90, 180 or 270; 0 leaves the bitmap as it is, so it is
            // not copied or recycled.
            int orientation = ei.getRotationDegrees();

            if (orientation != 0) {
                img = rotateImage(img, orientation);
            }
        } catch (Exception e) {
        }

        return img;
    }

    /**
     * Variant whose start is free text placed in saddr as given, followed by an optional
     * destination coordinate; failures are swallowed.
     */
    public static void callExternalMap(BaseFragment fragment, String posicao, LatLng destino) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://maps.google.com/maps?");

            if (posicao != null) {
                sb.append("saddr=" + posicao + "&");
            }

            if (destino != null) {
                sb.append("daddr=" + destino.latitude + "," + destino.longitude);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            fragment.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
