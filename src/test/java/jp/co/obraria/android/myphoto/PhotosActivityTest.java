/*
 * Checks the photo grid and the photo detail screen. openPhotos replaces the seeded files with
 * small test bitmaps, and openPhoto opens the detail of one given bitmap. Detail actions are
 * picked from the options menu and open a dialog. runDialog sets its spinners, answers OK, passes
 * the result back and waits for the background job's progress dialog. Edits are checked on the
 * bitmap the detail view shows (shown), and saves on the files written.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class PhotosActivityTest extends AppTestBase {

	private PhotosActivity photos;

	/** Replaces the sample photos with three of the test's own and opens the grid. */
	private void openPhotos(String... names) throws Exception {
		// Launched first so the first-start sample photos already exist and can be deleted.
		launch();
		for (File f : main.getFilesDir().listFiles()) {
			f.delete();
		}
		int shade = 0;
		for (String name : names) {
			Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// The red channel rises by 60 per file: the first name gets 60, the second 120, the
			// third 180.
			photo.eraseColor(Color.rgb(shade += 60, 0, 0));
			writePng(new File(main.getFilesDir(), name), photo);
		}
		// The grid reads the files when it opens, so they are written before this tap.
		tap(main, R.id.img_view_images);
		photos = next(main);
	}

	private String label(Activity activity) {
		return text(activity, R.id.txt_photo_label);
	}

	private GridView grid() {
		return (GridView) photos.findViewById(R.id.grid_photos);
	}

	/** Taps the grid cell at the position, which opens that photo. */
	private PhotoDetailActivity openDetail(int position) throws Exception {
		grid().performItemClick(grid().getChildAt(position), position, position);
		idle(1000);
		return next(photos);
	}

	@Test
	public void gridShowsNewestNameFirstAndSelectedName() throws Exception {
		openPhotos("100.jpg", "300.jpg", "200.jpg");
		GridView grid = grid();
		assertEquals(3, grid.getChildCount());
		// The tag holds the file name: 300, 200, 100, whatever order the files were written in.
		assertEquals("300.jpg", grid.getChildAt(0).getTag());
		assertEquals("200.jpg", grid.getChildAt(1).getTag());
		assertEquals("100.jpg", grid.getChildAt(2).getTag());
		// Before any selection the label names the first cell.
		assertEquals("Photo: 300.jpg", label(photos));
		for (int i = 0; i < 2; i++) {
			photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
			idle(100);
		}
		// The first key leaves touch mode on the first photo, the second moves to the next.
		assertEquals("Photo: 200.jpg", label(photos));
	}

	@Test
	public void emptyFilesShowNoPhotoText() throws Exception {
		openPhotos();
		// With no files the whole content view is a single text view.
		assertEquals("No photo", ((TextView) shadowOf(photos).getContentView()).getText().toString());
	}

	@Test
	public void tapOpensThatPhoto() throws Exception {
		openPhotos("100.jpg", "200.jpg");
		// In the order 200.jpg, 100.jpg, position 1 is 100.jpg, written first with red 60.
		PhotoDetailActivity detail = openDetail(1);
		assertEquals("Photo: 100.jpg", label(detail));
		assertEquals(Color.rgb(60, 0, 0), shown(detail).getPixel(0, 0));
	}

	private Bitmap shown(PhotoDetailActivity detail) {
		ImageView image = (ImageView) detail.findViewById(R.id.img_photo);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Opens the detail of a 40x30 photo with a red pixel at its top left corner. */
	private PhotoDetailActivity openMarkedPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		photo.setPixel(0, 0, Color.RED);
		return openPhoto(photo);
	}

	/** Opens the detail screen of the photo, the only one in the grid. */
	private PhotoDetailActivity openPhoto(Bitmap photo) throws Exception {
		openPhotos();
		// Written after the grid was opened empty, so the grid is closed and reopened to list the
		// new file. The content is PNG although the name ends in .jpg.
		writePng(new File(main.getFilesDir(), "photo.jpg"), photo);
		photos.finish();
		tap(main, R.id.img_view_images);
		photos = next(main);
		return openDetail(0);
	}

	/** Chooses the menu item of the detail screen and returns the dialog it opens. */
	private Activity detailMenu(PhotoDetailActivity detail, int itemId) throws Exception {
		pickMenu(detail, detail.findViewById(R.id.img_photo), itemId);
		return next(detail);
	}

	/**
	 * Chooses the menu item, sets the dialog's spinners (id, position pairs), answers OK and
	 * waits for the edit or save to end.
	 */
	private void runDialog(PhotoDetailActivity detail, int itemId, int... spinnerChoices) throws Exception {
		Activity dialog = detailMenu(detail, itemId);
		for (int i = 0; i < spinnerChoices.length; i += 2) {
			((Spinner) dialog.findViewById(spinnerChoices[i])).setSelection(spinnerChoices[i + 1]);
			// Idling lets the spinner's selection listener run before the next choice.
			idle(100);
		}
		tap(dialog, R.id.btn_ok);
		returnTo(detail, dialog);
		waitForProgress();
	}

	private void rotate(PhotoDetailActivity detail, int direction, int angle) throws Exception {
		runDialog(detail, R.id.menuitem_rotate_photo,
				R.id.spinner_rotate_direction, direction, R.id.spinner_rotate_angle, angle);
	}

	@Test
	public void rotateMovesPixelsByDirectionAndAngle() throws Exception {
		PhotoDetailActivity detail = openMarkedPhoto();
		rotate(detail, Util.ROTATE_DIRECTION_RIGHT, Util.ROTATE_ANGLE_90);
		// A 40x30 photo turned right by 90 becomes 30x40, and the red corner at (0, 0) moves to
		// (29, 0), the top right. Each rotation works on the bitmap the previous one left.
		assertEquals(30, shown(detail).getWidth());
		assertEquals(40, shown(detail).getHeight());
		assertEquals(Color.RED, shown(detail).getPixel(29, 0));

		rotate(detail, Util.ROTATE_DIRECTION_LEFT, Util.ROTATE_ANGLE_90);
		assertEquals(40, shown(detail).getWidth());
		// Turning left by 90 undoes the right turn; a half turn then sends red to (39, 29), the
		// bottom right.
		assertEquals(Color.RED, shown(detail).getPixel(0, 0));

		rotate(detail, Util.ROTATE_DIRECTION_RIGHT, Util.ROTATE_ANGLE_180);
		assertEquals(40, shown(detail).getWidth());
		assertEquals(Color.RED, shown(detail).getPixel(39, 29));

		diorama(detail);
		// Diorama keeps the size of a non-square edited photo.
		assertEquals(40, shown(detail).getWidth());
	}

	/**
	 * Red and green differ, so the brightness and contrast change shows per channel.
	 */
	private static final int ORANGE = Color.rgb(100, 50, 0);

	/** Opens a 100x100 photo of one-pixel columns, orange and black by turns. */
	private PhotoDetailActivity openStripedPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				// Even columns are orange and odd ones black, so blur mixes neighbours while sharp
				// rows keep them apart.
				photo.setPixel(x, y, x % 2 == 0 ? ORANGE : Color.BLACK);
			}
		}
		return openPhoto(photo);
	}

	private void diorama(PhotoDetailActivity detail) throws Exception {
		runDialog(detail, R.id.menuitem_diorama);
	}

	@Test
	public void dioramaKeepsFocusSharpAndBlursTheRest() throws Exception {
		PhotoDetailActivity detail = openStripedPhoto();
		diorama(detail);
		Bitmap edited = shown(detail);
		// Default Setting: brightness 120 adds 20, contrast 135 stretches by 1.35 squared, and
		// rows 29 to 79 (30% to 80% of the last index) stay sharp.
		for (int y : new int[] {29, 50, 79}) {
			// Column 40 is orange and column 41 black, checked at the top, middle and bottom focus
			// rows.
			assertEquals(Color.rgb(161, 70, 0), edited.getPixel(40, y));
			assertEquals(Color.rgb(20, 20, 20), edited.getPixel(41, y));
		}
		// Outside, each ring of 15 rows is averaged over a window one pixel wider than the next
		// ring in: 3 columns just outside the focus, 5 columns in the ring beyond.
		assertEquals(Color.rgb(67, 36, 13), edited.getPixel(40, 20));
		assertEquals(Color.rgb(67, 36, 13), edited.getPixel(40, 85));
		assertEquals(Color.rgb(104, 50, 8), edited.getPixel(40, 0));
		assertEquals(Color.rgb(104, 50, 8), edited.getPixel(40, 99));
	}

	@Test
	public void backWhileEditingKeepsScreenUntilEditEnds() throws Exception {
		PhotoDetailActivity detail = openStripedPhoto();
		Activity dialog = detailMenu(detail, R.id.menuitem_diorama);
		tap(dialog, R.id.btn_ok);
		// The result is handed back without idling, so the edit's end cannot close the dialog yet.
		shadowOf(detail).receiveResult(dialog.getIntent(), Activity.RESULT_OK,
				shadowOf(dialog).getResultIntent());
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.onBackPressed();
		// Back is ignored while the edit runs, so the progress dialog stays open.
		assertTrue(progress.isShowing());
		waitForProgress();
		// The edit still ends normally and applies the default setting.
		assertEquals(Color.rgb(161, 70, 0), shown(detail).getPixel(40, 50));
	}

	@Test
	public void dioramaWithoutSettingsShowsMessage() throws Exception {
		PhotoDetailActivity detail = openStripedPhoto();
		// Null selection and arguments delete every setting row.
		Util.dbDelete(Util.TABLE_NAME_PHOTO_EDIT, null, null);
		Activity message = detailMenu(detail, R.id.menuitem_diorama);
		// Without a setting, diorama opens a message in place of its own dialog.
		assertTrue(message instanceof MessageDialogActivity);
		assertEquals("There is no edit setting yet.", text(message, R.id.msg_content));
	}

	private void save(PhotoDetailActivity detail, int saveDir) throws Exception {
		runDialog(detail, R.id.menuitem_save, R.id.spinner_save_dir, saveDir);
	}

	@Test
	public void saveWritesEditedPhotoInsideOrToSdCard() throws Exception {
		PhotoDetailActivity detail = openStripedPhoto();
		diorama(detail);
		save(detail, Util.SAVE_DIR_INTERNAL);
		// An internal save overwrites photo.jpg in the files directory with the shown bitmap;
		// sameAs compares size and pixels.
		assertTrue(decode(new File(main.getFilesDir(), "photo.jpg")).sameAs(shown(detail)));

		save(detail, Util.SAVE_DIR_EXTERNAL);
		// An external save writes a copy with the same name into the MyPhoto folder of external
		// storage.
		File copy = new File(Environment.getExternalStorageDirectory(), "MyPhoto/photo.jpg");
		assertTrue(decode(copy).sameAs(shown(detail)));
	}

	/** Deletes the open photo, answering the confirmation with the button. */
	private void delete(PhotoDetailActivity detail, int button) throws Exception {
		Activity dialog = detailMenu(detail, R.id.menuitem_delete);
		tap(dialog, button);
		returnTo(detail, dialog);
	}

	@Test
	public void deleteRemovesPhotoOnlyOnOkAndRebuildsGrid() throws Exception {
		openPhotos("100.jpg", "200.jpg", "300.jpg");
		// In the order 300, 200, 100, position 1 is 200.jpg.
		PhotoDetailActivity detail = openDetail(1);
		delete(detail, R.id.btn_cancel);
		// Cancel keeps both the detail screen and the file.
		assertFalse(detail.isFinishing());
		assertTrue(new File(main.getFilesDir(), "200.jpg").exists());

		delete(detail, R.id.btn_ok);
		assertFalse(new File(main.getFilesDir(), "200.jpg").exists());
		// After OK the detail screen finishes, and handing its result back makes the grid rebuild
		// without the deleted file.
		returnTo(photos, detail);
		idle(100);
		assertEquals(2, grid().getAdapter().getCount());
		assertEquals("300.jpg", grid().getChildAt(0).getTag());
		assertEquals("100.jpg", grid().getChildAt(1).getTag());
		assertEquals("Photo: 300.jpg", label(photos));
	}
}
