/*
 * Holds the app's shared constants and static helpers for four jobs: saving and clearing photo
 * files, sound effects and looping background music, SharedPreferences access, and one SQLite
 * table of photo edit settings. Several helpers share static state and need calls in order:
 * initSounds must run before any play method, openDatabase before the query and write helpers, and
 * resource must be set before getResId. initBGM and chkStopBGM share onStopFlag, so the way an
 * activity left decides whether the music keeps running. The language field picks between a base
 * resource and its "_en" twin.
 */
package jp.co.obraria.android.myphoto;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every member is static, so all activities read and change one shared copy of the flags, players
 * and database handle.
 */
public class Util {
	/** Log用タグ */
	public static final String LOG_TAG = MainMenuActivity.class.getSimpleName();
	
	/** 言語(日本語) */
	public static final int LANGUAGE_JAPANESE = 0;
	
	/** 言語(英語) */
	public static final int LANGUAGE_ENGLISH = 1;
	
	/** 言語 */
	public static int language = LANGUAGE_ENGLISH;
	
	/** 言語が英語の場合のリソースID用サフィックス */
	public static final String ENGLISH_SUFFIX = "_en";
	
	/** Resources */
	public static Resources resource;
	
	// 初期表示用写真インデックス
	public static final int INIT_PHOTOS_INDEX = 15;
	
	/** 端末内に保存 */
	public static final int SAVE_DIR_INTERNAL = 0;
	/** SDカードに保存 */
	public static final int SAVE_DIR_EXTERNAL = 1;
	
	// インテント用定数
	/** IP:画像の保存ディレクトリ(int) */
	public static final String EXTRA_SAVE_DIR = "save_dir";
	/** IP:新規設定か編集設定か(boolean) */
	public static final String EXTRA_NEW_SETTING_FLAG = "new_setting_flag";
	/** IP:画像の編集設定タイトル(String) */
	public static final String EXTRA_PHOTO_EDIT_TITLE = "photo_edit_title";
	/** IP・OP:画像名 */
	public static final String EXTRA_FILE_NAME  = "file_name";
	
	/** 輝度 */
	public static final String EXTRA_BRIGHTNESS = "brightness";
	/** コントラスト */
	public static final String EXTRA_CONTRAST = "contrast";
	/** ぼかし有りフラグ */
	public static final String EXTRA_BLUR_FLAG = "blur_flag";
	/** ぼかしの強度 */
	public static final String EXTRA_BLUR_LEVEL = "blur_lavel";
	/** ぼかしの枠幅 */
	public static final String EXTRA_BLUR_MARGIN = "blur_margin";
	
	/** 写真位置設定開始X座標インデックス */
	public static final String EXTRA_START_X_INDEX = "start_x_index";
	/** 写真位置設定終了X座標インデックス */
	public static final String EXTRA_END_X_INDEX = "end_x_index";
	/** 写真位置設定開始Y座標インデックス */
	public static final String EXTRA_START_Y_INDEX = "start_y_index";
	/** 写真位置設定終了Y座標インデックス */
	public static final String EXTRA_END_Y_INDEX = "end_y_index";
	
	/** 直前の選択位置 */
	public static final String EXTRA_PRE_SELECTED_POSITION = "pre_selected_position";
	
	/** 選択:ジオラマ設定インデックス */
	public static final String EXTRA_DIORAMA_SETTING_INDEX = "diorama_setting_index";
	public static final String EXTRA_MAX_X_INDEX = "max_x_index";
	public static final String EXTRA_MAX_Y_INDEX = "max_y_index";
	
	/** PreviewActivity:写真の更新フラグ */
	public static final String EXTRA_UPDATE_PHOTOS = "update_photos";
	
	/** 回転方向 */
	public static final String EXTRA_ROTATE_DIRECTION = "rotate_direction";
	/** 回転角度 */
	public static final String EXTRA_ROTATE_ANGLE = "rotate_angle";
	
	/** DialogActivity:ダイアログ タイトル文字列 */
	public static final String EXTRA_MSG_TITLE = "message_title";
	/** DialogActivity:ダイアログ メッセージ文字列 */
	public static final String EXTRA_MSG_CONTENT = "message_content";
	/** DialogActivity:ダイアログ アイコン画像ID */
	public static final String EXTRA_MSG_ICON = "message_icon";
	/** DialogActivity:シンプルメッセージフラグ */
	public static final String EXTRA_SIMPLE_MESSAGE_FLAG = "simple_message_flag";
	
	/** 設定ファイルのFileName */
	public static final String PREFNAME_SETTING = "PREF_SETTING";
	/** 設定ファイルのList.Data */
	public static final String PREF_SETTING_LANGUAGE = "setting_language";
	/** 設定ファイルのList.Data */
	public static final String PREF_SETTING_SOUND = "setting_sound";
	/** 設定ファイルのList.Data */
	public static final String PREF_INIT_SETTING = "init_setting";
	
	/** onStopFlag ON_STOP_FLAG_HOME */
	public static final int ON_STOP_FLAG_HOME = 0x10;
	/** onStopFlag ON_STOP_FLAG_BACK */
	public static final int ON_STOP_FLAG_BACK = 0x20;
	/** onStopFlag ON_STOP_FLAG_NEXT */
	public static final int ON_STOP_FLAG_NEXT = 0x30;
	
	// onActivity用 request/result
	public static final int REQUEST_PREVIEW = 0x10;
	/**
	 * Request codes only need to differ from each other within one activity; the ON_STOP_FLAG
	 * values repeat some of these numbers but are compared only against onStopFlag.
	 */
	public static final int REQUEST_PHOTOS = 0x20;
	public static final int REQUEST_PHOTO_DETAIL = 0x30;
	public static final int REQUEST_EDIT_PHOTO = 0x40;
	public static final int REQUEST_DELETE_CONFIRM = 0x60;
	public static final int REQUEST_SAVE_CONFIRM = 0x50;
	public static final int REQUEST_DIORAMA_CONFIRM = 0x90;
	public static final int REQUEST_ROTATE_PHOTO = 0x80;
	public static final int REQUEST_SETTING = 0x70;
	public static final int REQUEST_EDIT_PHOTO_NEW = 0xa0;
	public static final int REQUEST_EDIT_PHOTO_EDIT = 0xb0;
	
	// 写真の回転方向
	public static final int ROTATE_DIRECTION_RIGHT = 0x00;
	public static final int ROTATE_DIRECTION_LEFT = 0x01;
	
	// 写真の回転角度
	public static final int ROTATE_ANGLE_90 = 0x00;
	public static final int ROTATE_ANGLE_180 = 0x01;
	
	// 輝度・コントラストのデフォルト値
	public static final int DEFAULT_BRIGHTNESS_VALUE = 100;
	public static final int DEFAULT_CONTRAST_VALUE = 100;
	
	// ぼかしレベル・枠幅のデフォルト値
	public static final int DEFAULT_BLUR_LEVEL = 5;
	public static final int DEFAULT_BLUR_MARGIN = 15;
	
	// ぼかしレベル・枠幅の最小・最大値
	public static final int MIN_BLUR_LEVEL = 1;
	public static final int MAX_BLUR_LEVEL = 15;
	public static final int MIN_BLUR_MARGIN = 1;
	public static final int MAX_BLUR_MARGIN = 20;
	
	//選択範囲の座標範囲
	public static final int MAX_BOUND_SIZE = 100;
	
	// スクリーンの位置による枠取り判定に使用する定数値
	public static final int BOUND_KBN_TOP = 0x10;
	public static final int BOUND_KBN_LEFT = 0x20;
	public static final int BOUND_KBN_RIGHT = 0x30;
	public static final int BOUND_KBN_BOTTOM = 0x40;
	
	// 座標範囲配列の添字用定数
	public static final int B_IDX_START_X = 0;
	public static final int B_IDX_END_X = 1;
	public static final int B_IDX_START_Y = 2;
	public static final int B_IDX_END_Y = 3;
	
	// BitmapOption
	public static final int IN_SAMPLE_SIZE = 4;
	public static final int MULTIPLE_BRIGHTNESS = 100;
	
	/**
	 * getProgressByPersent appends this to a number to build a label.
	 */
	private final static String PERSENT = "%";
	
	// DB関連定数
	/** App DB名 */
	private static final String PHOTO_EDIT_DB_NAME = "photoEdit.db";
	
	/** photo_editテーブル名 */
	public static final String TABLE_NAME_PHOTO_EDIT = "photo_edit";
	/** システムテーブル名 */
	public static final String TABLE_NAME_SYSTEM = "sqlite_master";
	
	/** ID */
	public static final String PHOTO_EDIT_TABLE_COL_ID = "_id";
	/** description */
	public static final String PHOTO_EDIT_TABLE_COL_TITLE = "title";
	/** 輝度*/
	public static final String PHOTO_EDIT_TABLE_COL_BRIGHTNESS = "brightness";
	/** コントラスト */
	public static final String PHOTO_EDIT_TABLE_COL_CONTRAST = "contrast";
	/** ぼかし処理を有効とするフラグ */
	public static final String PHOTO_EDIT_TABLE_COL_BLUR_FLAG = "blur_flag";
	/** ぼかしのレベル */
	public static final String PHOTO_EDIT_TABLE_COL_BLUR_LEVEL = "blur_level";
	/** ぼかしの枠幅 */
	public static final String PHOTO_EDIT_TABLE_COL_BLUR_MARGIN = "blur_margin";
	/** フォーカスを当てる領域の開始X座標インデックス */
	public static final String PHOTO_EDIT_TABLE_COL_START_X_INDEX = "start_x_index";
	/** フォーカスを当てる領域の終了X座標インデックス */
	public static final String PHOTO_EDIT_TABLE_COL_END_X_INDEX = "end_x_index";
	/** フォーカスを当てる領域の開始Y座標インデックス */
	public static final String PHOTO_EDIT_TABLE_COL_START_Y_INDEX = "start_y_index";
	/** フォーカスを当てる領域の終了Y座標インデックス */
	public static final String PHOTO_EDIT_TABLE_COL_END_Y_INDEX = "end_y_index";
	
	/** フォーカスを当てる領域の開始X座標インデックスの初期値 */
	public static final int INIT_SETTING_START_X_INDEX = 0;
	/** フォーカスを当てる領域の終了X座標インデックスの初期値 */
	public static final int INIT_SETTING_END_X_INDEX = 100;
	/** フォーカスを当てる領域の開始Y座標インデックスの初期値 */
	public static final int INIT_SETTING_START_Y_INDEX = 30;
	/** フォーカスを当てる領域の終了Y座標インデックスの初期値 */
	public static final int INIT_SETTING_END_Y_INDEX = 80;
	/** 輝度の初期値 */
	public static final int INIT_SETTING_BRIGHTNESS = 120;
	/** コントラストの初期値 */
	public static final int INIT_SETTING_CONTRAST = 135;
	/** ぼかし処理を有効とするフラグの初期値 */
	public static final boolean INIT_SETTING_BLUR_FLAG = true;
	/** ぼかしのレベルの初期値 */
	public static final int INIT_SETTING_BLUR_LEVEL = 5;
	/** ぼかしの枠幅の初期値 */
	public static final int INIT_SETTING_BLUR_MARGIN = 15;
	/** 初期設定の設定名称 */
	public static final String INIT_SETTING_TITLE = "Default Setting";
	
	/**
	 * savePhoto compares a bitmap's width times height against this limit and shrinks any image
	 * that exceeds it.
	 */
	public static final int MAX_PHOTO_PIXELS = 250000; // 500px*500px
	
	/**
	 * A single handle shared by every DB helper. It is null until openDatabase runs and again
	 * after closeDatabase.
	 */
	private static SQLiteDatabase database;
	
	/**
	 * The blur flag column is text, not integer, so callers store and read the boolean as a string
	 * such as "true".
	 */
	private static final String CREATE_TABLE_PHOTO_EDIT = "create table " + TABLE_NAME_PHOTO_EDIT + "(" +
			PHOTO_EDIT_TABLE_COL_ID + " integer primary key autoincrement, " +
			PHOTO_EDIT_TABLE_COL_TITLE + " text not null, " +
			PHOTO_EDIT_TABLE_COL_BRIGHTNESS + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_CONTRAST + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_BLUR_FLAG + " text not null, " +
			PHOTO_EDIT_TABLE_COL_BLUR_LEVEL + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_BLUR_MARGIN + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_START_X_INDEX + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_END_X_INDEX + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_START_Y_INDEX + " integer not null, " +
			PHOTO_EDIT_TABLE_COL_END_Y_INDEX + " integer not null " +
			");";
	
	// BGM停止判定用フラグ
	public static int onStopFlag;
	
	public static boolean updatePhotoFlag = false;
	
	/**
	 * Set only by initSounds from the saved preference, and checked by every play method and by
	 * initBGM.
	 */
	private static boolean playSoundFlag = false;
	
	/**
	 * BGM stays null while sound is off, because initBGM creates it only when playSoundFlag is
	 * true.
	 */
	private static MediaPlayer BGM = null;
	private static MediaPlayer BUTTON_SOUND = null;
	private static MediaPlayer SELECT_SOUND = null;
	private static MediaPlayer DELETE_SOUND = null;
	private static MediaPlayer MENU_SOUND = null;
	
	/**
	 * Deletes depth first: a child directory is emptied by the recursive call before its own
	 * delete, because File.delete fails on a non-empty directory. rootDir itself is kept, and
	 * listFiles gives null for a non-directory or an I/O error, so such a call does nothing.
	 */
	public static void clearAllCache(File rootDir) {
		File[] listFiles = rootDir.listFiles();
		if (listFiles != null) {
			int len = listFiles.length;
			for (int i = 0; i < len; i++) {
				if (listFiles[i].isDirectory()) {
					Log.d(LOG_TAG, listFiles[i].getAbsolutePath());
					clearAllCache(listFiles[i]);
					listFiles[i].delete();
				} else {
					Log.d(LOG_TAG, listFiles[i].getAbsolutePath());
					listFiles[i].delete();
				}
			}
		}
	}
	
	/**
	 * Saves the bitmap as a new photo in the files directory, scaled down when it has more than
	 * MAX_PHOTO_PIXELS pixels. Used for an imported image and for a camera picture.
	 */
	public static void savePhoto(Context context, Bitmap imported_bitmap) throws IOException {
		long timestamp = System.currentTimeMillis();
		File path = context.getFilesDir();
		if (!path.exists()) {
			path.mkdirs();
		}
		// The file name is the current time in milliseconds, so two saves in the same millisecond
		// would write to the same file.
		FileOutputStream fos = new FileOutputStream(new File(path.getAbsolutePath() + "/" + timestamp + ".jpg"));

		int w = imported_bitmap.getWidth();
		int h = imported_bitmap.getHeight();
		double numPixels = w * h;

		Log.d(LOG_TAG, "bitmap width=" + imported_bitmap.getWidth() + " height=" + imported_bitmap.getHeight() + " numPixels=" + numPixels);

		// 500 x 500 より画素数が多い場合はビットマップを縮小する
		if (numPixels > MAX_PHOTO_PIXELS) {
			Log.d(LOG_TAG, "bitmap is too large.");
			// Both sides are scaled by the square root of the pixel ratio, so the area lands at
			// about MAX_PHOTO_PIXELS and the aspect ratio is kept. Example: 2000x1000 gives
			// 2,000,000 pixels, ratio 0.125, and trim of about 0.3536.
			float trim=(float)Math.sqrt(MAX_PHOTO_PIXELS/numPixels);
			// The compound assignment casts back to int and drops the fraction. With the example,
			// w becomes 707 and h becomes 353, which is 249,571 pixels, just under the limit.
			w*=trim;
			h*=trim;
			Bitmap temp_bmp = Bitmap.createScaledBitmap(imported_bitmap, w, h, true);
			// The caller's bitmap is recycled once the scaled copy exists, so after a large image
			// is saved the caller must not draw or reuse the bitmap it passed in.
			imported_bitmap.recycle();
			temp_bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} else {
			// bitmap が小さい場合はそのまま保存
			imported_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}

		fos.close();
	}

	/**
	 * Each play method dereferences its player without a null check, so this must run before any
	 * of them. A missing sound preference is stored as "false", so sound starts off on first
	 * launch.
	 */
	public static void initSounds(Context context){
		BUTTON_SOUND = MediaPlayer.create(context, R.raw.dontpanic);
		SELECT_SOUND = MediaPlayer.create(context, R.raw.f1_missedcall);
		DELETE_SOUND = MediaPlayer.create(context, R.raw.caffeinesnake);
		MENU_SOUND = MediaPlayer.create(context, R.raw.f1_newvoicemail);
		
		String playsound = getPrefData(context, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND);
		if(playsound == null) {
			setPrefData(context, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND, "false");
			playSoundFlag = false;
		} else {
			// Boolean.valueOf is true only for "true" in any case; any other stored text turns
			// sound off.
			playSoundFlag = Boolean.valueOf(playsound);
		}
	}
	
	/**
	 * Plays only when the focus is gained, so losing focus makes no sound. seekTo(0) restarts a
	 * clip that is still playing instead of letting it finish.
	 */
	public static void playSelectSound(boolean hasFocus){
		if(hasFocus){
			if(playSoundFlag){
				SELECT_SOUND.seekTo(0);
				SELECT_SOUND.start();
			}
		}
	}
	
	public static void playButtonSound(){
		if(playSoundFlag){
			BUTTON_SOUND.seekTo(0);
			BUTTON_SOUND.start();
		}
	}
	
	public static void playDeleteSound(){
		if(playSoundFlag){
			DELETE_SOUND.seekTo(0);
			DELETE_SOUND.start();
		}
	}
	
	/**
	 * This is silent when onStopFlag is ON_STOP_FLAG_NEXT, so the menu sound does not play while
	 * moving forward to another screen.
	 */
	public static void playMenuSound(){
		if(playSoundFlag){
			if(onStopFlag != ON_STOP_FLAG_NEXT){
				MENU_SOUND.seekTo(0);
				MENU_SOUND.start();
			}
		}
	}
	
	/**
	 * Example: 45 gives "45%".
	 */
	public static String getProgressByPersent(int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(index);
		sb.append(PERSENT);
		return sb.toString();
	}
	
	/**
	 * It resets onStopFlag to HOME on each call, so a later chkStopBGM stops the music unless the
	 * caller changes the flag to BACK or NEXT first. A player that already exists is left running,
	 * so the music continues across activities instead of restarting.
	 */
	public static void initBGM(Context context) {
		onStopFlag = ON_STOP_FLAG_HOME;
		
		if (BGM == null) {
			if(playSoundFlag) {
				BGM = MediaPlayer.create(context, R.raw.beatplucker);
				BGM.setLooping(true);
				BGM.seekTo(0);
				BGM.start();
			}
		}
	}
	
	/**
	 * Stops only when leaving neither by BACK nor by NEXT. The player is then released and set to
	 * null so that the next initBGM builds a fresh one.
	 */
	public static void chkStopBGM() {
		if(onStopFlag != Util.ON_STOP_FLAG_BACK) {
			if(onStopFlag != Util.ON_STOP_FLAG_NEXT) {
				if (BGM != null) {
					BGM.stop();
					BGM.release();
					BGM = null;
				}
			}
		}
	}
	
	/**********************************************
	 * SharedPreferencesへ値の書き込み
	 * @param context
	 * @param prefName ex.PREFNAME_SETTING
	 * @param key ex.PREF_SETTING_LANGUAGE
	 * @param value ex. 1
	 ***********************************************/
	public static void setPrefData(Context context, String prefName, String key, String value) {
		// commit writes synchronously before returning, so a getPrefData call right after this
		// sees the new value.
		SharedPreferences mPrefs;
		mPrefs = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(key, value);
		ed.commit();
	}
	
	/**********************************************
	 * 設定ファイルの値を取得
	 * @param context
	 * @param prefName
	 * @param key
	 * @return 取得した値
	 **********************************************/
	public static String getPrefData(Context context, String prefName, String key) {
		SharedPreferences mPrefs;
		mPrefs = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		// The default is null, not an empty string, so callers can tell a key that was never
		// saved; initSounds relies on this.
		String retValue = mPrefs.getString(key, null);
		return retValue;
	}
	
	/**
	 * Snaps a sensor angle to the nearest quarter turn, with each band centred on its right angle.
	 * Examples: 100 gives 90, 200 gives 180, 350 gives 0. ORIENTATION_UNKNOWN, and any value
	 * outside 0 to 359, falls through and gives 0.
	 */
	public static int roundOrientation(int orientation) {
		int retValue = 0;
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			retValue = 0;
		}
		else if (orientation >= 0 && orientation < 45) {
			retValue = 0;
		}
		else if (orientation >= 45 && orientation < 135) {
			retValue = 90;
		}
		else if (orientation >= 135 && orientation < 225) {
			retValue = 180;
		}
		else if (orientation >= 225 && orientation < 315) {
			retValue = 270;
		}
		else if (orientation >= 315 && orientation < 360) {
			retValue = 0;
		}
		return retValue;
	}
	
	/**********************************************
	 * DBオープン
	 * @param context
	 **********************************************/
	public static void openDatabase(Context context) {
		// The database opens only once. Later calls are ignored until closeDatabase sets the
		// handle back to null, so the check for the table runs once per open.
		if (database == null) {
			database = context.openOrCreateDatabase(PHOTO_EDIT_DB_NAME, Context.MODE_PRIVATE, null);
			
			if (checkNotExistenceTable(database, TABLE_NAME_PHOTO_EDIT)) {
				Log.d(LOG_TAG, "table is not exist.");
				//テーブル作成
				try {
					// A failure here is logged and not thrown, so the handle stays open without
					// the table and later queries on photo_edit would fail.
					database.execSQL(CREATE_TABLE_PHOTO_EDIT);
				} catch (SQLException e) {
					Log.e(LOG_TAG, "create table failure.", e);
				}
			}
		}
	}
	
	/**********************************************
	 * 写真編集設定テーブルの全データ取得
	 * @return Cursor
	 **********************************************/
	public static Cursor getPhotoEditData() {
		// This gives null when the database is not open, so callers must check for null before
		// use. Rows are sorted by _id ascending, which is their insertion order because the key is
		// autoincrement.
		Cursor c = null;
		String[] columns = {PHOTO_EDIT_TABLE_COL_ID,PHOTO_EDIT_TABLE_COL_TITLE,
				PHOTO_EDIT_TABLE_COL_BRIGHTNESS,PHOTO_EDIT_TABLE_COL_CONTRAST,
				PHOTO_EDIT_TABLE_COL_BLUR_FLAG,PHOTO_EDIT_TABLE_COL_BLUR_LEVEL,PHOTO_EDIT_TABLE_COL_BLUR_MARGIN,
				PHOTO_EDIT_TABLE_COL_START_X_INDEX,PHOTO_EDIT_TABLE_COL_END_X_INDEX,
				PHOTO_EDIT_TABLE_COL_START_Y_INDEX,PHOTO_EDIT_TABLE_COL_END_Y_INDEX};
		if (database !=null) {
			c = database.query(TABLE_NAME_PHOTO_EDIT, columns, null, null, null, null, PHOTO_EDIT_TABLE_COL_ID + " ASC");
		}
		return c;
	}
	
	/**
	 * Setting the handle to null lets the next openDatabase reopen the file and check for the
	 * table again.
	 */
	public static void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * Insert, update and delete all use the shared handle without a null check, so openDatabase
	 * must have run first. Their row counts and ids are not returned to the caller.
	 */
	public static void dbInsert(String table, ContentValues valueMap) {
		database.insert(table, null, valueMap);
	}
	
	public static void dbUpdate(String table, ContentValues valueMap, String whereClause, String[] whereArgs) {
		database.update(table, valueMap, whereClause, whereArgs);
	}
	
	public static void dbDelete(String table, String whereClause, String[] whereArgs) {
		database.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * The name is inverted: the result is true when the table is missing. It looks up
	 * sqlite_master for a row whose type is 'table' and whose name matches, and any match means
	 * the table exists. The cursor is closed here before returning.
	 */
	public static boolean checkNotExistenceTable(SQLiteDatabase db, String tableName) {
		boolean retFlag = true; // テーブル存在しない場合
		String[] columns = {"type", "name"};
		String[] selectionArgs = {"table", tableName};
		Cursor c = db.query(TABLE_NAME_SYSTEM, columns, "type=? AND name=?", selectionArgs, null, null, null);
		if (c.moveToFirst()) {
			retFlag = false; // テーブル存在する場合
			Log.d(LOG_TAG, "exists " + tableName);
		} else {
			Log.d(LOG_TAG, "does not exist " + tableName);
		}
		c.close();
		return retFlag;
	}
	
	public static String getStringFromCursor(Cursor c, String colName) {
		// getColumnIndex gives -1 for an unknown column name, so colName must be one of the
		// columns the query selected.
		return c.getString(c.getColumnIndex(colName));
	}
	
	public static int getIntFromCursor(Cursor c, String colName) {
		return c.getInt(c.getColumnIndex(colName));
	}

	/**********************************************
     * リソースID取得
     * @param resid
     * @return retId
     **********************************************/
    public static int getResId(int resid){
    	int retId = resid;
    	String entryName = resource.getResourceEntryName(resid);
    	String packageName = resource.getResourcePackageName(resid);
		String typeName = resource.getResourceTypeName(resid);
		
    	switch (language) {
		case LANGUAGE_JAPANESE:
			retId = resid;
			break;
		case LANGUAGE_ENGLISH:
			retId = resource.getIdentifier(entryName + ENGLISH_SUFFIX, typeName, packageName);
			break;
		default:
		}

        return retId;
    }

}
