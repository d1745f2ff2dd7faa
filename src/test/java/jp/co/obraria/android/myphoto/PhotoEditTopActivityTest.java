/*
 * Checks the list of edit settings, reached through main menu, photo grid, photo detail and its
 * edit menu item. A new setting comes from the list's options menu, and an edit from tapping a
 * row. Both open PhotoEditDialogActivity, whose changes are stored only after its confirmation
 * message is answered with OK. confirm hands results back from the innermost screen outward, and
 * row reads the stored row back as one comma-joined string.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

public class PhotoEditTopActivityTest extends AppTestBase {

	private PhotoEditTopActivity top;

	/** Opens the edit settings from the detail menu of the first sample photo. */
	private void openEditSettings() throws Exception {
		launch();
		tap(main, R.id.img_view_images);
		PhotosActivity photos = next(main);
		GridView grid = photos.findViewById(R.id.grid_photos);
		// Cell 0 is the first photo in grid order; its position and id are both 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle(1000);
		PhotoDetailActivity detail = next(photos);
		pickMenu(detail, detail.findViewById(R.id.img_photo), R.id.menuitem_edit_photo);
		top = next(detail);
	}

	private ListView list() {
		return top.getListView();
	}

	private PhotoEditDialogActivity newSetting() throws Exception {
		pickMenu(top, list(), R.id.menuitem_setting_new);
		return next(top);
	}

	private PhotoEditDialogActivity editRow(int position) throws Exception {
		// The clicked row's position doubles as its id.
		list().performItemClick(list().getChildAt(position), position, position);
		idle(100);
		return next(top);
	}

	private void press(Activity dialog, int buttonId, int times) {
		for (int i = 0; i < times; i++) {
			// Clicks follow each other without idling, and the looper runs only once after the
			// last one.
			dialog.findViewById(buttonId).performClick();
		}
		idle(1000);
	}

	/** Taps the dialog's button, answers the confirmation with OK and hands the result back. */
	private void confirm(PhotoEditDialogActivity dialog, int buttonId) throws Exception {
		tap(dialog, buttonId);
		Activity message = next(dialog);
		tap(message, R.id.btn_ok);
		// The message's result must reach the dialog first: only then has the dialog finished,
		// which the second returnTo asserts before passing its result to top.
		returnTo(dialog, message);
		returnTo(top, dialog);
	}

	private int progress(Activity activity, int id) {
		return ((SeekBar) activity.findViewById(id)).getProgress();
	}

	/** Reads the row at the position: title, brightness, contrast, blur flag, level, margin, x, y. */
	private String row(int position) {
		try (Cursor c = Util.getPhotoEditData()) {
			c.moveToPosition(position);
			// Column 0 is left out, so the string starts at the title in column 1.
			StringBuilder sb = new StringBuilder(c.getString(1));
			for (int i = 2; i < c.getColumnCount(); i++) {
				sb.append(',').append(c.getString(i));
			}
			return sb.toString();
		}
	}

	@Test
	public void newSettingIsStoredAndListed() throws Exception {
		openEditSettings();
		PhotoEditDialogActivity dialog = newSetting();
		// A new setting has nothing to delete, so its delete button is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_delete_setting).getVisibility());
		((EditText) dialog.findViewById(R.id.edittext_title)).setText("Sunny");
		// The expected row shows the values a new setting starts with. Brightness 100 +3 = 103 and
		// contrast 100 -2 = 98. Blur is off until toggled, level 5 +1 = 6 and margin 15 -1 = 14.
		// All four range ends start at 0.
		press(dialog, R.id.btn_inc_brightness, 3);
		press(dialog, R.id.btn_dec_contrast, 2);
		press(dialog, R.id.chk_blur, 1);
		press(dialog, R.id.btn_inc_blur_level, 1);
		press(dialog, R.id.btn_dec_blur_margin, 1);
		press(dialog, R.id.btn_inc_start_x, 10);
		press(dialog, R.id.btn_inc_end_x, 90);
		press(dialog, R.id.btn_inc_start_y, 20);
		press(dialog, R.id.btn_inc_end_y, 70);
		assertEquals("103%", text(dialog, R.id.label_current_brightness));
		confirm(dialog, R.id.btn_update_setting);

		// The default setting stays at row 0, so the new one is row 1.
		assertEquals("Sunny,103,98,true,6,14,10,90,20,70", row(1));
		idle(100);
		assertEquals("Sunny", ((TextView) list().getChildAt(1)).getText().toString());
	}

	@Test
	public void tappedSettingIsEditedInPlace() throws Exception {
		openEditSettings();
		PhotoEditDialogActivity dialog = editRow(0);
		assertEquals("Default Setting", text(dialog, R.id.edittext_title));
		assertEquals(120, progress(dialog, R.id.seek_brightness));
		assertEquals(135, progress(dialog, R.id.seek_contrast));
		assertEquals(30, progress(dialog, R.id.seek_range_start_y));
		assertEquals("5", text(dialog, R.id.label_current_blur_level));
		// The blur controls are visible because the default row stores blur_flag "true".
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.blur_setting_layout).getVisibility());

		((EditText) dialog.findViewById(R.id.edittext_title)).setText("Evening");
		// 20 decrements take brightness from 120 to 100, and the single toggle turns blur from
		// "true" to "false"; the other values are stored unchanged.
		press(dialog, R.id.btn_dec_brightness, 20);
		press(dialog, R.id.chk_blur, 1);
		confirm(dialog, R.id.btn_update_setting);

		// Editing replaces the row in place; it adds none.
		assertEquals(1, countSettings());
		assertEquals("Evening,100,135,false,5,15,0,100,30,80", row(0));
	}

	@Test
	public void deletedSettingIsRemoved() throws Exception {
		openEditSettings();
		PhotoEditDialogActivity dialog = editRow(0);
		confirm(dialog, R.id.btn_delete_setting);
		assertEquals(0, countSettings());
		// The list adapter is emptied along with the table.
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void blankTitleOrReversedRangeIsRefused() throws Exception {
		openEditSettings();
		PhotoEditDialogActivity dialog = newSetting();
		((EditText) dialog.findViewById(R.id.edittext_title)).setText("  ");
		tap(dialog, R.id.btn_update_setting);
		Activity message = next(dialog);
		assertEquals("Please enter a title.", text(message, R.id.msg_content));
		// A refusal offers only OK, with no cancel button.
		assertEquals(View.GONE, message.findViewById(R.id.btn_cancel).getVisibility());

		((EditText) dialog.findViewById(R.id.edittext_title)).setText("Wide");
		// A new setting starts with start and end x at 0, so one increment makes start 1 lie after
		// end 0.
		press(dialog, R.id.btn_inc_start_x, 1);
		tap(dialog, R.id.btn_update_setting);
		message = next(dialog);
		assertEquals("The end must not be before the start.", text(message, R.id.msg_content));
		assertFalse(dialog.isFinishing());
		// The dialog stays open and nothing is stored; the only row is still the default one.
		assertEquals(1, countSettings());
	}

	@Test
	public void blurButtonsStayWithinTheirBounds() throws Exception {
		openEditSettings();
		PhotoEditDialogActivity dialog = newSetting();
		// Blur level is clamped to 1..15 and margin to 1..20. From 5, twenty increments stop at 15
		// and twenty decrements at 1. From 15, thirty presses stop the margin at 20 and then at 1.
		press(dialog, R.id.btn_inc_blur_level, 20);
		assertEquals("15", text(dialog, R.id.label_current_blur_level));
		press(dialog, R.id.btn_dec_blur_level, 20);
		assertEquals("1", text(dialog, R.id.label_current_blur_level));
		press(dialog, R.id.btn_inc_blur_margin, 30);
		assertEquals("20", text(dialog, R.id.label_current_blur_margin));
		press(dialog, R.id.btn_dec_blur_margin, 30);
		assertEquals("1", text(dialog, R.id.label_current_blur_margin));
	}
}
