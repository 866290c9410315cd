/*
 * Shows the image named by the intent's data Uri so the user can accept or reject it. The
 * orientation MediaStorage reports for the Uri is read on the UI thread. A background task then
 * decodes the image with the same power-of-two downsampling as CanvasActivity and rotates it by
 * that many degrees before it is displayed. Both buttons finish with the launching intent as
 * result data: OK with RESULT_OK, Cancel with RESULT_CANCELED. mBitmap holds the shown bitmap so
 * onDestroy can recycle it.
 */
package com.didichuxing.gallery;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.torlaren.logging.FLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

  static private final String TAG = "ImagePreviewActivity";
  /**
   * Key for a fallback Bitmap extra, read only when the data Uri cannot be opened.
   */
  static public final String EXTRA_DATA = "data";

  private ImageView mCanvas;
  private Bitmap mBitmap;
  private View mButtonCancel;
  private View mButtonOk;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_activity_image_preview);
    mCanvas = (ImageView) findViewById(R.id.gallery_activity_image_preview_canvas);
    mButtonCancel = findViewById(R.id.gallery_activity_image_preview_button_cancel);
    mButtonCancel.setOnClickListener(this);
    mButtonOk = findViewById(R.id.gallery_activity_image_preview_button_ok);
    mButtonOk.setOnClickListener(this);

    loadImage();
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (R.id.gallery_activity_image_preview_button_cancel == id) {
      // Returning the launching intent hands its data Uri back to the caller unchanged.
      setResult(RESULT_CANCELED, getIntent());
      finish();
    } else if (R.id.gallery_activity_image_preview_button_ok == id) {
      setResult(RESULT_OK, getIntent());
      finish();
    }
  }

  private void loadImage() {
    final Uri uri = getIntent().getData();
    // Without a data Uri nothing loads, even if an EXTRA_DATA bitmap is present, so the view stays
    // empty.
    if (uri == null) {
      return;
    }
    // Runs a content resolver query on the UI thread before the task starts.
    final int rotation = getImageRotation(uri);
    new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... params) {
        if (uri != null) {
          InputStream inputStream = null;
          try {
            BitmapFactory.Options options = Util.getImageSize(ImagePreviewActivity.this, uri);
            float imageWidth = options.outWidth;
            float imageHeigth = options.outHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            if (imageWidth > 0 && imageHeigth > 0 &&
                (imageWidth > metrics.widthPixels || imageHeigth > metrics.heightPixels)) {
              options = new BitmapFactory.Options();
              // For example, a 3000x4000 image on a 1080x1920 screen gives max(2.78, 2.08) = 2.78,
              // ceil 3, half 1.5, ceil 2, so inSampleSize is 4 and the decode is 750x1000.
              options.inSampleSize =
                  (int) Math.pow(2, Math.ceil(Math.ceil(Math.max(imageWidth / metrics.widthPixels,
                                                                 imageHeigth / metrics.heightPixels)) /
                                              2));
              bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } else {
              bitmap = BitmapFactory.decodeStream(inputStream);
            }
            // A nonzero rotation is applied with a rotate matrix and filtering, and the finally
            // block then recycles the decoded source bitmap.
            if (rotation != 0 && bitmap != null) {
              try {
                Matrix mapMatrix = new Matrix();
                mapMatrix.setRotate(rotation);
                return Bitmap.createBitmap(bitmap,
                                           0,
                                           0,
                                           bitmap.getWidth(),
                                           bitmap.getHeight(),
                                           mapMatrix,
                                           true);
              } finally {
                if (bitmap != null) {
                  bitmap.recycle();
                }
              }
            }
            return bitmap;
          } catch (FileNotFoundException e) {
            FLog.e(TAG, e.getLocalizedMessage(), e);
          } finally {
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                // ignore
              }
            }
          }
          // Reached only after a FileNotFoundException.
          return getIntent().getParcelableExtra(EXTRA_DATA);
        }
        return getIntent().getParcelableExtra(EXTRA_DATA);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        ImagePreviewActivity.this.mBitmap = bitmap;
        mCanvas.setImageBitmap(bitmap);
      }
    }.execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the bitmap from the view first keeps it from being drawn after it is recycled.
    mCanvas.setImageBitmap(null);
    if (mBitmap != null) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }

  /**
   * Returns the orientation value MediaStorage stores for the image. It returns 0 when the values
   * or the key are missing, or when the lookup or the Integer conversion throws. For example, a
   * stored 90 makes the preview rotate the decoded image by 90 degrees.
   */
  private int getImageRotation(Uri imageUri) {
    int rotation = 0;
    try {
      final ContentValues contentValues =
          MediaStorage.getImage(getContentResolver(), imageUri);
      if (contentValues != null && contentValues.containsKey("orientation")) {
        rotation = contentValues.getAsInteger("orientation");
      }
    } catch (Exception e) {
      // ignore
    }
    return rotation;
  }

}
