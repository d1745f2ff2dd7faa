/*
 * Checks the settings screen opened from the main menu's options menu. A chosen language is stored
 * as a preference string and relabels both this screen and the main menu once the result is handed
 * back. The sound checkbox shows the stored value each time the screen opens.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;

public class SettingActivityTest extends AppTestBase {

	/** Opens the settings from the main menu. */
	private SettingActivity openSettings() throws Exception {
		pickMenu(main, main.findViewById(R.id.main_layout), R.id.menuitem_setting);
		return next(main);
	}

	/** Chooses a language, then goes back to the main menu and returns its item titles. */
	private Menu chooseLanguage(SettingActivity setting, int language) {
		((Spinner) setting.findViewById(R.id.spinner_language_setting)).setSelection(language);
		// Idling lets the spinner's selection listener store the language.
		idle(100);
		// Finished first so that returnTo's finishing check passes and the main menu gets the
		// result that makes it rebuild its items.
		setting.finish();
		returnTo(main, setting);
		return shadowOf(main).getOptionsMenu();
	}

	@Test
	public void languageRelabelsSettingsAndMainMenu() throws Exception {
		launch();
		SettingActivity setting = openSettings();
		assertEquals("App settings", text(setting, R.id.txt_app_setting));

		Menu menu = chooseLanguage(setting, Util.LANGUAGE_JAPANESE);
		// Japanese is stored as "0", English as "1".
		assertEquals("0", Util.getPrefData(main, "PREF_SETTING", "setting_language"));
		// The settings screen's own label has changed too, read after the screen finished.
		assertEquals("アプリ設定", text(setting, R.id.txt_app_setting));
		assertEquals("設定", menu.findItem(R.id.menuitem_setting).getTitle().toString());
		assertEquals("全て削除", menu.findItem(R.id.menuitem_delete_all).getTitle().toString());

		setting = openSettings();
		// A reopened settings screen starts in the stored language.
		assertEquals("アプリ設定", text(setting, R.id.txt_app_setting));
		menu = chooseLanguage(setting, Util.LANGUAGE_ENGLISH);
		assertEquals("1", Util.getPrefData(main, "PREF_SETTING", "setting_language"));
		assertEquals("App settings", text(setting, R.id.txt_app_setting));
		assertEquals("Settings", menu.findItem(R.id.menuitem_setting).getTitle().toString());
	}

	@Test
	public void soundCheckboxShowsAndStoresSetting() throws Exception {
		launch();
		SettingActivity setting = openSettings();
		CheckBox sound = (CheckBox) setting.findViewById(R.id.chk_alter_sound);
		assertFalse(sound.isChecked());
		assertTrue(sound.performClick());
		idle(1000);
		assertEquals("true", Util.getPrefData(main, "PREF_SETTING", "setting_sound"));
		// The preference is written directly, behind the screen's back, so the next screen must
		// read the stored value instead of the earlier check state.
		Util.setPrefData(main, "PREF_SETTING", "setting_sound", "false");
		setting.finish();
		returnTo(main, setting);
		setting = openSettings();
		assertFalse(((CheckBox) setting.findViewById(R.id.chk_alter_sound)).isChecked());
	}
}
