// Stand-in for an outside image crop screen that can't be had here. Its screen keeps the whole
// image (no interactive crop): it reads the source, writes it to the destination in the chosen
// compression format and returns RESULT_OK with the output, or result code 96 with the error.
// See README.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCropper {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    private static final String EXTRA_SOURCE = "unnamed.ImageCropper.source";
    private static final String EXTRA_OUTPUT = "unnamed.ImageCropper.output";
    private static final String EXTRA_ERROR = "unnamed.ImageCropper.error";
    private static final String EXTRA_FORMAT = "unnamed.ImageCropper.format";

    private final Intent cropIntent = new Intent();

    public static ImageCropper of(Uri source, Uri destination) {
        ImageCropper cropper = new ImageCropper();
        cropper.cropIntent.putExtra(EXTRA_SOURCE, source);
        cropper.cropIntent.putExtra(EXTRA_OUTPUT, destination);
        return cropper;
    }

    public ImageCropper useDefaults() {
        return withOptions(new Options());
    }

    public ImageCropper withOptions(Options options) {
        cropIntent.putExtra(EXTRA_FORMAT, options.compressFormat.name());
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    // The screen has no toolbar or widgets, so only the compression format is used.
    public static class Options {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setActiveWidgetColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }
    }

    public static class CropActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            Uri output = intent.getParcelableExtra(EXTRA_OUTPUT);
            try {
                Bitmap image;
                try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(EXTRA_SOURCE))) {
                    image = BitmapFactory.decodeStream(in);
                }
                if (image == null) {
                    throw new IOException("The picked file is not an image");
                }
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    image.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(EXTRA_FORMAT)), 100, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output));
            } catch (Exception e) {
                setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, e));
            }
            finish();
        }
    }
}
