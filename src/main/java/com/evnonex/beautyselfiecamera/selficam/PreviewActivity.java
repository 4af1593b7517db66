package com.evnonex.beautyselfiecamera.selficam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyeditor.SaveActivity;
import com.evnonex.beautyselfiecamera.utils.ImageSaver;
import com.kbeanie.multipicker.api.entities.PickedImage;
import com.kbeanie.multipicker.api.listeners.ImageProcessingListener;
import com.kbeanie.multipicker.imageprocessing.ImageProcessingTask;
import com.qcamera.photolab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Shows one image before editing. With "file_cap" it is the capture from SelfiCamera, turned
 * upright, framed and filtered as the camera showed it; without extras the user picks one from
 * the gallery. Either way the shown image is saved, and Edit and Save open that saved file.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PICK_IMAGE = 1;

    ImageView imageView;
    ImageSaver imageSaver;
    GPUImage gpuImage;
    /**
     * Path of the shown image as saved by ImageSaver; null until an image is shown.
     */
    String savedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        imageView = (ImageView) findViewById(R.id.ivPreview);
        findViewById(R.id.btnPreviewEdit).setOnClickListener(this);
        findViewById(R.id.btnPreviewSave).setOnClickListener(this);
        findViewById(R.id.btnPreviewBack).setOnClickListener(this);
        imageSaver = new ImageSaver(this);

        Intent intent = getIntent();
        String capturePath = intent.getStringExtra("file_cap");
        if (capturePath == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(capturePath);
        if (bitmap == null) {
            showUnsupported();
            return;
        }
        bitmap = turnUpright(bitmap, intent.getIntExtra("rotation", -1), intent.getIntExtra("cameraId", 0));
        // Flag 1 is the framing with strips, which leave a square in the middle of the screen.
        if (intent.getIntExtra("flag", 0) == 1) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        // The capture is saved unfiltered, so the filter chosen on the camera is applied here.
        final Bitmap framed = bitmap;
        FilterLoader.loadFilter(intent.getIntExtra("filterPos", 0), this, new FilterLoader.FilterCallback() {
            @Override
            public void onFilterLoaded(GPUImageFilter filter) {
                gpuImage = new GPUImage(PreviewActivity.this);
                gpuImage.setImage(framed);
                gpuImage.setFilter(filter);
                showImage(gpuImage.getBitmapWithFilterApplied());
            }
        });
    }

    /**
     * The JPEG comes in the sensor's orientation. rotation is the device angle from the
     * orientation listener (-1 when flat, taken as upright). The front camera image is mirrored
     * so it matches the preview.
     */
    private Bitmap turnUpright(Bitmap bitmap, int rotation, int cameraId) {
        int deviceDegrees = rotation == -1 ? 0 : (rotation + 45) / 90 * 90 % 360;
        CameraHelper.CameraInfo info = new CameraHelper.CameraInfo();
        new CameraHelper(this).getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Matrix matrix = new Matrix();
        matrix.postRotate(front ? (info.orientation - deviceDegrees + 360) % 360 : (info.orientation + deviceDegrees) % 360);
        if (front) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A cancelled pick goes back to the camera. The picked image is copied to a file of our own,
     * since the processing may rewrite it, then scaled to fit the screen on a worker thread and
     * shown upright.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        File pickedFile = new File(getCacheDir(), "picked.jpg");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(pickedFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            showUnsupported();
            return;
        }

        PickedImage pickedImage = new PickedImage();
        pickedImage.originalPath = pickedFile.getAbsolutePath();
        pickedImage.fileName = pickedFile.getName();
        List<PickedImage> images = new ArrayList<>();
        images.add(pickedImage);
        ImageProcessingTask task = new ImageProcessingTask(this, images, 100);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        task.setMaxSize(metrics.widthPixels, metrics.heightPixels);
        task.readMetadata = true;
        task.listener = new ImageProcessingListener() {
            @Override
            public void onImageProcessed(List<PickedImage> processed) {
                PickedImage image = processed.get(0);
                Bitmap bitmap = image.processed ? BitmapFactory.decodeFile(image.originalPath) : null;
                if (bitmap == null) {
                    showUnsupported();
                    return;
                }
                // The copy is stored as taken; its EXIF orientation turns it upright.
                Matrix matrix = new Matrix();
                matrix.postRotate(image.orientation);
                showImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            }
        };
        new Thread(task).start();
    }

    final void showImage(Bitmap bitmap) {
        savedPath = imageSaver.saveImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    private void showUnsupported() {
        Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPreviewEdit:
                Intent editIntent = new Intent(this, FaceTuneEditor.class);
                editIntent.putExtra("imagePath", savedPath);
                startActivity(editIntent);
                break;
            case R.id.btnPreviewSave:
                Intent saveIntent = new Intent(this, SaveActivity.class);
                saveIntent.putExtra("path", savedPath);
                startActivity(saveIntent);
                break;
            case R.id.btnPreviewBack:
                onBackPressed();
                break;
        }
    }
}
