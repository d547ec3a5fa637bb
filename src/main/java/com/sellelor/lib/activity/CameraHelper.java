/*
 * Opens an Android camera by facing, shows its preview in a small SurfaceView added to the
 * activity's main view, and saves photos plus two JPEG thumbnails for upload. switchToCamera
 * releases any previous camera and opens the new one through openCamera. It then picks a picture
 * size, records the ratio that positionCamera later uses to size the view, and restores the torch
 * if it was on. setCameraOpacity and positionCamera create the camera and view lazily through
 * initCameraView. The fields currentCamera, currentCameraType and lastLedOn are shared by all
 * these calls, and disableCameras clears the camera state so the next use opens one again.
 */
package com.sellelor.lib.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraHelper {
  /**
   * Created once by initCameraViewNow and reused; it is reset to null and rebuilt only when
   * attaching the preview to its surface throws.
   */
  private SurfaceView cameraView;
  private final WhamActivity whamActivity;
  private Camera currentCamera;
  private String currentCameraType;
  private ExifHelper exifHelper = new ExifHelper();
  /**
   * Last torch state requested through enableLED(boolean); switchToCamera reapplies it to each
   * newly opened camera.
   */
  private boolean lastLedOn = false;
  /**
   * Holds the chosen picture height divided by its width, the inverse of width/height: a 1024x768
   * choice gives 768/1024 = 0.75. It stays 1 until a size is chosen.
   */
  private double cameraWidthToHeightRatio = 1;
  /**
   * Makes setFlashMode log its first failure only, for the life of this helper.
   */
  private boolean printedFlashException = false;
  private Handler handler;
  /**
   * Counts view rebuilds after preview-attach failures. The count is never reset, so at most 10
   * rebuilds happen over the helper's lifetime.
   */
  private int triedCameraView = 0;

  public CameraHelper(WhamActivity whamActivity, Handler handler) {
    this.whamActivity = whamActivity;
    this.handler = handler;
  }

  /**
   * Release runs in finally, so the camera is freed even when stopPreview throws; null is ignored.
   */
  private static void disableCamera(Camera camera) {
    if (camera != null) {
      try {
        camera.stopPreview();
      } finally {
        camera.release();
      }
    }
  }

  /**
   * If no camera or no type is recorded, it asks the activity to switch to "any". If still no
   * camera opened, it only logs a warning. Otherwise it makes sure the view exists and attaches
   * the preview to its holder; an IOException here is only logged.
   */
  private void initCameraView() {
    if (currentCamera == null || currentCameraType == null) {
      whamActivity.switchToCamera("any");
    }
    if (currentCamera == null) {
      Log.w("WhamActivity", "currentCamera=null");
    } else {
      initCameraViewNow();
      try {
        Log.i("WhamActivity", "Setting up camera view and starting preview");
        currentCamera.setPreviewDisplay(cameraView.getHolder());
        currentCamera.startPreview();
      } catch (IOException e) {
        Log.e("WhamActivity", "Error loading camera preview", e);
      }
    }
  }

  /**
   * Builds the view once, hidden and 10x10, and adds it to the main view. Its surface callback
   * reattaches the current camera's preview each time the surface is created or changed.
   */
  private void initCameraViewNow() {
    if (cameraView == null) {
      cameraView = new SurfaceView(whamActivity);
      cameraView.setVisibility(View.GONE);
      whamActivity.getMainView().addView(cameraView);

      cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
          @Override
          public void surfaceCreated(SurfaceHolder holder) {
            Log.i("WhamActivity", "surfaceCreated: " + holder);
            updatePreview(holder);
          }

          // On IOException it removes and drops this view and builds a fresh one, whose own
          // callback retries when its surface appears. Without a camera it does nothing.
          private void updatePreview(SurfaceHolder holder) {
            if (currentCamera != null) {
              try {
                currentCamera.setPreviewDisplay(holder);
                currentCamera.startPreview();
              } catch (IOException e) {
                Log.e("WhamActivity", "Error loading camera preview", e);
                if (cameraView != null) {
                  try {
                    whamActivity.getMainView().removeView(cameraView);
                  } catch (Exception e2) {
                    Log.e("WhamActivity", "Error removing camera preview", e);
                  }
                }
                cameraView = null;
                // Post-increment compares the old count, so rebuilds happen for counts 0 through
                // 9.
                if (triedCameraView++ < 10) {
                  initCameraViewNow();
                }
              }
            }
          }

          @Override
          public void surfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            Log.i("WhamActivity", "surfaceChanged: " + holder);
            updatePreview(holder);
          }

          @Override
          public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("WhamActivity", "surfaceDestroyed: " + holder);
          }
      });
      // Initial size only; positionCamera later sizes and places the view through the activity.
      cameraView.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
    }
  }

  /**
   * "any" becomes "front" only when no camera is open or no type is recorded. Asking for the type
   * that is already open does nothing.
   */
  public void switchToCamera(String cameraType) {
    if (cameraType.equals("any") && (currentCamera == null || currentCameraType == null)) {
      cameraType = "front";
    }
    if (currentCamera != null && cameraType.equals(currentCameraType)) {
      Log.i("WhamActivity", "Already on camera " + currentCameraType + " - skipping switchToCamera");
    } else {
      if (currentCamera != null) {
        currentCamera.release();
      }
      // On failure both fields end up null, so the next initCameraView asks for a camera again.
      currentCamera = openCamera(cameraType);
      if (currentCamera != null) {
        currentCameraType = cameraType;
        initCameraViewNow();
        if (cameraView != null) {
          updateCameraViewWithCurrentCamera();
        } else {
          Log.e("WhamActivity", "No camera view!");
        }
        if (lastLedOn) {
          enableLED();
        }
      } else {
        currentCameraType = null;
      }
    }
  }

  /**
   * A size is taken only if one side exceeds the largest side seen so far. After the first pick,
   * any size with a side over 1080 is skipped. For [640x480, 1024x768, 1280x720, 1920x1080] the
   * loop picks 640x480, then 1024x768; 1280x720 and 1920x1080 are skipped, leaving 1024x768 and a
   * ratio of 0.75. startPreview still runs when setPreviewDisplay fails.
   */
  private void updateCameraViewWithCurrentCamera() {
    Camera.Parameters params = null;
    try {
      params = currentCamera.getParameters();
      List<Camera.Size> sizes = params.getSupportedPictureSizes();
      Log.i("WhamActivity", "- size: " + sizes);
      Log.i("WhamActivity", "- preview size: " + params.getSupportedPreviewSizes());
      Camera.Size sizeChoice = null;
      int largestDimension = 0;
      for (Camera.Size size : sizes) {
        Log.i("WhamActivity", "- size: " + size.width + "x" + size.height);
        if ((size.width <= largestDimension && size.height <= largestDimension) ||
            (largestDimension != 0 && (size.width > 1080 || size.height > 1080))) {
          continue;
        }
        sizeChoice = size;
        largestDimension = Math.max(size.width, size.height);
      }
      if (sizeChoice != null) {
        Log.i("WhamActivity", "Best size: " + sizeChoice.width + "x" + sizeChoice.height);
        params.setPictureSize(sizeChoice.width, sizeChoice.height);
        currentCamera.setParameters(params);
        double wh = (double)sizeChoice.width / (double)sizeChoice.height;
        cameraWidthToHeightRatio = 1 / wh;
      }
      Log.i("WhamActivity", "Setting camera preview to new camera");
      currentCamera.setPreviewDisplay(cameraView.getHolder());
    } catch (IOException e) {
      Log.e("WhamActivity", "Error loading camera preview", e);
    }
    currentCamera.startPreview();
    Log.i("WhamActivity", "called startPreview()");
  }

  /**
   * On Gingerbread and later the camera is chosen by facing; on older versions only "back" opens
   * the default camera. After opening, it starts an autofocus with an empty callback and, on API
   * 17+, mutes the shutter. Exceptions from these steps are ignored and the camera is still
   * returned.
   */
  private Camera openCamera(String cameraType) {
    Camera result = null;
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
      // Choosing a camera by facing needs the Gingerbread camera API
      result = openCameraGingerbread(cameraType);
    } else if (cameraType.equals("back")) {
      result = Camera.open();
    }
    if (result == null) {
      result = null;
    } else {
      try {
        result.autoFocus(new Camera.AutoFocusCallback() {
          @Override
          public void onAutoFocus(boolean success, Camera camera) {
          }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // Disable shutter sound
          disableShutterSound(result);
        }
      } catch (Exception e) {
        // ignore
      }
    }
    return result;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void disableShutterSound(Camera result) {
    result.enableShutterSound(false);
  }

  /**
   * Scans camera indices and opens the first whose facing matches "back" or "front"; any other
   * type returns null. A failing index is logged and the scan continues. Front display rotation is
   * (360 - orientation) % 360, so 270 gives 90; back display rotation equals the orientation. JPEG
   * rotation is the sensor orientation in both cases.
   */
  @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
  private Camera openCameraGingerbread(String cameraType) {
    Log.i("WhamActivity", "Attempting to open camera: " + cameraType);
    for (int i = 0, l = Camera.getNumberOfCameras(); i < l; i++) {
      try {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        Log.i("WhamActivity", "- trying camera " + i + " - facing=" + info.facing);
        if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType.equals("back")) ||
            (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType.equals("front"))) {
          Log.i("WhamActivity", "- USING camera " + i + " - facing=" + info.facing);
          Camera camera = Camera.open(i);
          int degrees = 0;
          int rotation = 0;
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360; // compensate the mirror
            rotation = (info.orientation + 360) % 360;
          } else { // back-facing
            degrees = (info.orientation - degrees + 360) % 360;
            rotation = info.orientation % 360;
          }
          camera.setDisplayOrientation(degrees);
          Camera.Parameters parameters = camera.getParameters();
          parameters.setRotation(rotation);
          camera.setParameters(parameters);
          return camera;
        }
      } catch (Throwable t) {
        Log.e("WhamActivity", "Error getting camera " + i, t);
      }
    }
    return null;
  }

  /**
   * Does nothing without a camera. The callback saves the JPEG, logs save errors, and then
   * restarts the preview on currentCamera, since takePicture leaves it stopped.
   */
  public void takePhoto(final String name) {
    if (currentCamera != null) {
      currentCamera.takePicture(null, null, new Camera.PictureCallback() {
          @Override
          public void onPictureTaken(byte[] data, Camera camera) {
            try {
              savePicture(name, data);
            } catch (Exception e) {
              Log.e("WhamActivity", "Could not save JPEG " + name, e);
            }
            currentCamera.startPreview();
          }
      });
    }
  }

  /**
   * Writes the raw bytes to uploads/<name>.jpg under the engine's score folder. It then decodes
   * them once and writes 320 and 640 thumbnails, each of which fails on its own. Last, it asks the
   * engine to check for files to upload.
   */
  private void savePicture(String name, byte[] data) throws IOException {
    File dir = new File(whamActivity.getFftEngine().getScoreFolder(), "uploads");
    dir.mkdirs();
    File filename = new File(dir, name + ".jpg");
    Log.i("WhamActivity", "Writing image file " + filename + " - " + data.length + " bytes");
    FileOutputStream fos = new FileOutputStream(filename);
    fos.write(data);
    fos.close();

    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    try {
      makeThumbnail(name, filename, dir, bitmap, 320);
    } catch (IOException e) {
      Log.e("WhamActivity", "Error making thumbnail", e);
    }
    try {
      makeThumbnail(name, filename, dir, bitmap, 640);
    } catch (IOException e) {
      Log.e("WhamActivity", "Error making thumbnail", e);
    }
    whamActivity.getFftEngine().checkForFilesToUpload();
  }

  /**
   * Scale is the larger of ww/width and ww/height, so the shorter side becomes ww and the aspect
   * ratio is kept. With 1024x768 and ww 320, the scale is 320/768 and the result is about 426x320.
   * Bitmap.compress writes no EXIF, so the full file's EXIF is copied in afterwards; the copy's
   * result is ignored.
   */
  private void makeThumbnail(String name, File filename, File dir, Bitmap bitmap, int ww) throws IOException {
    double scale = Math.max((double) ww / (double) bitmap.getWidth(), (double) ww / (double) bitmap.getHeight());
    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
    File thumbnailFile = new File(dir, name + "-" + ww + ".jpg");
    FileOutputStream thumbnailFos = new FileOutputStream(thumbnailFile);
    thumbnail.compress(Bitmap.CompressFormat.JPEG, 30, thumbnailFos);
    thumbnailFos.close();
    exifHelper.copyExifData(filename, thumbnailFile, new ArrayList<>());
  }

  private void enableLED() {
    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  }

  private void disableLED() {
    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
  }

  /**
   * Logs when no camera is open. Any Throwable from reading or setting parameters is caught and
   * logged once per helper.
   */
  private void setFlashMode(String flashMode) {
    if (currentCamera == null) {
      Log.e("WhamActivity", "Can't change flash mode - camera is null");
    } else {
      Log.i("WhamActivity", "Flash: " + flashMode.toUpperCase());
      try {
        Camera.Parameters p = currentCamera.getParameters();
        p.setFlashMode(flashMode);
        currentCamera.setParameters(p);
      } catch (Throwable t) {
        if (!printedFlashException) {
          printedFlashException = true;
          Log.e("WhamActivity", "Error enabling flash", t);
        }
      }
    }
  }

  /**
   * Any opacity above .01 is forced to 1.0 and the camera view is shown, being created on first
   * use. Otherwise the view is hidden and the small value passes through as its alpha.
   */
  public void setCameraOpacity(double actualOpacity) {
    if (actualOpacity > .01) {
      actualOpacity = 1.0;
    }
    if (actualOpacity > .01) {
      initCameraView();
      if (cameraView != null) {
        cameraView.setVisibility(View.VISIBLE);
      }
    } else {
      if (cameraView != null) {
        cameraView.setVisibility(View.GONE);
      }

      // HACK - flash pops on and off based on camera type
      List<String> flashModes = currentCamera != null ? currentCamera.getParameters().getSupportedFlashModes() : null;
      // With no camera, or when the modes list is null or lacks torch, it switches to the back
      // camera so the LED can work while the preview is hidden.
      if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
        Log.i("WhamActivity", "Switching to back camera to re-enable flash");
        switchToCamera("back");
      }
    }
    whamActivity.trySetAlpha(cameraView, (float) actualOpacity);
  }

  /**
   * The work runs on the handler's thread. The box height is w divided by the ratio: w 400 with
   * ratio 0.75 gives about 533.3 before fitting into w x h.
   */
  public void positionCamera(final int x, final int y, final int w, final int h) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        initCameraView();
        Log.i("WhamActivity", "Resizing camera based on ratio: " + cameraWidthToHeightRatio);
        positionInBoxAspectFit(cameraView, x, y, w, w / cameraWidthToHeightRatio, w, h);
      }
    });
  }

  /**
   * The smaller factor makes the whole content fit, and the content is centred in the box. With
   * 400x533.3 in a 400x300 box the factor is 0.5625, giving 225x300 at offset 87,0 from x,y.
   */
  private void positionInBoxAspectFit(View view, int x, int y, double iw, double ih, int nww, int nwh) {
    double factor = Math.min(nww / iw, nwh / ih);
    Log.i("WhamActivity", "Position inputs: " + x + "," + y + " - " + nww + "x" + nwh + " - factor=" + factor);
    iw *= factor;
    ih *= factor;
    int nx = (int)((nww - iw) / 2);
    int ny = (int)((nwh - ih) / 2);
    Log.i("WhamActivity", "Actually positioning at offset " + nx + "," + ny + " - " + iw + "x" + ih);
    whamActivity.positionView(view, x + nx, y + ny, (int) iw, (int) ih);
  }

  /**
   * Acts only on a change. lastLedOn is updated even without a camera, so the state is applied on
   * the next switch.
   */
  public void enableLED(boolean on) {
    if (lastLedOn != on) {
      lastLedOn = on;
      if (on) {
        enableLED();
      } else {
        disableLED();
      }
    }
  }

  /**
   * The view is kept; clearing both fields makes the next initCameraView open a camera again.
   */
  public void disableCameras() {
    disableCamera(currentCamera);
    currentCamera = null;
    currentCameraType = null;
  }
}
