/*
 * Turns the result of a system image chooser or camera capture into a local image Uri, delivered
 * as an RxJava Single. pickImage launches the chooser with PICK_REQUEST_CODE, and the caller then
 * passes the values from onActivityResult to resolveResult. A picked image is copied into
 * app-internal storage, while a camera image is rewritten in place at the static cameraOutputUri.
 * Both paths decode the bitmap, apply the matrix from ExifHelper, scale it to 1000 pixels wide and
 * save it as JPEG at quality 80. GIFs are refused as Uri.EMPTY before any decoding.
 */
package com.solvino.hurry.utils.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.count.dowsan.R;

import io.reactivex.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple object to handle calls from an alt image picker. Allows for nicer chaining of
 * operations with RxJava rather than an overridden method
 */
public final class ImagePicker {

    public static final ImagePicker INSTANCE = new ImagePicker();

    /**
     * The codes passed to startActivityForResult must match these, because resolveResult chooses
     * its branch by comparing against them.
     */
    private static final int PICK_REQUEST_CODE = 1001;
    private static final int CAMERA_REQUEST_CODE = 1002;

    private static Uri cameraOutputUri;

    private ImagePicker() {
    }

    /**
     * Opens up the default image picker from the phone
     */
    public void pickImage(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // FLAG_GRANT_PERSISTABLE_URI_PERMISSION is only added from API 19, the level that
        // introduced it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(Intent.createChooser(intent,
                activity.getResources().getString(R.string.select_picture)), PICK_REQUEST_CODE);
    }

    /**
     * Resolves the Result data (from onActivityResult) into a Uri that can be used.
     * Picked images are copied to an internal location.
     */
    public Single<Uri> resolveResult(Context context, int requestCode, int resultCode, Intent data) {
        // Nothing is decoded or written until the Single is subscribed, and the work runs on
        // whatever scheduler the subscriber chooses.
        return Single.fromCallable(() -> {
            if (requestCode == PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Callers should read Uri.EMPTY as no usable image; a GIF gets it before any
                    // file is created.
                    if (isGif(context, data.getData())) {
                        return Uri.EMPTY;
                    }
                    try {
                        File file = createImageFile(context);
                        writeRotatedImage(context, data.getData(), file);
                        // A copy that could not be read or written leaves no file, or an empty one.
                        return file.length() > 0 ? Uri.fromFile(file) : Uri.EMPTY;
                    } catch (Exception e) {
                        // Any failure while creating or copying the file falls through to the
                        // Uri.EMPTY return below.
                        e.printStackTrace();
                    }
                }
                return Uri.EMPTY;
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The same Uri is both read and written: the whole bitmap is decoded from the
                // input stream before writeBitmap opens that Uri for output, so the rotated,
                // scaled JPEG replaces the capture.
                copyRotatedImage(context, cameraOutputUri, cameraOutputUri);
                return cameraOutputUri;
            } else {
                // A cancelled pick or capture, or any other request code, hands back the intent's
                // own Uri. With no intent this returns null, which an RxJava 2 Single delivers as
                // a NullPointerException error rather than as a value.
                return data != null ? data.getData() : null;
            }
        });
    }

    private void copyRotatedImage(Context context, Uri from, Uri to) {
        try (InputStream stream = context.getContentResolver().openInputStream(from)) {
            Bitmap realImage = BitmapFactory.decodeStream(stream);
            // The matrix is always requested for "image/jpeg" whatever the source type, and rotate
            // then applies it to the decoded bitmap.
            Matrix matrix = ExifHelper.getRotationMatrix("image/jpeg", context, from);
            Bitmap bm = rotate(realImage, matrix);
            writeBitmap(context, bm, to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeRotatedImage(Context context, Uri from, File file) {
        try (InputStream stream = context.getContentResolver().openInputStream(from)) {
            Bitmap realImage = BitmapFactory.decodeStream(stream);
            Matrix matrix = ExifHelper.getRotationMatrix("image/jpeg", context, from);
            Bitmap bm = rotate(realImage, matrix);
            writeJpeg(bm, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeJpeg(Bitmap bitmap, File output) {
        try {
            OutputStream out = new FileOutputStream(output);
            bitmap = scale(bitmap, 1000, 1000);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales and compresses like writeJpeg, but opens its output through the content resolver, so
     * the target can be any writable Uri, such as the camera's.
     */
    public void writeBitmap(Context context, Bitmap bitmap, Uri output) {
        try {
            OutputStream out = context.getContentResolver().openOutputStream(output);
            bitmap = scale(bitmap, 1000, 1000);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The file goes into the app's private files directory, named by a timestamp to the second
        // with no extension.
        return new File(context.getFilesDir(), timeStamp);
    }

    /**
     * Keeps the aspect ratio by fixing one side to the requested size: when the target is wider
     * than tall the height is fixed, otherwise the width. With 1000 by 1000 the width branch
     * applies, so a 4000 by 3000 photo becomes 1000 by 750 and a 3000 by 4000 one becomes 1000 by
     * 1333; smaller images are scaled up the same way.
     */
    private Bitmap scale(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (desiredHeight <= 0 || desiredWidth <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / (float) height;
        int finalHeight = desiredHeight;
        int finalWidth = desiredWidth;
        if (desiredWidth / (float) desiredHeight > 1) {
            finalWidth = (int) ((float) desiredHeight * ratio);
        } else {
            finalHeight = (int) ((float) desiredWidth / ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
    }

    /**
     * Checks whether a given uri is a gif image
     */
    public boolean isGif(Context context, Uri uri) {
        // The resolver's type is tried first; when the provider reports none, the extension of the
        // Uri path decides instead.
        String type = context.getContentResolver().getType(uri);
        if (type == null || type.isEmpty()) {
            type = getMimeType(uri.getPath());
        }
        // This is a substring test, so any type containing "gif" in any letter case, such as
        // image/gif, matches.
        return type != null && type.toLowerCase().contains("gif");
    }

    private String getMimeType(String path) {
        String mimeType = null;
        // An empty or unknown extension leaves the type null, which isGif reads as not a GIF.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    private Bitmap rotate(Bitmap bitmap, Matrix matrix) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Builds a new bitmap with the matrix applied; the true flag filters the transformed
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
