/*
 * Stand-in for the camera device (tests only): a Robolectric shadow of android.hardware.Camera.
 * Robolectric's own shadow hands the JPEG callback an empty array; this one hands it the bytes
 * that a test set with setPicture, as a camera hands over the JPEG it took.
 */
package jp.co.obraria.android.myphoto;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StubCamera extends ShadowCamera {

	private static byte[] picture = new byte[0];

	@RealObject
	private Camera camera;

	public static void setPicture(byte[] jpeg) {
		picture = jpeg;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		// The raw callback is ignored here, unlike Android's Camera, which calls a non-null raw
		// callback during capture.
		if (jpeg != null) {
			jpeg.onPictureTaken(picture, camera);
		}
	}
}
