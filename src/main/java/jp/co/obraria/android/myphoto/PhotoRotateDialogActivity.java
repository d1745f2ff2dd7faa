/*
 * Dialog-style activity with two spinners, one of rotation directions and one of angles, each
 * filled from a string-array resource, plus OK and Cancel buttons. A button click starts a button
 * animation and sound right away. The result is sent only when the animation ends, from
 * MyListener: for OK it puts a position from each spinner into the result intent, for Cancel it
 * returns RESULT_CANCELED, and either way the activity finishes. Util.onStopFlag is set to
 * ON_STOP_FLAG_BACK on each of these exits.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class PhotoRotateDialogActivity
	extends Activity
	implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Both spinners are fields because MyListener reads them when the OK animation ends.
	 */
	private Spinner spinnerDirection;
	private Spinner spinnerAngle;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and the left icon can only be set
		// after both.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.photo_rotate_dialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_rotate);
		setTitle(Util.getResId(R.string.title_rotate_setting));

		//LAYOUT
		((TextView)findViewById(R.id.txt_rotate_direction)).setText(Util.getResId(R.string.txt_rotate_direction_label));
		((TextView)findViewById(R.id.txt_rotate_angle)).setText(Util.getResId(R.string.txt_rotate_angle_label));

		//SPINNER
		spinnerDirection = initSpinner(R.id.spinner_rotate_direction, Util.getResId(R.array.rotate_direction));
		spinnerAngle = initSpinner(R.id.spinner_rotate_angle , Util.getResId(R.array.rotate_angles));

        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_ok)).setOnFocusChangeListener(this);
        ((Button)findViewById(R.id.btn_cancel)).setOnFocusChangeListener(this);

	}

	/**
	 * Fills the spinner with this id from the array resource txtRes using stock spinner layouts;
	 * each spinner gets its own SpinnerSelectedListener and this activity's focus sound.
	 */
	private Spinner initSpinner(int id, int txtRes) {
		Spinner spinner = (Spinner)findViewById(id);
		ArrayAdapter<CharSequence> adapter = 
			ArrayAdapter.createFromResource(this, 
					txtRes, 
					android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setOnFocusChangeListener(this);
		return spinner;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Called from both onStart and onResume, so it runs twice on start.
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

	/**
	 * 機能 : バックキーやメニューキーが押された場合に呼び出される
	 * 引数 : keyCode 押されたキーの種類。
	 *        event  キーイベントの詳細を表す
	 * 説明   : onKeyDownをオーバーライド
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class handles the key first and its result is returned unchanged.
        boolean retFlag = super.onKeyDown(keyCode, event);


        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
			// The back key records ON_STOP_FLAG_BACK, as the OK and Cancel buttons also do before finishing.
			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
            break;
        default:
            break;
        }
        return retFlag;
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A fresh animation is loaded per click, and a new MyListener carries the clicked view's
		// id so the matching action runs when it ends.
		Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button);
		MyListener listener = new MyListener(v.getId());
		buttonAnimation.setAnimationListener(listener);
		v.startAnimation(buttonAnimation);
		// The sound plays at once, while the result waits for the animation.
		Util.playButtonSound();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//クリック音
		Util.playSelectSound(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//---------------------------------
	// ClickアニメのAnimationListener
	//---------------------------------
	class MyListener implements Animation.AnimationListener {
		/**
		 * Id of the clicked button; any id other than OK or Cancel does nothing when the animation
		 * ends.
		 */
		private int viewId;
		public MyListener(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onAnimationEnd(Animation animation) { //アニメーションが終わってから呼ばれる

			switch (viewId) {
			case R.id.btn_ok:
				Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
				Intent intent = new Intent();
				// Each extra is the spinner's getLastVisiblePosition, an index into its array
				// resource.
				intent.putExtra(Util.EXTRA_ROTATE_DIRECTION, spinnerDirection.getLastVisiblePosition());
				intent.putExtra(Util.EXTRA_ROTATE_ANGLE, spinnerAngle.getLastVisiblePosition());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_cancel:
				Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
				// A null intent means the caller receives no extras.
				PhotoRotateDialogActivity.this.setResult(RESULT_CANCELED, null);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
														 //アニメーションの繰り返し中に呼ばれる(Animationで繰り返しをセットしたとき)
		}

		@Override
		public void onAnimationStart(Animation animation) {
													  //アニメーションの開始時に呼ばれる
		}
	}
}
