/*
 * Wraps the android.hardware.Camera API in a single shared object: init creates it once, and get
 * returns it, or null before init. useFrontCamera and useRearCamera only set which way the camera
 * faces; that choice is read when openDriver runs, so call them before opening. openDriver
 * releases any open camera, opens the first one facing the chosen way, attaches the preview
 * surface, and can turn the preview to portrait or light the torch. startPreview, stopPreview and
 * takePicture share the previewing flag, so each start or stop reaches the camera at most once.
 */
package com.zalralor.browserscanner;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the front or rear camera, shows its preview on a surface and takes pictures. One instance,
 * made by init().
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * Null until init runs; get hands out this one object to every caller.
	 */
	private static CameraManager instance;

	private Camera camera;
	/**
	 * Read only by openDriver, so changing it while a camera is open takes effect at the next
	 * openDriver.
	 */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * True between startPreview and a stop or a capture; it keeps the camera from being started or
	 * stopped twice.
	 */
	private boolean previewing;

	private CameraManager() {
	}

	public static void init(Application application) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	/**
	 * Opens the chosen camera (closing one that is open) and shows its preview on the surface.
	 *
	 * @param portrait turns the preview to portrait
	 * @param torch lights the flash while previewing
	 */
	public void openDriver(SurfaceHolder holder, boolean portrait, boolean torch) throws IOException {
		// Releasing the previous camera first lets openDriver be called again, for example after
		// switching sides, without leaving two cameras held.
		closeDriver();
		camera = Camera.open(cameraId(facing));
		// A missing camera is reported as an IOException, the same kind of failure that
		// setPreviewDisplay throws.
		if (camera == null) {
			throw new IOException("No camera");
		}
		camera.setPreviewDisplay(holder);
		if (portrait) {
			camera.setDisplayOrientation(90);
		}
		// The torch is set only on a rear-facing camera, and only when the device has one.
		if (torch && hasRearCamera() && facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping before the release also clears previewing, so startPreview works on the
			// next camera that is opened.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/** Picks the supported preview size closest to the given one. */
	public void setOptimalPreviewSize(int width, int height) {
		// Does nothing without an open camera, so it must follow openDriver.
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		// Distance is the sum of the width and height gaps, and only a strictly smaller distance
		// wins, so ties keep the earlier size. For 800x480, the size 640x480 scores 160 and
		// 1280x720 scores 720, so 640x480 is chosen.
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (distance(size, width, height) < distance(best, width, height)) {
				best = size;
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
	}

	private static int distance(Camera.Size size, int width, int height) {
		return Math.abs(size.width - width) + Math.abs(size.height - height);
	}

	public Camera.Size getPictureSize() {
		// Needs an open camera, because it reads that camera's parameters directly.
		return camera.getParameters().getPictureSize();
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null && previewing) {
			// The flag is cleared before the capture because the camera stops its preview to take
			// a picture; startPreview must be called afterwards to resume it.
			previewing = false;
			camera.takePicture(shutter, raw, jpeg);
		}
	}

	public boolean hasFrontCamera() {
		return cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
	}

	public boolean hasRearCamera() {
		return cameraId(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
	}

	public void useFrontCamera() {
		facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public void useRearCamera() {
		facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public boolean usingFrontCamera() {
		return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	private static int cameraId(int wanted) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the index of the first camera facing the wanted way, or -1 when there is none;
		// hasFrontCamera and hasRearCamera test for a result of 0 or more.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return i;
			}
		}
		return -1;
	}
}
