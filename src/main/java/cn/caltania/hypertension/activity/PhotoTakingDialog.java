/*
 * Lets the user take a head image with the camera or pick one from the gallery, and returns it to
 * the caller as a small Bitmap. A button click either asks for camera permission, starts the
 * capture app or the picker, or closes the page. The other app's answer comes back through
 * onActivityResult, which decodes the image, crops or scales it according to needCrop and finishes
 * with RESULT_OK. A cancelled or failed pick sets no result and leaves this page open for another
 * try.
 */
package cn.caltania.hypertension.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KLog;

import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选择。
 * 启动时可带extra "needCrop"（true时返回居中裁剪的正方形小图），结果Intent的extra "data"为Bitmap。
 * 取消时不返回数据。
 */
public class PhotoTakingDialog extends CommonActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult and onRequestPermissionsResult which flow is answering;
     * onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;

    // 裁剪后的正方形边长，不裁剪时的最长边（图片经Intent返回，不能太大）
    private static final int CROP_SIZE = 300;
    private static final int MAX_SIZE = 480;

    /**
     * Read once in onCreate. It chooses both the decode target in decodeUri and whether
     * onActivityResult crops or scales.
     */
    private boolean needCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_photo_taking);
        needCrop = getIntent().getBooleanExtra("needCrop", false);

        findViewById(R.id.btn_photo_camera).setOnClickListener(this);
        findViewById(R.id.btn_photo_gallery).setOnClickListener(this);
        findViewById(R.id.btn_photo_cancel).setOnClickListener(this);
        // The root view falls into the last branch of onClick, so a tap outside the buttons closes
        // the page just like Cancel.
        findViewById(R.id.ll_photo_taking_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_photo_camera) {// 拍照
            // Before Android 6.0 the camera permission is granted at install time, so the runtime
            // check only runs from that level up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                openCamera();
            }
        } else if (id == R.id.btn_photo_gallery) {// 从相册选择
            openGallery();
        } else {// 取消或点击空白处
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openCamera() {
        // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra, which is all a
        // head image needs.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles the intent; starting it
        // anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "无法找到相机应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // ACTION_PICK on the media store is tried first and ACTION_GET_CONTENT is the fallback.
        // The toast appears only when neither one resolves.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            Toast.makeText(this, "无法找到相册应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel in the other app ends here without finish, so the user can choose again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // This is the camera's thumbnail. It stays null when the capture app puts nothing
                // under "data", which leads to the failure toast below.
                bitmap = (Bitmap) extras.getParcelable("data");
            }
        } else if (requestCode == REQUEST_GALLERY) {
            bitmap = decodeUri(data.getData());
        } else {
            return;
        }
        if (bitmap == null) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        // Both helpers keep the Bitmap small enough to travel in an Intent extra. Example: a
        // 640x480 thumbnail becomes 480x360 without crop, or a centred 480x480 square scaled to
        // 300x300 with crop.
        result.putExtra("data", needCrop ? cropSquare(bitmap) : scaleDown(bitmap));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decodes the picked image, sampled down so that its shorter side stays near the size we
     * return.
     */
    private Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so it is closed and a fresh stream is opened
            // for the real decode.
            in.close();

            int sampleSize = 1;
            int target = needCrop ? CROP_SIZE : MAX_SIZE;
            // Doubles the power-of-two sample size while the shorter side, halved once more, would
            // still reach target. Example: a 4000x3000 photo with target 480 tests 1500, 750, then
            // 375, so sampleSize is 4 and the decode is about 1000x750; with target 300 it stops
            // at 8, about 500x375. If the bounds pass failed, both sizes are -1 and sampleSize
            // stays 1.
            while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= target) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            // Returns null when the data can't be decoded as an image; onActivityResult then shows
            // the failure toast.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // A null stream, an unreadable Uri and a failed decode all end here, and the caller
            // only sees null.
            KLog.e("读取图片失败:" + e.getMessage());
            return null;
        } finally {
            // Closes whichever stream was opened last, including the first one when an exception
            // came before its own close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 居中裁剪为正方形并缩放到CROP_SIZE以内
     */
    private Bitmap cropSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        // The offsets centre the square. Example: a 500x375 image gives size 375 and a crop
        // starting at x 62, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
        // Squares of CROP_SIZE or smaller are returned at their own size and never scaled up.
        if (size > CROP_SIZE) {
            square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        }
        return square;
    }

    /**
     * 按比例缩小到最长边不超过MAX_SIZE
     */
    private Bitmap scaleDown(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= MAX_SIZE) {
            return bitmap;
        }
        // Example: 1000x750 gives scale 0.48 and a 480x360 result.
        float scale = MAX_SIZE / (float) max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * 返回键只关闭本页面，不返回数据
     */
    @Override
    public void onBackPressed() {
        // Finishing without setResult hands RESULT_CANCELED to the caller.
        finish();
    }
}
