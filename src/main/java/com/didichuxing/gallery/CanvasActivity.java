/*
 * Displays an image in a CanvasView and returns the edited result. On start, a background task
 * decodes the intent's data Uri, downsampled by a power of two when it is larger than the screen,
 * or falls back to a Bitmap passed under EXTRA_DATA. OK snapshots the canvas, writes it as a JPEG
 * under the pictures directory, registers it through MediaStorage and finishes with its Uri.
 * Cancel finishes with RESULT_CANCELED. mBitmap keeps the loaded bitmap so onDestroy can recycle
 * it after detaching it from the canvas.
 */
package com.didichuxing.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.torlaren.logging.FLog;
import com.didichuxing.gallery.widget.CanvasView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CanvasActivity extends AppCompatActivity implements View.OnClickListener {

  static private final String TAG = "CanvasActivity";
  /**
   * Intent extra key for a Parcelable Bitmap, used when no data Uri is given or the Uri cannot be
   * opened.
   */
  static public final String EXTRA_DATA = "data";

  private CanvasView mCanvas;
  private Bitmap mBitmap;
  private View mButtonCancel;
  private View mButtonOk;

  private volatile boolean mEditing;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_activity_image_canvas);
    mCanvas = (CanvasView) findViewById(R.id.gallery_activity_image_crop_canvas);
    // Bitmaps the canvas passes to this recycler are freed at once; null is ignored.
    mCanvas.setRecycler(new CanvasView.Recycler() {
      @Override
      public void recycle(Bitmap bitmap) {
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
    });
    mButtonCancel = findViewById(R.id.gallery_activity_image_crop_button_cancel);
    mButtonCancel.setOnClickListener(this);
    mButtonOk = findViewById(R.id.gallery_activity_image_crop_button_ok);
    mButtonOk.setOnClickListener(this);

    loadImage();
  }

  private void loadImage() {
    final Uri uri = getIntent().getData();
    // With neither a data Uri nor an EXTRA_DATA bitmap there is nothing to load.
    if (uri == null && !getIntent().hasExtra(EXTRA_DATA)) {
      return;
    }
    new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... params) {
        if (uri != null) {
          InputStream inputStream = null;
          try {
            BitmapFactory.Options options = Util.getImageSize(CanvasActivity.this, uri);
            float imageWidth = options.outWidth;
            float imageHeigth = options.outHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            // A non-positive probed dimension, or an image that fits within the screen, means a
            // full-size decode.
            if (imageWidth > 0 && imageHeigth > 0 &&
                (imageWidth > metrics.widthPixels || imageHeigth > metrics.heightPixels)) {
              options = new BitmapFactory.Options();
              // The larger of the width and height ratios is rounded up, halved, rounded up again
              // and used as a power of two. For example, a 4000x3000 image on a 1080x1920 screen
              // gives max(3.70, 1.56) = 3.70, ceil 4, half 2, so inSampleSize is 2^2 = 4 and the
              // decode is 1000x750. A ratio of 1.2 gives ceil 2, half 1, so the size is 2.
              options.inSampleSize =
                  (int) Math.pow(2, Math.ceil(Math.ceil(Math.max(imageWidth / metrics.widthPixels,
                                                                 imageHeigth / metrics.heightPixels)) /
                                              2));
              bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } else {
              bitmap = BitmapFactory.decodeStream(inputStream);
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
          // Reached only after a FileNotFoundException; the EXTRA_DATA bitmap, or null when it is
          // absent, is shown instead.
          return getIntent().getParcelableExtra(EXTRA_DATA);
        }
        return getIntent().getParcelableExtra(EXTRA_DATA);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        // Stored for recycling in onDestroy; a null result leaves the canvas empty.
        CanvasActivity.this.mBitmap = bitmap;
        mCanvas.setImageBitmap(bitmap);
      }
    }.execute();

  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (R.id.gallery_activity_image_crop_button_cancel == id) {
      setResult(RESULT_CANCELED);
      finish();
    } else if (R.id.gallery_activity_image_crop_button_ok == id) {
      // The snapshot is taken on the UI thread when execute is called; only compression and
      // storage run in the background.
      new AsyncTask<Bitmap, Void, Uri>() {

        @Override
        protected Uri doInBackground(Bitmap... params) {
          Bitmap bitmap = params[0];
          if (bitmap != null) {
            FileOutputStream fos = null;
            try {
              String filename = MediaStorage.generateImageFilename();
              String filePath =
                  MediaStorage.generateMediaPath(Environment.DIRECTORY_PICTURES, filename + ".jpeg");
              fos = new FileOutputStream(filePath);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
              // Registers the written file with its dimensions and with the bitmap's in-memory
              // byte count as the size, returning the Uri that becomes the result.
              return MediaStorage.addImage(CanvasActivity.this.getContentResolver(),
                                           filename,
                                           new Date(),
                                           null,
                                           0,
                                           bitmap.getByteCount(),
                                           filePath,
                                           bitmap.getWidth(),
                                           bitmap.getHeight());
            } catch (Exception e) {
              FLog.e(TAG, "Failed to write image");
            } finally {
              // The snapshot is recycled whether or not saving succeeded, so it must not be used
              // once this task has run.
              bitmap.recycle();
              if (fos != null) {
                try {
                  fos.close();
                } catch (IOException e) {
                  // ignore
                }
              }
            }
          }
          return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
          // On any failure the Uri is null, but the result is still RESULT_OK.
          Intent data = new Intent();
          data.setData(uri);
          setResult(RESULT_OK, data);
          finish();
        }
      }.execute(mCanvas.snapshot());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the bitmap from the canvas first keeps the view from drawing it after it is
    // recycled.
    mCanvas.setImageBitmap(null);
    if (mBitmap != null) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }

}
