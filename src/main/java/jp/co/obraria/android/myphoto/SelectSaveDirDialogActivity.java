/*
 * Shows a dialog-style screen where the user picks a save folder from a string-array resource in a
 * spinner, and returns the chosen index to the caller. The pre-selected index arrives in the
 * starting intent. OK and Cancel play a press animation first, and the inner listener sets the
 * result and finishes only when it ends. Background music is set up on start and resume and
 * checked for stopping on pause. Util.onStopFlag is set whenever the screen is left by back, OK or
 * Cancel.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectSaveDirDialogActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private Spinner spinnerSaveDir;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon feature must be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.select_save_dir_dialog);
		//タイトルバーの左側に設定したいアイコンのイメージを設定
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		        android.R.drawable.ic_menu_save);
        this.setTitle(Util.getResId(R.string.title_conf_save_photo));

        ((TextView)findViewById(R.id.msg_content)).setText(Util.getResId(R.string.msg_conf_save_photo));
        ((TextView)findViewById(R.id.txt_save_dir_label)).setText(Util.getResId(R.string.txt_save_dir_label));
        
        //呼び出し元で選択済みの位置をIntentで受け取る。
        Intent intent = getIntent();
        // Without the extra the index is 0, the first entry of the array.
        int saveDirIndex = intent.getIntExtra(Util.EXTRA_PRE_SELECTED_POSITION, 0);      
        
        // The array id goes through Util.getResId before the adapter loads it, so the entries
        // shown come from whichever array that call returns.
        spinnerSaveDir = initSpinner(R.id.spinner_save_dir, Util.getResId(R.array.save_dirs));
        // The selection is set only after the adapter is attached, so the index must lie within
        // the array's length.
        spinnerSaveDir.setSelection(saveDirIndex);

        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_ok)).setOnFocusChangeListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnFocusChangeListener(this);
	}

	private Spinner initSpinner(int spinnerId, int txtArrayResId) {
		Spinner spinner = (Spinner)findViewById(spinnerId); 
		// createFromResource reads the whole string array up front, so unlike a cursor adapter
		// nothing needs closing when the activity ends.
		ArrayAdapter<CharSequence> saveDirAdapter = ArrayAdapter.createFromResource(this
				,txtArrayResId ,android.R.layout.simple_spinner_item); 
		saveDirAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(saveDirAdapter); 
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
	 * 戻るボタン押下時に止める
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default key handling runs first and its result is returned; back additionally sets
		// the shared stop flag.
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
		// The action is deferred until the press animation ends; the view id is captured now for
		// MyListener, and the sound plays at once.
		Animation an = AnimationUtils.loadAnimation(this, R.anim.button);
		MyListener myListener = new MyListener(v.getId());
		an.setAnimationListener(myListener);
		v.startAnimation(an);
		Util.playButtonSound();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		Util.playSelectSound(hasFocus);
	}
	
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
	            // Both the debug line and the result read getLastVisiblePosition when the
	            // animation finishes, and the result carries that value under EXTRA_SAVE_DIR.
	            Log.d(Util.LOG_TAG, "PhotoRotateDialogActivity spinnerSaveDir=" + spinnerSaveDir.getLastVisiblePosition());
	            intent.putExtra(Util.EXTRA_SAVE_DIR, spinnerSaveDir.getLastVisiblePosition());
	            SelectSaveDirDialogActivity.this.setResult(RESULT_OK,intent);
	            SelectSaveDirDialogActivity.this.finish();
				break;
			case R.id.btn_cancel:
				Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
				// Cancel returns a null intent with RESULT_CANCELED.
				SelectSaveDirDialogActivity.this.setResult(RESULT_CANCELED,null);
				SelectSaveDirDialogActivity.this.finish();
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
        // Only the default handling runs; the spinner keeps its adapter and selection.
        super.onConfigurationChanged(newConfig);

    }
	
}
