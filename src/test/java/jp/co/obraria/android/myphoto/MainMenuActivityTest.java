/*
 * Checks the main menu screen. The tests cover what the first start seeds, importing an image
 * opened with ACTION_VIEW, deleting all photos behind a confirmation, the message dialog and the
 * sound switch. Each test launches through AppTestBase and reads results from the database, the
 * files directory or the preferences.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.io.File;

public class MainMenuActivityTest extends AppTestBase {

	@Test
	public void firstStartSeedsSettingPhotosAndPreferences() throws Exception {
		launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_start_camera).getVisibility());

		try (Cursor c = Util.getPhotoEditData()) {
			// After the first start the setting table holds exactly the one default row.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Default Setting", Util.getStringFromCursor(c, "title"));
			assertEquals(120, Util.getIntFromCursor(c, "brightness"));
			assertEquals(135, Util.getIntFromCursor(c, "contrast"));
			assertEquals("true", Util.getStringFromCursor(c, "blur_flag"));
			assertEquals(5, Util.getIntFromCursor(c, "blur_level"));
			assertEquals(15, Util.getIntFromCursor(c, "blur_margin"));
			assertEquals(0, Util.getIntFromCursor(c, "start_x_index"));
			assertEquals(100, Util.getIntFromCursor(c, "end_x_index"));
			assertEquals(30, Util.getIntFromCursor(c, "start_y_index"));
			assertEquals(80, Util.getIntFromCursor(c, "end_y_index"));
		}
		// Both sample photos must exist and decode to 320 pixels wide.
		for (String name : new String[] {"default_photo_before.jpg", "default_photo_after.jpg"}) {
			Bitmap photo = decode(new File(main.getFilesDir(), name));
			assertNotNull(name, photo);
			assertEquals(320, photo.getWidth());
		}
		// "1" is the value stored for LANGUAGE_ENGLISH, as SettingActivityTest shows.
		assertEquals("1", Util.getPrefData(main, "PREF_SETTING", "setting_language"));
		assertEquals("false", Util.getPrefData(main, "PREF_SETTING", "setting_sound"));
	}

	@Test
	public void openedImageIsSavedShrunkOnlyWhenLarge() throws Exception {
		Bitmap large = importImage(1000, 800);
		// 1000x800 shrinks to 559x447, keeping the 1.25 aspect ratio within a pixel, while 300x200
		// is kept as it is.
		assertEquals(559, large.getWidth());
		assertEquals(447, large.getHeight());
		Bitmap small = importImage(300, 200);
		assertEquals(300, small.getWidth());
		assertEquals(200, small.getHeight());
	}

	/** Opens an image of the given size with the app and returns the photo it saved. */
	private Bitmap importImage(int width, int height) throws Exception {
		// The source is written into the cache directory, so savedPhoto finds only what the app
		// saved.
		File image = new File(context().getCacheDir(), "opened.png");
		writePng(image, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(image), "image/png");
		// launch resolves the ACTION_VIEW intent to whichever activity declares a filter for it.
		launch(view);
		waitForProgress();
		File saved = savedPhoto();
		// Moved out of the files directory so that the second import in the same test finds only
		// its own new file.
		saved.renameTo(new File(context().getCacheDir(), "imported.png"));
		return decode(new File(context().getCacheDir(), "imported.png"));
	}

	private File savedPhoto() {
		for (File f : main.getFilesDir().listFiles()) {
			// Only all-digit names match, which leaves out the default_photo_*.jpg samples.
			if (f.getName().matches("\\d+\\.jpg")) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void deleteAllEmptiesFilesOnlyOnOk() throws Exception {
		launch();
		deleteAll(R.id.btn_cancel);
		// Cancel leaves the two sample photos in place.
		assertEquals(2, main.getFilesDir().list().length);
		deleteAll(R.id.btn_ok);
		// OK removes every file, the samples included.
		assertArrayEquals(new String[0], main.getFilesDir().list());
	}

	private void deleteAll(int button) throws Exception {
		pickMenu(main, main.findViewById(R.id.main_layout), R.id.menuitem_delete_all);
		Activity dialog = next(main);
		assertTrue(dialog instanceof MessageDialogActivity);
		tap(dialog, button);
		returnTo(main, dialog);
	}

	@Test
	public void messageDialogOpensWithoutIcon() throws Exception {
		launch();
		Intent message = new Intent(main, MessageDialogActivity.class);
		// Only title and content extras are given, no icon, and the dialog must still show its
		// content.
		message.putExtra("message_title", Util.getResId(R.string.msgtitle_conf_delete_photo));
		message.putExtra("message_content", Util.getResId(R.string.msg_conf_deleteall));
		Activity dialog = start(message);
		assertEquals("Delete all photos?", text(dialog, R.id.msg_content));
	}

	@Test
	public void soundSwitchStoresSetting() throws Exception {
		launch();
		// Each tap flips the stored value between the strings "true" and "false".
		tap(main, R.id.chk_alter_sound);
		assertEquals("true", Util.getPrefData(main, "PREF_SETTING", "setting_sound"));
		tap(main, R.id.chk_alter_sound);
		assertEquals("false", Util.getPrefData(main, "PREF_SETTING", "setting_sound"));
	}
}
