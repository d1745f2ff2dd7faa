/*
 * Shows one photo stored in the app's internal files directory and lets the user apply a diorama
 * effect, rotate, save or delete it through the options menu. Each menu item opens a dialog
 * activity for a result, and onActivityResult reads the user's choice into fields, shows the
 * progress dialog and starts an EditThread or a SaveThread. These worker threads read and replace
 * the shared originalBitmap and copyedBitmap, then post back through the handler to dismiss the
 * dialog and refresh the view. The diorama effect combines a brightness/contrast pass with a box
 * blur whose radius steps down in bands around a sharp rectangle.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 写真詳細画面の表示を行うActivity
 *
 */
public class PhotoDetailActivity extends Activity implements View.OnTouchListener {

	/**
	 * Created on the UI thread along with the activity, so runnables posted from the worker
	 * threads run on the main thread, where the ImageView and the progress dialog may be touched.
	 */
	private Handler handler = new Handler();

	private ImageView image;
	/**
	 * Mutable ARGB_8888 source for every diorama pass. Rotation replaces it together with
	 * copyedBitmap, so the two always keep the same size.
	 */
	private Bitmap originalBitmap;
	/**
	 * Bitmap that is displayed, receives the edited pixels and is written out by SaveThread.
	 */
	private Bitmap copyedBitmap;
	private String fileName;
	private File photoFile;

	private ProgressDialog progressDialog;

	/**
	 * Cursor row position of the last chosen diorama setting. It is sent back to the selection
	 * dialog as the preselected position and reset to 0 after the edit top screen returns.
	 */
	private int selectDioramaValue;
	/**
	 * Effect parameters start from Util defaults and are replaced by the columns of the chosen
	 * setting row before each diorama edit.
	 */
	private int brightnessValue = Util.DEFAULT_BRIGHTNESS_VALUE;
	private int contrastValue = Util.DEFAULT_CONTRAST_VALUE;
	private boolean blurFlag = false;
	private int blurLevel = Util.DEFAULT_BLUR_LEVEL;
	private int blurMargin = Util.DEFAULT_BLUR_MARGIN;

	/**
	 * Pixel coordinates of the rectangle left unblurred by makeDiorama, scaled from the stored
	 * setting in onActivityResult.
	 */
	private int startXIndex = 0;
	private int startYIndex = 0;
	private int endXIndex = 0;
	private int endYIndex = 0;

	/**
	 * Read from the rotate dialog's result and used by rotateBitmap and rotatePixcel while the
	 * thread runs.
	 */
	private int rotateDirectionValue;
	private int rotateAngleValue;

	/**
	 * Last chosen save destination. It is -1 when the result lacks the extra, and it is passed
	 * back as the preselected position.
	 */
	private int saveDirValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_detail);

		// Bare file name inside getFilesDir(). The same name is used for the external copy in
		// SaveThread.
		fileName = getIntent().getStringExtra(Util.EXTRA_FILE_NAME);

		image = (ImageView) findViewById(R.id.img_photo);
		image.setOnTouchListener(this);

		Bitmap originalBmp = null;
		try {
			photoFile = new File(getFilesDir().getAbsolutePath() + "/" + fileName);
			Log.d(Util.LOG_TAG, "PhotoDetailActivity onCreate photoFile length=" + photoFile.length());
			FileInputStream fis = new FileInputStream(photoFile);

			// Decoded bitmaps are immutable by default, so the result is copied below before any
			// setPixels call.
			originalBmp = BitmapFactory.decodeStream(fis);

			originalBitmap = BitmapFactory.decodeStream(fis);
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// When decoding fails both bitmaps stay null and no image is shown. Otherwise
		// originalBitmap and copyedBitmap become two independent mutable copies, and the decoded
		// one is recycled because it is no longer needed.
		if (originalBmp != null) {
			originalBitmap = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
			copyedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
			image.setImageBitmap(copyedBitmap);
			originalBmp.recycle();
			System.gc();
		}
		TextView text = (TextView) findViewById(R.id.txt_photo_label);
		// Label is the localized prefix followed by the file name.
		text.setText(getResources().getString(Util.getResId(R.string.txt_photo_label)) + fileName);

		// 編集中アニメーション用プログレスダイアログ作成
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// Not cancelable: the edit and save threads use the bitmaps that onDestroy recycles, so
		// the screen must not be left while one runs.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Util.initBGM(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.initBGM(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.chkStopBGM();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (copyedBitmap != null) {
			copyedBitmap.recycle();
			copyedBitmap =null;
		}
		image = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default handling runs first, and the key is never consumed here beyond what super
		// returns.
		boolean retFlag = super.onKeyDown(keyCode, event);
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// バックキー押下時
		    	Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
		    	break;
			case KeyEvent.KEYCODE_MENU:
				// メニューキー押下時 → 効果音を鳴らす
				Util.playMenuSound();
				retFlag = super.onKeyDown(keyCode, event);
		    	break;
		}
		return retFlag;
	}

	/**
	 * 呼び出し先のアクティビティから戻った時に行う処理を記載する
	 * <p>
	 *
	 * @param requestCode 呼び出し元に渡されたリクエストコード
	 * @param resultCode  呼び出し先から返された応答コード
	 * @param data 呼び出し先から返されたデータ
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 外部（別アプリ）へ移動したフラグをONに設定
    	Util.onStopFlag = Util.ON_STOP_FLAG_HOME;
		switch(requestCode) {
			// 写真編集画面（トップ）からの復帰
			case Util.REQUEST_EDIT_PHOTO:
				// Returning from the edit top screen makes the next diorama dialog preselect the
				// first setting.
				selectDioramaValue = 0;
				break;
			// ジオラマ選択ダイアログからの復帰
			case Util.REQUEST_DIORAMA_CONFIRM:
				if(resultCode == RESULT_OK) {
					// A missing extra yields -1, moveToPosition(-1) returns false, and no edit
					// starts, but the cursor is still closed.
					selectDioramaValue = data.getIntExtra(Util.EXTRA_DIORAMA_SETTING_INDEX, -1);

					// DBからジオラマ設定データを取得しセット
					Cursor c = Util.getPhotoEditData();
					if(c.moveToPosition(selectDioramaValue)) {
						// Scaling by the last index rather than the size maps a stored value equal
						// to MAX_BOUND_SIZE onto the last pixel. For example, with a width of 801
						// and a stored value of a quarter of MAX_BOUND_SIZE, startXIndex becomes
						// (int)(800f * quarter / MAX_BOUND_SIZE) = 200.
						int lastWidthIndex = originalBitmap.getWidth() - 1;
						int lastHeightIndex = originalBitmap.getHeight() - 1;
						String title = Util.getStringFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_TITLE);
						Log.d(Util.LOG_TAG, "PhotoDetailActivity title=" + title);
						brightnessValue = Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BRIGHTNESS);
						contrastValue = Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_CONTRAST);
						// Boolean(String) is true only for the text "true" in any letter case, so
						// any other text or null turns the blur off.
						blurFlag = new Boolean(Util.getStringFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_FLAG));
						blurLevel = Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_LEVEL);
						blurMargin = Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_BLUR_MARGIN);
						// The float multiplication happens before the division, so the integer
						// division that would truncate to 0 never occurs. The cast then truncates
						// the final product.
						startXIndex = (int)(((float)lastWidthIndex) *
								Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_START_X_INDEX) / Util.MAX_BOUND_SIZE);
						startYIndex = (int)(((float)lastHeightIndex) *
								Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_START_Y_INDEX) / Util.MAX_BOUND_SIZE);
						endXIndex = (int)(((float)lastWidthIndex) *
								Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_END_X_INDEX) / Util.MAX_BOUND_SIZE);
						endYIndex = (int)(((float)lastHeightIndex) *
								Util.getIntFromCursor(c, Util.PHOTO_EDIT_TABLE_COL_END_Y_INDEX) / Util.MAX_BOUND_SIZE);

						progressDialog.setMessage(
								getResources().getText(Util.getResId(R.string.msg_editing_photo)));
						// The dialog is shown before the thread starts, and the thread's posted
						// runnable dismisses it.
						progressDialog.show();
						EditThread edit = new EditThread(EditThread.MODE_DIORAMA);
						edit.start();
					}
					c.close();
				}
				break;
			// 写真回転ダイアログからの復帰
			case Util.REQUEST_ROTATE_PHOTO:
				if(resultCode == RESULT_OK) {
					progressDialog.setMessage(
							getResources().getText(Util.getResId(R.string.msg_editing_photo)));
					progressDialog.show();

	            	// The direction and angle must be stored in fields before the thread starts
	            	// because rotateBitmap and rotatePixcel read them from there. A missing extra
	            	// leaves -1, which matches no case.
	            	rotateDirectionValue = data.getIntExtra(Util.EXTRA_ROTATE_DIRECTION, -1);
	            	rotateAngleValue = data.getIntExtra(Util.EXTRA_ROTATE_ANGLE, -1);

	            	EditThread edit = new EditThread(EditThread.MODE_ROTATE);
	        		edit.start();
				}
				break;
			// 保存先ディレクトリ指定ダイアログからの復帰
			case Util.REQUEST_SAVE_CONFIRM:
				if(resultCode == RESULT_OK) {

	            	// Stored in a field both for SaveThread and so that the save dialog preselects
	            	// this choice the next time.
	            	saveDirValue = data.getIntExtra(Util.EXTRA_SAVE_DIR, -1);

	            	// 選択された保存先ディレクトリにファイルを保存する
	            	progressDialog.setMessage(
							getResources().getText(Util.getResId(R.string.msg_saving_photo)));
					progressDialog.show();

					SaveThread save = new SaveThread();
	        		save.start();

				}
				break;
			// 写真削除確認ダイアログからの復帰
			case Util.REQUEST_DELETE_CONFIRM:
				if(resultCode == RESULT_OK) {
					// 選択されたら削除処理
					if(photoFile.exists()) {
						photoFile.delete();
					}
					// A shared flag signalling that the stored photos changed; SaveThread sets it
					// as well.
					Util.updatePhotoFlag = true;
            		// 写真一覧画面へ戻る
					Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
					// Finishing with ON_STOP_FLAG_BACK makes the return to the list behave like
					// the back key.
					finish();
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);

		// All five items share one group and order 0, so they appear in the order they are added.
		menu.add(R.id.menu_grp_detail,
				R.id.menuitem_diorama, 0, Util.getResId(R.string.menuitem_diorama))
				.setIcon(android.R.drawable.ic_menu_report_image);
		menu.add(R.id.menu_grp_detail,
				R.id.menuitem_edit_photo, 0, Util.getResId(R.string.menuitem_edit_photo))
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(R.id.menu_grp_detail,
				R.id.menuitem_rotate_photo, 0, Util.getResId(R.string.menuitem_rotate_photo))
				.setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(R.id.menu_grp_detail,
				R.id.menuitem_save, 0, Util.getResId(R.string.menuitem_save))
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(R.id.menu_grp_detail,
				R.id.menuitem_delete, 0, Util.getResId(R.string.menuitem_delete))
				.setIcon(android.R.drawable.ic_menu_delete);

		return supRetVal;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

    	// The button sound plays for every selection, including ids that fall to the default
    	// branch and return false.
    	Util.playButtonSound();

    	Intent intent;
		switch (item.getItemId()) {
			case R.id.menuitem_diorama:
				retValue = true;

				// 外部（別アプリ）へ移動したフラグをOFFに設定
		    	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

				// ジオラマ設定選択ダイアログを表示
            	Cursor c = Util.getPhotoEditData();
            	// The selection dialog opens only when at least one diorama setting row exists.
            	// With none, a plain message is shown instead.
            	if(c != null && c.moveToFirst()) {
            		// 前回選択した位置を渡す

            		intent = new Intent();
            		intent.setComponent(new ComponentName(this, SelectDioramaSettingDialogActivity.class));
            		// Passes the last chosen row position so the dialog can highlight it.
            		intent.putExtra(Util.EXTRA_PRE_SELECTED_POSITION, selectDioramaValue);
            		startActivityForResult(intent, Util.REQUEST_DIORAMA_CONFIRM);
            		c.close();
            	} else {
            		if(c != null) {
            			c.close();
            		}
					// 写真編集情報が一件も登録されていない場合のメッセージダイアログ
					intent = new Intent();
					intent.setComponent(new ComponentName(this, MessageDialogActivity.class));
					intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_dialog_alert);
					intent.putExtra(Util.EXTRA_MSG_TITLE, Util.getResId(R.string.msgtitle_no_photo_edit));
					intent.putExtra(Util.EXTRA_MSG_CONTENT, Util.getResId(R.string.msg_no_photo_edit));
					intent.putExtra(Util.EXTRA_SIMPLE_MESSAGE_FLAG, true);
					// Started without a result because this message only informs the user and
					// needs no reply.
					startActivity(intent);
            	}
				break;
			case R.id.menuitem_edit_photo:
				retValue = true;
				// 外部（別アプリ）へ移動したフラグをOFFに設定
		    	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

				// 写真編集トップダイアログを表示
            	intent = new Intent();
        		intent.setComponent(new ComponentName(this, PhotoEditTopActivity.class));
        		startActivityForResult(intent, Util.REQUEST_EDIT_PHOTO);
				break;
			case R.id.menuitem_rotate_photo:
				retValue = true;
				// 外部（別アプリ）へ移動したフラグをOFFに設定
		    	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

				// 写真回転ダイアログを表示
            	intent = new Intent();
        		intent.setComponent(new ComponentName(this, PhotoRotateDialogActivity.class));
        		startActivityForResult(intent, Util.REQUEST_ROTATE_PHOTO);
				break;
			case R.id.menuitem_save:
				retValue = true;
				// 外部（別アプリ）へ移動したフラグをOFFに設定
		    	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

				// 保存先ディレクトリ指定ダイアログを表示
            	intent = new Intent();
        		intent.setComponent(new ComponentName(this, SelectSaveDirDialogActivity.class));
        		intent.putExtra(Util.EXTRA_PRE_SELECTED_POSITION, saveDirValue);
        		startActivityForResult(intent, Util.REQUEST_SAVE_CONFIRM);
				break;
			case R.id.menuitem_delete:
				retValue = true;
				// 外部（別アプリ）へ移動したフラグをOFFに設定
		    	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

				// 写真削除確認ダイアログを表示
            	intent = new Intent();
            	intent.setComponent(new ComponentName(this, MessageDialogActivity.class));
            	intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_menu_delete);
    			intent.putExtra(Util.EXTRA_MSG_TITLE, Util.getResId(R.string.msgtitle_conf_delete_photo));
    			intent.putExtra(Util.EXTRA_MSG_CONTENT, Util.getResId(R.string.msg_conf_delete_photo));
            	// Only RESULT_OK from this confirmation leads to the deletion in onActivityResult.
            	startActivityForResult(intent, Util.REQUEST_DELETE_CONFIRM);
				break;
			default:
				break;
		}
		return retValue;
	}

	/**
	 * ビットマップの回転処理時に呼び出され、回転されたビットマップを返す
	 * <pre>
	 * 回転処理はスレッドで実行したいので、ビットマップと配列は呼び出し元で生成したものを使う
	 * ただ、注意しなければならないのが、Bitmapの回転処理はそれに合わせて配列の幅（width）、
	 * 高さ（height）の値も変えてあげなければいかないということ
	 * </pre>
	 */
	private Bitmap rotateBitmap(Bitmap orgBitmap, int width, int height, int[] buf) {
		Log.d(Util.LOG_TAG, "PhotoDetailActivity rotateBitmap");
		// Fills the caller's buffer row by row with stride width, so buf must hold at least
		// width*height ints.
		orgBitmap.getPixels(buf, 0, width, 0, 0, width, height);
		// rotatePixcel returns a new array. The caller's buffer only serves as the read source and
		// can be reused for the next bitmap.
		buf = rotatePixcel(buf, width, height);

		Bitmap retBitmap = null;
		switch(rotateAngleValue) {
		// ９０度回転・・・高さと幅が入れ替わるので、逆にしたサイズで生成する
		case Util.ROTATE_ANGLE_90:
			// For example, a 640x480 source rotated by 90 degrees becomes 480 wide and 640 high,
			// and the rotated rows use stride height (480).
			retBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
			retBitmap.setPixels(buf, 0, height, 0, 0, height, width);
			break;
		// １８０度回転・・・高さと幅は変わらない
		case Util.ROTATE_ANGLE_180:
			// At 180 degrees the shape is unchanged, so the stride stays width.
			retBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			retBitmap.setPixels(buf, 0, width, 0, 0, width, height);
			break;
		default:
			break;
		}
		
		Bitmap tempBitmap = Bitmap.createBitmap(retBitmap);
		retBitmap.recycle();
		retBitmap = null;
		return tempBitmap;
	}

	/**
	 * 各画素の明るさ・コントラストを調整する
	 *
	 * @param buf ARGBの画素配列
	 */
	private int[] editBrightnessAndContrast(int[] buf) {
    	// This reduces to brightnessValue - 100, an offset added to every channel. For example,
    	// 120 gives +20 and 80 gives -20.
    	float lightValue = (((float)brightnessValue/100f) - 1)*100;
    	float contRatio = (float)contrastValue/100f;
    	// The contrast factor is squared. For example, 150 gives 1.5 squared = 2.25, 100 gives 1
    	// and leaves the image unchanged, and 50 gives 0.25.
    	float contBaisu = contRatio * contRatio;

		for(int i=0; i<buf.length; i++) {
			float red = (float)((buf[i] >> 16) & 0x000000ff );
			float green = (float)((buf[i] >> 8) & 0x000000ff );
			float blue = (float)((buf[i]) & 0x000000ff );

			// コントラスト処理
			// どのくらい画素の平均値と離れているかを考慮し値増減
			// （変化量）＝（距離）＊（コントラスト割合）
			// 明るさ処理もここでやってしまう
			float avgPix = (red + green + blue) / 3f;
			red = avgPix + (red - avgPix) * contBaisu + lightValue;
			green = avgPix + (green - avgPix) * contBaisu + lightValue;
			blue = avgPix + (blue - avgPix) * contBaisu + lightValue;

			// 色範囲のチェック
			red = chkLimit(red);
			green = chkLimit(green);
			blue = chkLimit(blue);
			// 処理された値を画素にセット
			buf[i] = Color.argb(255, (int)red, (int)green, (int)blue);
		}
		return buf;
	}

	/**
	 * 色の範囲をチェックする（０～２５５の範囲外になっていないかチェック）
	 *
	 * @param color RGBのいずれかの値
	 */
	private float chkLimit(float color) {
		float retValue;
		// Clamps to 0 through 255 before the int cast, because Color.argb expects each component
		// in that range.
		if(color < 0) {
			retValue = 0;
		} else if(color > 255) {
			retValue = 255;
		} else {
			retValue = color;
		}
		return retValue;
	}

	/**
	 * 回転が選択された場合に呼び出され、引数には回転前のピクセル値をもつ配列を渡し、
	 * 回転後のピクセル値を持つ配列を返す
	 *
	 * @param buf 回転前のピクセル値を持つ配列
	 */
	private int[] rotatePixcel(int[] buf, int width, int height) {
		// Rotation keeps the pixel count, so the output is the same length with a new row width.
		int[] retBuf = new int[width*height];
		// 横をｘ、縦をｙとした時のインデックスｎ値は
		// n = width * y + x
		// のようになるので、回転後の座標から求めたインデックスに各ピクセルをセットする
		for(int h=0; h<height; h++) {
			for(int w=0; w<width; w++) {
				int tempPixcel = buf[(h*width) + w];
				int newIndex = 0;
				switch(rotateAngleValue) {
				// 90度回転（回転後の幅はheight）
				case Util.ROTATE_ANGLE_90:

					// 時計回り：回転後の座標は (height-1-y, x)
					if(rotateDirectionValue == Util.ROTATE_DIRECTION_RIGHT) {
						// This equals w*height + (height-1-h): source row h becomes column
						// height-1-h of output row w. For example, with height 3, the pixel at
						// (w=0, h=0) goes to index 2.
						newIndex = (w + 1)*height + ((h + 1) * (-1));
					}
					// 反時計回り：回転後の座標は (y, width-1-x)
					else if(rotateDirectionValue == Util.ROTATE_DIRECTION_LEFT) {
						// Source row h becomes column h, and source column w becomes output row
						// width-1-w, with each output row height pixels wide.
						newIndex = ((width - 1 - w)*height) + h;
					}
					break;
				// 180回転
				case Util.ROTATE_ANGLE_180:
					// 回転後の座標は (width-1-x, height-1-y)
					newIndex = (width * height) - (w + 1) - (h * width);
					break;
				}
				retBuf[newIndex] = tempPixcel;
			}
		}
		return retBuf;
	}

	/**
	 * ジオラマ設定データに合わせてブラー画像に加工する処理を行う
	 * この処理はかなり重量級なので、極力処理をシンプル化し、演算回数を減らす事を実装する
	 * <p>
	 * ＜基本ロジック＞
	 * まず、中心に近い矩形の外周から実際にブラーを実行する（閾値からブラーレベルを取得）
	 * その後、中心に一番近い矩形からブラー画像を作っていく
	 * 一番外側と中心に一番近い矩形では、方向により二分割の形になるので、外側・中心側の順で
	 * 四角形を一つずつブラー処理を行う
	 * ＜矩形のブラー処理ロジック＞
	 * 平均積分法を利用したロジックとする
	 * 例）　平均積分法による平均値出力方法
	 * 1 2 3 4 5 6 7 8 9
	 * 1 1 2 2 3 4 5 6 7
	 * X a b c d e f g h
	 *   |   |       |
	 *   1   3       8
	 */
	private int[] makeDiorama(int[] buf, int width, int height) {

        // The blurred area extends (blurLevel-1)*blurMargin beyond the sharp rectangle on every
        // side. For example, with startXIndex 100, blurLevel 3 and blurMargin 10, startBoundX is
        // 80, and it may be negative or past the image edge.
        int startBoundX = startXIndex - ((blurLevel-1)*blurMargin);
        int endBoundX = endXIndex + ((blurLevel-1)*blurMargin);
        int startBoundY = startYIndex - ((blurLevel-1)*blurMargin);
        int endBoundY = endYIndex + ((blurLevel-1)*blurMargin);

        // Every blur pass reads from this copy of the brightness-adjusted pixels and writes into
        // buf. Because of this, passes never blur pixels that an earlier pass has already blurred.
        int[][] editBuf = new int[height][width];// 元データ読み取り
        for(int y=0; y<height; y++){
        	for(int x=0; x<width; x++){
            	editBuf[y][x] = buf[(y*width) + x];// 元データ読み取り　→　実データを壊さないようにバッファに取得しておく
        	}
        }
        Log.d(Util.LOG_TAG, "startBoundX=" + startBoundX + " startBoundY=" + startBoundY +
        					" endBoundX=" + endBoundX + " endBoundY=" + endBoundY);

        // まずは、一番外側の上下左右を取得
        int[] realBounds = getRealBoundsSelectedBlurLevel(
        			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_TOP);
        // The four outermost regions get the full blurLevel. Each pass runs only if its region is
        // non-empty; for example, the top one runs only when startBoundY is at least 1.
        if(realBounds[Util.B_IDX_END_Y] >= 0) {
            // The top region spans the full width, so it covers the corners. The left and right
            // regions are limited to the rows between the top and bottom regions.
            buf = setBlurPixels(buf, editBuf, width, height, realBounds, blurLevel);
        }
        realBounds = getRealBoundsSelectedBlurLevel(
    			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_LEFT);
        if(realBounds[Util.B_IDX_END_X] >= 0) {
            // Runs only when startBoundX is at least 1, so that the left region holds at least one
            // column.
            buf = setBlurPixels(buf, editBuf, width, height, realBounds, blurLevel);
        }
        realBounds = getRealBoundsSelectedBlurLevel(
    			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_RIGHT);
        // Runs only when endBoundX+1 is still inside the image.
        if(realBounds[Util.B_IDX_START_X] < width) {
            buf = setBlurPixels(buf, editBuf, width, height, realBounds, blurLevel);
        }
        realBounds = getRealBoundsSelectedBlurLevel(
    			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_BOTTOM);
        // Runs only when endBoundY+1 is still inside the image.
        if(realBounds[Util.B_IDX_START_Y] < height) {
            buf = setBlurPixels(buf, editBuf, width, height, realBounds, blurLevel);
        }

        // 一番内側の矩形を除き、ブラー画像を作っていく
        // ブラー実行ループ内のブラーレベル値は 現在のブラーレベル値 - 1 の値が入っているので、
        // 一番内側の矩形は計算されず処理される
        for(int currentBoundBlurLevel=blurLevel-1; currentBoundBlurLevel>0; currentBoundBlurLevel--) {
        	// 上・左のブラー処理
            realBounds = getRealBounds(
            			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_TOP);
            // Each loop pass blurs one ring that is blurMargin thick, with the level falling by
            // one per ring. For example, with blurLevel 3 and margin 10, the outside uses level 3,
            // the first ring level 2 and the next ring level 1, and the rectangle at
            // startXIndex..endXIndex stays sharp. The checks skip a band that lies wholly outside
            // the image.
            if(realBounds[Util.B_IDX_START_Y] >= 0) {
                buf = setBlurPixels(buf, editBuf, width, height, realBounds, currentBoundBlurLevel);
            }
            realBounds = getRealBounds(
        			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_LEFT);
            if(realBounds[Util.B_IDX_START_X] >= 0) {
                buf = setBlurPixels(buf, editBuf, width, height, realBounds, currentBoundBlurLevel);
            }
            // 右・下のブラー処理
            realBounds = getRealBounds(
        			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_RIGHT);
            if(realBounds[Util.B_IDX_START_X] < width) {
                buf = setBlurPixels(buf, editBuf, width, height, realBounds, currentBoundBlurLevel);
            }
            realBounds = getRealBounds(
        			width, height, startBoundX, startBoundY, endBoundX, endBoundY, Util.BOUND_KBN_BOTTOM);
            if(realBounds[Util.B_IDX_START_Y] < height) {
                buf = setBlurPixels(buf, editBuf, width, height, realBounds, currentBoundBlurLevel);
            }

    	    // Shrinks the bounds to the next inner ring.
    	    startBoundX += blurMargin;
    	    startBoundY += blurMargin;
    	    endBoundX -= blurMargin;
    	    endBoundY -= blurMargin;
        }
    	return buf;
	}

	/**
	 * 任意のブラーレベルの処理を行うために使用される領域矩形の上下左右値を取得する。
	 * なお、返されるポイントすべて、配列のインデックス値であり実ピクセル値
	 * とX、Yが逆になる点に注意すること
	 * @return int[] 左・右・上・下（上下に関しては数字の並びが大きい方）の矩形値
	 */
	private int[] getRealBoundsSelectedBlurLevel(
					int width, int height, int startBoundX, int startBoundY, int endBoundX, int endBoundY, int boundKbn) {

		// Filled through the Util.B_IDX_* positions, which every caller uses to read the result.
		int[] retBounds = new int[4];
		switch(boundKbn) {
			// 上、下の領域
			case Util.BOUND_KBN_TOP:
			case Util.BOUND_KBN_BOTTOM:

		        // Top and bottom regions run the full image width and need no clamping of X.
		        retBounds[Util.B_IDX_START_X] = 0;
		        retBounds[Util.B_IDX_END_X] = width-1;

		        // 上の領域時の上下指定
		        if(boundKbn == Util.BOUND_KBN_TOP) {
		            retBounds[Util.B_IDX_START_Y] = 0;
		            retBounds[Util.B_IDX_END_Y] = startBoundY-1;
		        } else {
		        // 下の領域時の上下指定
		            retBounds[Util.B_IDX_START_Y] = endBoundY+1;
		            retBounds[Util.B_IDX_END_Y] = height-1;
		        }
				break;

			// 左・右の領域
			case Util.BOUND_KBN_LEFT:
			case Util.BOUND_KBN_RIGHT:

		    	// Left and right regions are clamped vertically to the image, so a bound outside
		    	// the image still yields valid rows.
		    	if(startBoundY < 0) {
		        	retBounds[Util.B_IDX_START_Y] = 0;
		        } else {
		        	retBounds[Util.B_IDX_START_Y] = startBoundY;
		        }
		        if(endBoundY >= height-1) {
		        	retBounds[Util.B_IDX_END_Y] = height-1;
		        } else {
		        	retBounds[Util.B_IDX_END_Y] = endBoundY;
		        }
		        if(boundKbn == Util.BOUND_KBN_LEFT){
	            	retBounds[Util.B_IDX_START_X] = 0;
	            	// This becomes -1 when startBoundX is 0 or less, which the caller treats as an
	            	// empty region.
	            	retBounds[Util.B_IDX_END_X] = startBoundX-1;
		        } else {
	            	retBounds[Util.B_IDX_START_X] = endBoundX+1;
	            	retBounds[Util.B_IDX_END_X] = width-1;
		        }
				break;
			default:
		}
		return retBounds;
	}

	/**
	 * 任意のブラーレベルの処理を行うために使用される領域矩形の上下左右値を取得する。
	 * なお、返されるポイントすべて、配列のインデックス値であり実ピクセル値
	 * とX、Yが逆になる点に注意すること
	 * @return int[] 左・右・上・下（上下に関しては数字の並びが大きい方）の矩形値
	 */
	private int[] getRealBounds(
				int width, int height, int startBoundX, int startBoundY, int endBoundX, int endBoundY, int boundKbn) {
		int[] retBounds = new int[4];
		switch(boundKbn) {
			// 上、下の領域
			case Util.BOUND_KBN_TOP:
			case Util.BOUND_KBN_BOTTOM:
		    	retBounds[Util.B_IDX_START_X] = -1;
		    	retBounds[Util.B_IDX_END_X] = -1;
		        // 上の領域時の上下指定・・・ブラーマージン施行分のループ処理を行い、画面内に存在する領域を上下の値とする
		        if(boundKbn == Util.BOUND_KBN_TOP) {

		            // The top band covers rows startBoundY to startBoundY+blurMargin-1.
		            retBounds[Util.B_IDX_START_Y] = startBoundY;
		            retBounds[Util.B_IDX_END_Y] = blurMargin - 1 + startBoundY;

		            // 上下部分を解析
            		for(int i=0; i<blurMargin; i++) {
            			// Raises the start to the first band row inside the image. When no band
            			// row is inside, the start stays negative, and makeDiorama skips the band.
            			int temp = startBoundY+i;
            			if(temp >= 0) {
            				retBounds[Util.B_IDX_START_Y] = temp;
            				break;
            			}
            		}
		        } else {
		        // 下の領域時の上下指定・・・ブラーマージン施行分のループ処理を行い、画面内に存在する領域を上下の値とする
		            retBounds[Util.B_IDX_START_Y] = endBoundY - (blurMargin - 1);
		            retBounds[Util.B_IDX_END_Y] = endBoundY;

		            // 上下部分を解析
            		for(int i=0; i<blurMargin; i++) {
            			// Lowers the end to the last band row inside the image. When none is
            			// inside, START_Y stays at or above height, and the band is skipped.
            			int temp = endBoundY-i;
            			if(temp < height) {
            				retBounds[Util.B_IDX_END_Y] = temp;
            				break;
            			}
            		}
		        }
		    	// Top and bottom bands span the whole current bound width clamped to the image, so
		    	// they include the ring's corners.
		    	if(startBoundX < 0) {
		        	retBounds[Util.B_IDX_START_X] = 0;
		        } else {
		        	retBounds[Util.B_IDX_START_X] = startBoundX;
		        }
		        if(endBoundX >= width) {
		        	retBounds[Util.B_IDX_END_X] = width - 1;
		        } else {
		        	retBounds[Util.B_IDX_END_X] = endBoundX;
		        }
				break;

			// 左・右の領域
			case Util.BOUND_KBN_LEFT:
			case Util.BOUND_KBN_RIGHT:
				// 上・下部分を読み取り範囲としてセット
		        retBounds[Util.B_IDX_START_Y] = blurMargin + startBoundY;
		        retBounds[Util.B_IDX_END_Y] = endBoundY - blurMargin;

		        // 左・右場合分け
		        if(boundKbn == Util.BOUND_KBN_LEFT){
		            retBounds[Util.B_IDX_START_X] = startBoundX;
		            retBounds[Util.B_IDX_END_X] = blurMargin - 1 + startBoundX;

		            // 左右部分を解析
            		for(int i=0; i<blurMargin; i++) {
            			// For example, with startBoundX -5 and margin 10, the band is -5..4 and
            			// the start becomes 0. With -15 the band -15..-6 has no column inside, so
            			// the start stays negative and the band is skipped.
            			int temp = startBoundX+i;
            			if(temp >= 0) {
            				retBounds[Util.B_IDX_START_X] = temp;
            				break;
            			}
            		}
		        } else {
		            retBounds[Util.B_IDX_START_X] = endBoundX - (blurMargin - 1);
		            retBounds[Util.B_IDX_END_X] = endBoundX;

		            // 左右部分を解析
            		for(int i=0; i<blurMargin; i++) {
            			int temp = endBoundX-i;
            			if(temp < width) {
            				retBounds[Util.B_IDX_END_X] = temp;
            				break;
            			}
            		}
		        }
		        // 上下部分の範囲処理・・・画面からはみ出してしまう場合の対応処理
		        if(retBounds[Util.B_IDX_START_Y] < 0) {
		        	// Clamps rows that pass outside the image after the corner rows are left out.
		        	retBounds[Util.B_IDX_START_Y] = 0;
		        }
		        if(retBounds[Util.B_IDX_END_Y] >= height) {
		        	retBounds[Util.B_IDX_END_Y] = height-1;
		        }
				break;
			default:
		}
		return retBounds;
	}

	/**
	 * バッファを取得する範囲を返す
	 * （バッファを取得する際は、矩形の左右上下のブラーレベル×１の範囲値を取得する）
	 * @return int[] 左右上下の幅
	 */
	private int[] getBufferBounds(int width, int height, int startBoundX, int endBoundX, int startBoundY,
			int currentBoundBlurLevel) {

		// 左・右のバッファインデックスを目標点にセットしておく
		int[] retBounds = {startBoundX, endBoundX, startBoundY, startBoundY};

        // 画面内に収まる範囲で、ブラーレベル値分だけ外側へ広げる
		for(int i=currentBoundBlurLevel; i>0; i--) {
			// Tries the full level first and then smaller steps, keeping the farthest index inside
			// the image. For example, startBoundX 3 with level 5 tries -2 and -1, then takes 0. If
			// none fits, the target itself is kept.
			int temp = startBoundX-i;
			if(temp >= 0) {
				retBounds[Util.B_IDX_START_X] = temp;
				break;
			}
		}
		for(int i=currentBoundBlurLevel; i>0; i--) {
			int temp = endBoundX+i;
			if(temp < width) {
				retBounds[Util.B_IDX_END_X] = temp;
				break;
			}
		}

		for(int i=currentBoundBlurLevel; i>0; i--) {
			int temp = startBoundY-i;
			if(temp >= 0) {
				retBounds[Util.B_IDX_START_Y] = temp;
				break;
			}
		}
		for(int i=currentBoundBlurLevel; i>0; i--) {
			// The end row is taken from startBoundY, not the region's end. Together with the start
			// it marks the rows summed before the first output row, and setBlurPixels then slides
			// that window downward.
			int temp = startBoundY+i;
			if(temp < height) {
				retBounds[Util.B_IDX_END_Y] = temp;
				break;
			}
		}
		return retBounds;
	}

	/**
	 * Box-blurs every pixel in realBounds with a (2*level+1)-square window taken from readBuf and
	 * writes the averages into buf. Per-column running sums move down one row at a time, and a
	 * running row total moves across the columns, so each pixel costs a constant number of
	 * additions. Window parts outside the image are left out of both the sums and the pixel count.
	 */
	private int[] setBlurPixels(int[] buf, int[][] readBuf, int width, int height,
								int[] realBounds, int currentBoundBlurLevel) {

    	// バッファ取得処理の初期値
		int initSettingIndex = realBounds[Util.B_IDX_START_X] + currentBoundBlurLevel;
        // initSettingIndex marks where the horizontal pre-sum stops, so that the first output
        // column only needs to add column x+level.
        if(initSettingIndex > width-1) {
        	initSettingIndex = width-1;
        }

        // ブラーを実行する範囲を座標にセットする
		// 左、右、上、下
		// ここで設定された値は、ブラー範囲指定ではなく、
		// バッファ取得領域として使用する点に注意すること
        int[] bufBounds = getBufferBounds(
        					width, height, realBounds[Util.B_IDX_START_X], realBounds[Util.B_IDX_END_X],
        					realBounds[Util.B_IDX_START_Y], currentBoundBlurLevel);

        // まず、初期化処理
        int[] redBuf = new int[bufBounds[Util.B_IDX_END_X]+1]; // バッファ使用する幅の大きさで生成
        // The column-sum arrays are indexed by absolute x, so they are sized to the largest x the
        // window uses plus one.
        int[] greenBuf = new int[redBuf.length];
        int[] blueBuf = new int[redBuf.length];

        // 周辺情報取得処理・・・ブラーを実行する領域の上側の列合計を取得
        for(int iy=bufBounds[Util.B_IDX_START_Y]; iy<bufBounds[Util.B_IDX_END_Y]; iy++) {
        	// Pre-sums rows from bufStartY to bufEndY-1, which is startY-level..startY+level-1
        	// when these lie inside the image. The first output row then adds row startY+level to
        	// complete its window.
        	for(int ix=bufBounds[Util.B_IDX_START_X]; ix<=bufBounds[Util.B_IDX_END_X]; ix++) {
        		redBuf[ix] += (readBuf[iy][ix]>>16) & 0xff;
        		greenBuf[ix] += (readBuf[iy][ix]>>8) & 0xff;
        		blueBuf[ix] += readBuf[iy][ix] & 0xff;
        	}
        }
        for(int y=realBounds[Util.B_IDX_START_Y]; y<=realBounds[Util.B_IDX_END_Y]; y++){
            // 変換処理・・・ここでバッファ領域のY値を加減算することでブラーを実行する領域全体へ範囲を広める
        	for(int x=bufBounds[Util.B_IDX_START_X]; x<=bufBounds[Util.B_IDX_END_X]; x++){
                // y座標が＋値、－値でマージンを越えないかをチェック
                if(y + currentBoundBlurLevel < height){
            		// Adds the row entering the window below. When that row falls outside the
            		// image and the band starts on the last row, the row itself is added instead.
            		redBuf[x] += (readBuf[y + currentBoundBlurLevel][x]>>16) & 0xff;
            		greenBuf[x] += (readBuf[y + currentBoundBlurLevel][x]>>8) & 0xff;
            		blueBuf[x] += readBuf[y + currentBoundBlurLevel][x] & 0xff;
                } else if(realBounds[Util.B_IDX_START_Y] == (height-1)) {
                	// Y範囲まで全部足してます
            		redBuf[x] += (readBuf[y][x]>>16) & 0xff;
            		greenBuf[x] += (readBuf[y][x]>>8) & 0xff;
            		blueBuf[x] += readBuf[y][x] & 0xff;
                }
                // ブラー範囲から外れた行を差し引く
                // マイナスのインデックスを取得する場合は引かない
	    		if(y - currentBoundBlurLevel - 1 >= 0) {
	        		if(y != realBounds[Util.B_IDX_START_Y]) {
	            		// Removes the row that left the window above. This is skipped on the
	            		// band's first row because the pre-sum never included that row.
	            		redBuf[x] -= (readBuf[y - currentBoundBlurLevel - 1][x]>>16) & 0xff;
	            		greenBuf[x] -= (readBuf[y - currentBoundBlurLevel - 1][x]>>8) & 0xff;
	            		blueBuf[x] -= readBuf[y - currentBoundBlurLevel - 1][x] & 0xff;
	        		}
	            }
        	}

            // Horizontal totals restart for each row because the column sums have just changed.
            float redTotal = 0;
            float greenTotal = 0;
            float blueTotal = 0;

        	// 初期化処理
    		for(int initX=bufBounds[Util.B_IDX_START_X]; initX < initSettingIndex; initX++) {
        		// Pre-sums the columns from bufStartX up to initSettingIndex-1, so the first
        		// output column only adds column x+level.
        		redTotal += redBuf[initX];
        		greenTotal += greenBuf[initX];
        		blueTotal += blueBuf[initX];
    		}

    		for(int x=realBounds[Util.B_IDX_START_X]; x<=realBounds[Util.B_IDX_END_X]; x++){
                // The divisor counts only pixels inside the image, so edge pixels average over a
                // smaller window rather than treating missing pixels as black.
                int bufCntWidth = 1;
                int bufCntHeight = 1;
                // +, -の処理・・・いずれの座標もマージンを越えない位置であることのチェックを行う
                if(x + currentBoundBlurLevel < width){
            		// 右側の処理
            		redTotal += redBuf[x + currentBoundBlurLevel];
            		greenTotal += greenBuf[x + currentBoundBlurLevel];
            		blueTotal += blueBuf[x + currentBoundBlurLevel];
            		bufCntWidth += currentBoundBlurLevel;
                } else {
                	// Near the right edge, only the columns that actually exist to the right are
                	// counted.
                	bufCntWidth += (width-1) - x;
                }
                // マイナスのインデックスを取得する場合は引かない
                if(x - currentBoundBlurLevel - 1 >= 0) {
            		// 左側の処理
            		redTotal -= redBuf[x - currentBoundBlurLevel - 1];
            		greenTotal -= greenBuf[x - currentBoundBlurLevel - 1];
            		blueTotal -= blueBuf[x - currentBoundBlurLevel - 1];
            		bufCntWidth += currentBoundBlurLevel;
                } else {
                	// Near the left edge, the x columns to the left are counted.
                	bufCntWidth += x;
                }
                // 平均を取る画素数の高さ方向を求める
                if(y + currentBoundBlurLevel < height){
                	bufCntHeight += currentBoundBlurLevel;
                } else {
                	bufCntHeight += (height-1) - y;
                }
                if(y - currentBoundBlurLevel - 1 >= 0) {
                	bufCntHeight += currentBoundBlurLevel;
                } else {
                	bufCntHeight += y;
                }

                // Away from the edges with level 2, the window is 5 by 5, so each channel total is
                // divided by 25 using integer division.
                int pixelTotal = bufCntWidth * bufCntHeight;
                int red = (int)redTotal / pixelTotal;
                int green = (int)greenTotal / pixelTotal;
                int blue = (int)blueTotal  / pixelTotal;
                // The result is written opaque, whatever the source alpha was.
                buf[(y*width) + x] =
                		0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        return buf;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 画面反転しても何も処理を行わない
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// A touch anywhere on the photo opens the options menu with a sound.
    	Util.playMenuSound();
    	openOptionsMenu();
        return false;
	}

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	Util.playMenuSound();
    }

    /**
     * 画像編集に関するスレッド処理のクラス
     */
    class EditThread extends Thread {

    	/**
    	 * Chooses which edit run performs. A value matching no constant only refreshes the view
    	 * and dismisses the dialog.
    	 */
    	private int mode;
    	public static final int MODE_EDIT_BRIGHT_AND_CONTRAST = 16;
    	public static final int MODE_ROTATE = 32;
    	public static final int MODE_DIORAMA = 48;
    	public EditThread(int mode){
    		this.mode = mode;
    	}

    	public void run(){
    		// The size is read before any rotation. Both bitmaps have this size at that moment, so
    		// one buffer serves both rotations.
    		int height = copyedBitmap.getHeight();
            int width = copyedBitmap.getWidth();
            int[] buf = new int[width*height];
            switch(mode) {
            // This mode changes no pixels and only refreshes the view and dismisses the dialog.
            case MODE_EDIT_BRIGHT_AND_CONTRAST:
            	break;
            case MODE_ROTATE:
            	// Both bitmaps are rotated so later diorama edits from originalBitmap still fit
            	// copyedBitmap's size.
            	originalBitmap = rotateBitmap(originalBitmap, width, height, buf);
            	copyedBitmap = rotateBitmap(copyedBitmap, width, height, buf);
            	break;
            case MODE_DIORAMA:
            	// Each diorama edit starts from originalBitmap, so edits replace one another
            	// instead of stacking, while earlier rotations are kept.
            	originalBitmap.getPixels(buf, 0, width, 0, 0, width, height);

            	// 明るさ・コントラスト処理を行う
            	buf = editBrightnessAndContrast(buf);

            	// ブラー用の処理を行う
            	if(blurFlag == true) {
            		buf = makeDiorama(buf, width, height);
            	}
            	copyedBitmap.setPixels(buf, 0, width, 0, 0, width, height);

            	break;
            default:
            }

    		// The view and dialog may only be touched on the main thread, so this work is posted
    		// through the handler.
    		handler.post(new Runnable() {
                @Override
                public void run() {
    		        progressDialog.dismiss();
            		image.setImageBitmap(copyedBitmap);
    				System.gc();
                }
            });
    	}
    }

    /**
     * 画像保存用のスレッドクラス
     */
    class SaveThread extends Thread {
    	public void run(){
			try {
				// SAVE_DIR_INTERNAL overwrites the internal file and SAVE_DIR_EXTERNAL writes a
				// copy to external storage. Any other value, such as -1 from a missing extra,
				// writes nothing but still sets updatePhotoFlag.
				switch(saveDirValue) {
					// 内部ストレージの場合は、そのまま上書き保存
					case Util.SAVE_DIR_INTERNAL:
						// Overwrites the source photo in place with PNG bytes, whatever the
						// original format was.
						FileOutputStream fos = new FileOutputStream(photoFile);
						copyedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						break;
					// 外部ストレージの場合は、アプリ名のディレクトリに同じファイル名で保存
					case Util.SAVE_DIR_EXTERNAL:
						File storagedir = new File(
								Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Util.resource.getString(R.string.app_name));
						if(!storagedir.exists()) {
							storagedir.mkdirs();
						}
						// デバッグログ出力
						Log.d(Util.LOG_TAG, "storagedir=" + storagedir.getAbsolutePath());

						File saveFile = new File(storagedir.getAbsolutePath() + "/" + fileName);

						FileOutputStream fOutPutStream = new FileOutputStream(saveFile);
 						copyedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutPutStream);
 						fOutPutStream.close();

 						// Starts an asynchronous scan so the new file can be found in the media
 						// store.
 						new MediaScannerNotifier(PhotoDetailActivity.this, saveFile);
						break;
					default:
				}
				// Reached only when the writes throw no exception.
				Util.updatePhotoFlag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		// Posted after the try block so the dialog is dismissed even when saving fails.
    		handler.post(new Runnable() {
                @Override
                public void run() {
                	progressDialog.dismiss();
                }
            });
    	}
    }

	/**
	 * 保存した画像をメディアスキャナに登録し、表示するクラス
	 */
	class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mConnection;
		private File mFile;

		/**
		 * connect() returns at once, and the scan starts later in onMediaScannerConnected.
		 */
		public MediaScannerNotifier(Context context, File file) {
			mFile = file;
			mConnection = new MediaScannerConnection(context, this);
			mConnection.connect();
		}
		/**
		 * メディアスキャナへの接続が完了すると呼び出される。
		 * 保存したファイルのスキャンを開始する。
		 */
		@Override
		public void onMediaScannerConnected() {
			// A null MIME type lets the scanner infer the type from the file extension.
			mConnection.scanFile(mFile.getAbsolutePath(), null);
		}
		/**
		 * onMediaScannerConnected()でスキャンを開始した場合、完了時にここが呼び出される。
		 */
		@Override
		public void onScanCompleted(String path, Uri uri) {
			// When the scan yields a content URI, a viewer for it is opened, and the connection is
			// closed in either case.
			try {
				// 正常に完了すると、uriの値がnullにならない
				if(uri != null) {
					// スキャンした画像を表示する
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
			} finally {
				// ファイルスキャン接続停止
				mConnection.disconnect();
			}
		};
	}
}
