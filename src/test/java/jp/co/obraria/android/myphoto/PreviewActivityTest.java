/*
 * Checks the camera screen with StubCamera in place of the platform camera. openCamera opens
 * PreviewActivity from the main menu, finds its CameraPreview, and fires surfaceCreated itself,
 * because the fake holder never creates a surface. It then hands the stub an 800x600 JPEG, which
 * becomes the picture a capture takes. Saving or discarding must finish the preview and restart it
 * through CameraRestartActivity.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

@Config(shadows = StubCamera.class)
public class PreviewActivityTest extends AppTestBase {

	private PreviewActivity preview;
	private CameraPreview surface;

	private void openCamera() throws Exception {
		launch();
		tap(main, R.id.img_start_camera);
		preview = next(main);
		// The CameraPreview is the first child of the activity's content frame.
		surface = (CameraPreview) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Calling every registered callback opens the camera and starts the preview, as a real
			// surface would.
			callback.surfaceCreated(holder);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		StubCamera.setPicture(jpeg.toByteArray());
	}

	private void capture() {
		// Only the key-down event is sent; it takes the picture.
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		idle(100);
	}

	/** Checks that the preview restarts: CameraRestartActivity, then a new PreviewActivity. */
	private void assertRestarted() throws Exception {
		assertTrue(preview.isFinishing());
		Activity restart = next(preview);
		assertTrue(restart instanceof CameraRestartActivity);
		assertTrue(restart.isFinishing());
		assertTrue(next(restart) instanceof PreviewActivity);
	}

	private File[] photos() {
		return main.getFilesDir().listFiles((dir, name) -> name.matches("\\d+\\.jpg"));
	}

	@Test
	public void capturedPictureIsSavedShrunkAndPreviewRestarts() throws Exception {
		openCamera();
		capture();
		pickMenu(preview, surface, R.id.menuitem_save);
		// The save runs off the main thread, so the test polls until the preview finishes.
		waitUntil(() -> preview.isFinishing());
		File[] saved = photos();
		assertEquals(1, saved.length);
		Bitmap photo = decode(saved[0]);
		// 800x600 shrinks to 577x433, keeping the 4:3 ratio within a pixel.
		assertEquals(577, photo.getWidth());
		assertEquals(433, photo.getHeight());
		assertRestarted();
	}

	@Test
	public void discardStoresNothingAndMenuWaitsForCapture() throws Exception {
		openCamera();
		Menu menu = openMenu(preview, surface);
		// Before a capture there is nothing to save or discard, so both items are disabled.
		assertFalse(menu.findItem(R.id.menuitem_save).isEnabled());
		assertFalse(menu.findItem(R.id.menuitem_delete).isEnabled());
		capture();
		pickMenu(preview, surface, R.id.menuitem_delete);
		// Discarding writes no all-digit photo file.
		assertEquals(0, photos().length);
		assertRestarted();
	}
}
