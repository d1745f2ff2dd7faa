/*
 * Shows a dialog-style screen where the user picks one row of the photo-edit data, listed by its
 * title column in a spinner, and returns that choice to the caller. The caller's pre-selected
 * index arrives in the starting intent. OK and Cancel first play a press animation, and the inner
 * listener sets the result and finishes only when that animation ends. Background music is set up
 * on start and resume and checked for stopping on pause. The shared Util.onStopFlag is set
 * whenever the screen is left by back, OK or Cancel.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectDioramaSettingDialogActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private Spinner spinnerDioramaSetting;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left-icon feature has to be requested before setContentView, because the window
        // refuses feature requests once content is set; the drawable can only be assigned
        // afterwards.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.select_diorama_setting_dialog);
		//タイトルバーの左側に設定したいアイコンのイメージを設定
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		        android.R.drawable.ic_menu_report_image);
        this.setTitle(Util.getResId(R.string.msgtitle_conf_make_diorama));

        ((TextView)findViewById(R.id.msg_content)).setText(Util.getResId(R.string.msg_conf_make_diorama));
        ((TextView)findViewById(R.id.txt_select_diorama_setting_label)).setText(Util.getResId(R.string.txt_select_diorama_setting_label));

        //呼び出し元で選択済みの位置をIntentで受け取る。
        Intent intent = getIntent();
        // A missing extra falls back to 0, which selects the first row.
        int dioramaSettingIndex = intent.getIntExtra(Util.EXTRA_PRE_SELECTED_POSITION, 0);      
        
        spinnerDioramaSetting = initSpinner(R.id.spinner_select_diorama_setting);
        
        // The selection is applied after the adapter is attached, so the index refers to cursor
        // rows; the first selection callback it causes is the one SpinnerSelectedListener swallows
        // without sound.
        spinnerDioramaSetting.setSelection(dioramaSettingIndex);

        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_ok)).setOnFocusChangeListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnFocusChangeListener(this);
	}

	private Spinner initSpinner(int spinnerId) {
		Spinner spinner = (Spinner)findViewById(spinnerId);
		// The cursor is handed to the adapter, which holds it until onDestroy swaps it out; each
		// row shows the title column in the standard one-line text view.
		Cursor c = Util.getPhotoEditData();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, c,
				new String[] { Util.PHOTO_EDIT_TABLE_COL_TITLE },
				new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setOnFocusChangeListener(this);
		return spinner;
	}
	
	/**
	 * Activity開始時にサウンドの再生を開始
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Util.initBGM(this);
	}
	
	/**
	 * Activity再開時にサウンドの再生を開始
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.initBGM(this);
	}
	/**
	 * Activity一時停止時にサウンドの再生を停止
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		Util.chkStopBGM();
	}

	/**
	 * Activity終了時に設定一覧のカーソルを閉じる
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((SimpleCursorAdapter) spinnerDioramaSetting.getAdapter()).changeCursor(null);
	}
	
	/**
	 * 戻るボタン押下時に止める
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key first goes to the default handling, and that result is returned unchanged;
		// setting the flag on back is only an extra side effect.
		boolean retFlag = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
			break;
		default:
			break;
		}
		return retFlag;
	}
	
	/**
	 * ボタン(Button)のonClick
	 * 
	 * @param v
	 *            対象のビューオブジェクト
	 */
	public void onClick(View v) {
		// The click does not act at once: the press animation plays and the view's id is carried
		// into MyListener, which acts when the animation ends, while the button sound plays
		// immediately.
		Animation an = AnimationUtils.loadAnimation(this, R.anim.button);
		MyListener myListener = new MyListener(v.getId());
		an.setAnimationListener(myListener);
		v.startAnimation(an);
		Util.playButtonSound();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		Util.playSelectSound(hasFocus);
	}
	
	/**
	 * Runs a button's action after its press animation ends, choosing by the id captured at click
	 * time; ids other than OK and Cancel do nothing.
	 */
	class MyListener implements Animation.AnimationListener {
		
		private int viewId;
	
		public MyListener(int viewId) {
			this.viewId = viewId;
		}
		
		public void onAnimationStart(Animation animation) {
		}
	
		public void onAnimationEnd(Animation animation) {
			switch (viewId) {
			case R.id.btn_ok:
	            Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
				
	            Intent intent = new Intent(); 
	            // The index put under EXTRA_DIORAMA_SETTING_INDEX is whatever
	            // getLastVisiblePosition reports at the moment the animation finishes.
	            intent.putExtra(Util.EXTRA_DIORAMA_SETTING_INDEX, spinnerDioramaSetting.getLastVisiblePosition());
	            SelectDioramaSettingDialogActivity.this.setResult(RESULT_OK,intent);
	            SelectDioramaSettingDialogActivity.this.finish();
				break;
			case R.id.btn_cancel:
				Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
				// Cancel sends no data back, so the caller sees RESULT_CANCELED with a null
				// intent.
				SelectDioramaSettingDialogActivity.this.setResult(RESULT_CANCELED,null);
				SelectDioramaSettingDialogActivity.this.finish();
				break;
			default:
				break;
			}
		}
	
		public void onAnimationRepeat(Animation animation) {
		}
	
	}

	
    /**
     * 画面回転時にここが呼ばれる
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling runs here; neither the spinner nor the labels are rebuilt.
        super.onConfigurationChanged(newConfig);

    }
	
}
