/*
 * Shows the saved photo-edit settings as a list of titles read from Util.getPhotoEditData, and
 * turns results from PhotoEditDialogActivity into inserts, updates or deletes on the photo-edit
 * table. The options menu, which touching the list opens, starts the dialog for a new entry.
 * Clicking a row copies that row's columns into the intent, remembers the clicked position and
 * starts the dialog for editing. onActivityResult copies the returned extras into this activity's
 * fields, setDBColumuns packs those fields into ContentValues, and the list cursor is replaced
 * after each result for either request code. Util.onStopFlag is set before each navigation step,
 * and Util also plays the sounds and background music.
 */
package jp.co.obraria.android.myphoto;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class PhotoEditTopActivity
	extends ListActivity
	implements View.OnFocusChangeListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * The activity's own list view; onActivityResult and onItemClick read rows back through its
	 * adapter.
	 */
	private ListView list;
	/**
	 * Shows only the title column, in the stock one-line layout; like every cursor adapter it
	 * needs an "_id" column in the cursor.
	 */
	private SimpleCursorAdapter adapter;
	/** クリックしたリスト位置 */
	private int selectedPotision;
	//選択内容
	//タイトル
	private String title = null;
	/**
	 * The fields from here down hold the values last returned by the edit dialog; onActivityResult
	 * overwrites them on each OK result and setDBColumuns writes them out.
	 */
	private int brightnessValue = Util.DEFAULT_BRIGHTNESS_VALUE;
	private int contrastValue = Util.DEFAULT_CONTRAST_VALUE;
	//ブラーフラグ
	private boolean blurFlag = false;
	private int blurLevel = Util.DEFAULT_BLUR_LEVEL;
	private int blurMargin = Util.DEFAULT_BLUR_MARGIN;
	/**
	 * The four index fields are the start and end of the selection range; an OK result without
	 * those extras sets them to 0.
	 */
	private int startXIndex = 0;
	private int startYIndex = 0;
	private int endXIndex = 0;
	private int endYIndex = 0;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit_top);

		TextView text = (TextView)findViewById(R.id.txt_photo_edit_label);
		text.setText(Util.getResId(R.string.txt_photo_edit_label));

        list = this.getListView();
		// This cursor is not managed by the activity, so it is closed through changeCursor, both
		// on each refresh and in onDestroy.
		Cursor c = Util.getPhotoEditData();
		adapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_list_item_1, 
				c, 
				new String[]{Util.PHOTO_EDIT_TABLE_COL_TITLE}, 
				new int[]{android.R.id.text1});
		list.setAdapter(adapter);

		// Selection and focus changes only play sounds; touches open the options menu (see
		// onTouch).
		list.setOnItemSelectedListener(this);
		list.setOnItemClickListener(this);
		list.setOnTouchListener(this);
		list.setOnFocusChangeListener(this);
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set to ON_STOP_FLAG_HOME as soon as control returns, whatever the request or result.
		Util.onStopFlag = Util.ON_STOP_FLAG_HOME;
		// One parameterised id match, shared by the update and delete branches.
		final String whereClause = Util.PHOTO_EDIT_TABLE_COL_ID + "=?";
		// REQUEST_EDIT_PHOTO_NEW comes from the menu (new) and REQUEST_EDIT_PHOTO_EDIT from
		// onItemClick (edit).
		switch(requestCode) {
		case Util.REQUEST_EDIT_PHOTO_NEW:
		case Util.REQUEST_EDIT_PHOTO_EDIT:
			if(resultCode == RESULT_OK) {
//選択内容 DBに書き込み
				title = data.getStringExtra(Util.EXTRA_PHOTO_EDIT_TITLE);				//タイトル
				// Missing brightness or contrast extras become -1, while the blur fields fall back
				// to Util defaults.
				brightnessValue = data.getIntExtra(Util.EXTRA_BRIGHTNESS, -1);
				contrastValue = data.getIntExtra(Util.EXTRA_CONTRAST, -1);
				blurFlag = data.getBooleanExtra(Util.EXTRA_BLUR_FLAG, false);			//ブラーフラグ
				blurLevel = data.getIntExtra(Util.EXTRA_BLUR_LEVEL, Util.DEFAULT_BLUR_LEVEL);
				blurMargin = data.getIntExtra(Util.EXTRA_BLUR_MARGIN, Util.DEFAULT_BLUR_MARGIN);
				startXIndex = data.getIntExtra(Util.EXTRA_START_X_INDEX, 0);
		  	 	startYIndex = data.getIntExtra(Util.EXTRA_START_Y_INDEX, 0);
		  	 	endXIndex = data.getIntExtra(Util.EXTRA_END_X_INDEX, 0);
		  	 	endYIndex = data.getIntExtra(Util.EXTRA_END_Y_INDEX, 0);
				//DB書き込み
				ContentValues listItem = setDBColumuns();
				if(requestCode == Util.REQUEST_EDIT_PHOTO_NEW) {//新規作成
					Util.dbInsert(Util.TABLE_NAME_PHOTO_EDIT, listItem);
				} else {//変更
					// Edits use the row at selectedPotision, recorded in onItemClick before
					// REQUEST_EDIT_PHOTO_EDIT started. The row's "_id" selects the record, so the list
					// must not be reordered while the dialog is open.
					Cursor c = (Cursor)list.getAdapter().getItem(selectedPotision);
					// The numeric row id becomes the single string argument for the ?, e.g. id 7
					// gives {"7"}.
					final String[] whereArgs = {""+Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_ID)};
					Util.dbUpdate(Util.TABLE_NAME_PHOTO_EDIT, listItem, whereClause, whereArgs);
				}
			} else if(resultCode == RESULT_FIRST_USER) {//削除処理
				Cursor c = (Cursor)list.getAdapter().getItem(selectedPotision);
				final String[] whereArgs = {""+Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_ID)};
				Util.dbDelete(Util.TABLE_NAME_PHOTO_EDIT, whereClause, whereArgs);
			}
			// The list is requeried after every result for these codes, even a cancel;
			// changeCursor closes the old cursor, which is why the row above is read before this
			// line.
			adapter.changeCursor(Util.getPhotoEditData());
			break;
		}
	}


	/**
	 * 機能 : オプションメニュー作成
	 * 引数 : menu メニューオブジェクト
	 * 説明 : OnCreateOptionsMenuをオーバーライド
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		//セッティング新規設定ボタン
		MenuItem itemSettingNew = 
			menu.add(R.id.menu_grp_pe_top,
					R.id.menuitem_setting_new,
					0,
					Util.getResId(R.string.menuitem_setting_new));
		// Stock add icon; the item sits in group menu_grp_pe_top at order 0.
		itemSettingNew.setIcon(android.R.drawable.ic_menu_add);

		// The base class's value decides whether the menu is shown.
		return supRetVal;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, handled or not, so the selection is always treated as
		// consumed.
		boolean retFlag = true;

		// The button sound plays for any item before its id is checked.
		Util.playButtonSound();

	    switch(item.getItemId()) {
		case R.id.menuitem_setting_new: //新規設定
			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
			Intent editIntent = new Intent();
			editIntent.setComponent(new ComponentName(this, PhotoEditDialogActivity.class));
			// The new-setting flag is the only extra, so the dialog gets no existing values and
			// every field written comes from what it returns.
			editIntent.putExtra(Util.EXTRA_NEW_SETTING_FLAG, true);	//新規作成フラグ（または変更）
			// REQUEST_EDIT_PHOTO_NEW makes onActivityResult insert a new row instead of updating
			// one.
			startActivityForResult(editIntent, Util.REQUEST_EDIT_PHOTO_NEW);
			break;
		}
		return retFlag;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// initBGM is called from both onStart and onResume, so it runs twice when the activity
		// starts.
		Util.initBGM(this);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.initBGM(this);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		Util.chkStopBGM();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list's cursor is not managed by the activity, so it is closed here.
		adapter.changeCursor(null);
	}

	/**
	 * 機能 : バックキーやメニューキーが押された場合に呼び出される
	 * 引数 : keyCode 押されたキーの種類。
	 *        event  キーイベントの詳細を表す
	 * 説明 : onKeyDownをオーバーライド
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class handles every key first; its result is returned unless the menu case
        // replaces it.
        boolean retFlag = super.onKeyDown(keyCode, event);

        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
			// The back key records ON_STOP_FLAG_BACK before the activity finishes.
			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
            break;
        case KeyEvent.KEYCODE_MENU:
			// For the menu key the sound plays and the base handler is asked again, its second
			// result replacing the first.
			Util.playMenuSound();
			retFlag = super.onKeyDown(keyCode, event);
            break;
        default:
            break;
        }
        return retFlag;
    }

	/**
	 * Plays the select sound with the new focus state; only the list registers this listener.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//クリック音
		Util.playSelectSound(hasFocus);

	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 機能 : 画面タッチした場合に呼び出される
	 * 引数 : event タッチ座標などのイベント
	 * 戻り値 : boolean 動作フラグ
	 * 説明 : OnTouchListener#onTouchの実装
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch event on the list, including moves and releases, plays the menu sound and
		// opens the options menu.
		Util.playMenuSound();

		openOptionsMenu();
		// Returning false leaves the event to the list, so clicks still reach onItemClick.
		return false;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsMenuClosed(android.view.Menu)
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Closing the menu plays the same sound as opening it.
		Util.playMenuSound();
		
	}

	//DBカラム名へ各項目を設定
	public ContentValues setDBColumuns() {
		// Builds one row from the fields last set in onActivityResult; the same map serves insert
		// and update.
		ContentValues listItem = new ContentValues();
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_TITLE, title);					//タイトル
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_BRIGHTNESS, brightnessValue);	//明るさ
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_CONTRAST, contrastValue);		//コントラスト
		// The blur flag is stored as the text "true" or "false", which is why onItemClick reads it
		// with getStringFromCursor.
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_FLAG, Boolean.toString(blurFlag));	//ブラーフラグ
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_LEVEL, blurLevel);		//ブラーレベル
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_MARGIN, blurMargin);		//ブラーマージン
		//選択範囲
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_START_X_INDEX,  startXIndex);
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_START_Y_INDEX, startYIndex);
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_END_X_INDEX, endXIndex);
		listItem.put(Util.PHOTO_EDIT_TABLE_COL_END_Y_INDEX, endYIndex);
		return listItem;
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//クリック音
		Util.playSelectSound(true);
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//Do nothing
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept for onActivityResult, which reads this adapter position again to find the row to
		// update or delete.
		selectedPotision = position;
		Util.playButtonSound();
		Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
		// The adapter's item is its cursor moved to this position, so the reads below come from
		// the clicked row.
		Cursor c = (Cursor)list.getAdapter().getItem(position);
		Intent editIntent = new Intent();
		editIntent.setComponent(new ComponentName(this, PhotoEditDialogActivity.class));
		editIntent.putExtra(Util.EXTRA_PHOTO_EDIT_TITLE
				, Util.getStringFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_TITLE));
		editIntent.putExtra(Util.EXTRA_BRIGHTNESS
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BRIGHTNESS));
		editIntent.putExtra(Util.EXTRA_CONTRAST
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_CONTRAST));
		// Sent as the stored string rather than a boolean, while onActivityResult reads a boolean
		// extra back.
		editIntent.putExtra(Util.EXTRA_BLUR_FLAG
				, Util.getStringFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_FLAG));
		editIntent.putExtra(Util.EXTRA_BLUR_LEVEL
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_LEVEL));
		editIntent.putExtra(Util.EXTRA_BLUR_MARGIN
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_MARGIN));
		//選択範囲
		editIntent.putExtra(Util.EXTRA_START_X_INDEX
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_START_X_INDEX));
		editIntent.putExtra(Util.EXTRA_START_Y_INDEX
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_START_Y_INDEX));
		editIntent.putExtra(Util.EXTRA_END_X_INDEX
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_END_X_INDEX));
		editIntent.putExtra(Util.EXTRA_END_Y_INDEX
				, Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_END_Y_INDEX));
		// REQUEST_EDIT_PHOTO_EDIT makes onActivityResult update or delete the clicked row.
		startActivityForResult(editIntent, Util.REQUEST_EDIT_PHOTO_EDIT);

	}

}
