/*
 * Owns the camera for as long as the view's surface exists: surfaceCreated opens it, attaches the
 * preview to the holder and starts the preview, and surfaceDestroyed stops and releases it.
 * takePicture asks for a JPEG whose bytes arrive later in picture through a callback. run decodes
 * and saves those bytes, then posts afterSave through handler. So takePicture works only while the
 * surface exists, and run needs a delivered picture.
 */
package jp.co.obraria.android.myphoto;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview surface. The camera is opened and previews while the surface exists. A taken
 * JPEG picture is kept until run() saves it as a new photo or discardPicture() drops it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private Camera camera;
	/**
	 * Brings afterSave back to this handler's thread, because run is meant to execute on another
	 * one.
	 */
	private Handler handler;
	/** Posted to handler once the picture is saved. */
	private Runnable afterSave;
	/**
	 * JPEG bytes of the last taken picture; null before the first one arrives and after
	 * discardPicture, and replaced by each new picture.
	 */
	private byte[] picture;

	public CameraPreview(Context context, Handler handler, Runnable afterSave) {
		super(context);
		this.handler = handler;
		this.afterSave = afterSave;
		// Registering this view as its own callback is what ties opening and releasing the camera
		// to the surface lifecycle.
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(Util.LOG_TAG, "CameraPreview setPreviewDisplay failure.", e);
		}
		// A failure to attach the display is only logged, and the preview is still started.
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		// Cleared so the field shows whether the camera is held; the next surfaceCreated opens it
		// again.
		camera = null;
	}

	/**
	 * Takes a JPEG picture, rotated to the device orientation snapped to a quarter turn.
	 */
	public void takePicture(int orientation) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setRotation(Util.roundOrientation(orientation));
		// The new rotation reaches the camera only once setParameters applies the changed copy.
		camera.setParameters(parameters);
		// Only the JPEG callback is given, and it runs later, so picture still holds the old value
		// when this method returns.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				picture = data;
			}
		});
	}

	public void discardPicture() {
		picture = null;
	}

	/**
	 * Saves the kept picture as a new photo, off the UI thread, then posts afterSave.
	 */
	public void run() {
		try {
			Util.savePhoto(getContext(), BitmapFactory.decodeByteArray(picture, 0, picture.length));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Posted even after an IOException, so the caller goes on whether or not the save
		// succeeded.
		handler.post(afterSave);
	}
}
