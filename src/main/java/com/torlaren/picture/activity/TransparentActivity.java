/*
 * Runs a see-through host screen that shows a picture-source window once its layout is first
 * measured. It then opens the album or the camera and sends the chosen image on according to the
 * TaskModel passed in the intent. If crop is set, the image goes to CropActivity with a 3:4 ratio
 * and a 600 by 800 limit. Otherwise a single background thread downsamples and JPEG-compresses the
 * image and reports the file through ImageHelper's select listener. mTmpFile connects a camera
 * request to its result, and the screen finishes once the image is handed on.
 */
package com.torlaren.picture.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torlaren.picture.ImageHelper;
import com.torlaren.picture.PictureSelectWindow;
import com.torlaren.picture.R;
import com.torlaren.picture.TaskModel;
import com.torlaren.picture.util.BitmapUtils;
import com.torlaren.picture.util.FileUtil;
import com.torlaren.utils.permission.PermissionReqListener;
import com.torlaren.utils.permission.PermissionUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransparentActivity extends AppCompatActivity{

    /**
     * Intent extra key for the Serializable TaskModel that onCreate reads and that show, doImg and
     * resize depend on.
     */
    public static final String TASK_MODEL = "task_model";

    /**
     * Request codes that onActivityResult uses to tell an album pick from a camera capture.
     */
    public static final int REQUEST_ALBUM_OK = 100;
    public static final int REQUEST_CAMERA = 101;

    /**
     * A single thread, so resize jobs run one at a time and off the main thread.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    private FrameLayout mContent;
    private PictureSelectWindow pictureSelectWindow;

    /**
     * Camera output file, created in openCamera. onActivityResult reads the photo from it and
     * resize deletes it.
     */
    private File mTmpFile;
    private TaskModel taskModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        mContent = (FrameLayout) findViewById(R.id.lly_content);
        // show() is put off until the first global layout pass. The listener removes itself first,
        // so the window is shown only once.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                show();
            }
        });

        // This runs before any layout callback fires, so show() and doImg always find taskModel
        // already set from the intent.
        taskModel = (TaskModel) getIntent().getSerializableExtra(TASK_MODEL);
    }

    private void show() {
        pictureSelectWindow = new PictureSelectWindow(this);
        pictureSelectWindow.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(TransparentActivity.this);
            }
        });
        pictureSelectWindow.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only when CAMERA is granted. Any denial closes the screen
                // without calling the select listener.
                PermissionUtils.requestPermission(TransparentActivity.this, new String[]{Manifest.permission.CAMERA},
                        new PermissionReqListener() {
                            @Override
                            public void onAllGranted() {
                                openCamera(TransparentActivity.this);
                            }

                            @Override
                            public void onNotAllGranted(boolean[] grantedResults) {
                                finish();
                            }
                        });
            }
        });
        pictureSelectWindow.show(taskModel.source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ALBUM_OK: {
                // A null data Intent from the album returns early and leaves this screen open.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    doImg(uri);
                }
                break;
            }

            case REQUEST_CAMERA: {
                // A camera result is recognised only by the temp file existing. Its file Uri then
                // goes through the same doImg path as an album pick.
                if (mTmpFile != null && mTmpFile.exists()) {
                    Uri uri = Uri.fromFile(mTmpFile);
                    if (uri != null) {
                        doImg(uri);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The select window is dismissed on destroy and the field cleared, so the window does not
        // outlive the activity.
        if(pictureSelectWindow != null){
            pictureSelectWindow.dismiss();
            pictureSelectWindow = null;
        }
    }

    /**
     * 打开相机照相
     */
    private void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing is started and mTmpFile is left
        // unchanged.
        if (intent.resolveActivity(activity.getPackageManager()) != null) { // make sure the camera is exist
            // Create the File where the photo should go
            mTmpFile = FileUtil.getPhotoOutputFile(this);
            Uri imageUri;
            // From Android N, file Uris cannot be passed to other apps, so the camera is given a
            // FileProvider content Uri for the same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "com.didichuxing.supervise.provider", mTmpFile);
            } else {
                imageUri = Uri.fromFile(mTmpFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * 从系统相册选择照片
     */
    private void openAlbum(Activity activity) {
        Intent intent;
        // From KitKat the system document picker is used; on older versions ACTION_PICK on the
        // external image store is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM_OK);
    }

    private void doImg(final Uri uri) {
        // With no TaskModel the image is dropped and nothing is reported.
        if (taskModel != null) {
            if (taskModel.crop) {
                crop(uri);
            } else {
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // finish runs first, so the screen closes while the decode, compression
                        // and listener call go on in the worker thread.
                        finish();
                        File file = resize(uri);
                        // qualityCompression returns its file even when the write fails, so
                        // existence decides between onSuccess and onFail.
                        if (file.exists()) {
                            ImageHelper.getInstance().getOnSelectListener().onSuccess(Uri.fromFile(file));
                        } else {
                            ImageHelper.getInstance().getOnSelectListener().onFail();
                        }
                    }
                });
            }
        }
    }

    private void crop(Uri source) {
        // The intent built by UCrop is pointed at CropActivity with setClass, which then reads the
        // input Uri, output Uri, 3:4 ratio and 600 by 800 limit from UCrop's own extras.
        startActivity(UCrop.of(source, Uri.fromFile(FileUtil.getPhotoOutputFile(this)))
                .withAspectRatio(3, 4)
                .withMaxResultSize(600, 800)
                .getIntent(this).setClass(this, CropActivity.class));
        finish();
    }

    private File resize(Uri uri) {
        // The width and height from taskModel act as maximums. If either is non-positive,
        // resizeBitmap keeps the source size.
        Bitmap bitmap = BitmapUtils.resizeBitmap(this, uri, taskModel.width, taskModel.height);
        // The camera temp file is deleted once the bitmap has been decoded, because the compressed
        // copy goes to a new file.
        FileUtil.deleteFile(mTmpFile);

        // The byte limit is (maxKB - 5) * 1000, so maxKB 100 gives 95000 bytes. A maxKB of 20 or
        // less falls back to 500 * 1024 = 512000 bytes.
        if (taskModel.maxKB > 20) {
            return BitmapUtils.qualityCompression(this, bitmap, taskModel.quality, (taskModel.maxKB - 5) * 1000);
        } else {
            return BitmapUtils.qualityCompression(this, bitmap, taskModel.quality, 500 * 1024);
        }
    }

}
