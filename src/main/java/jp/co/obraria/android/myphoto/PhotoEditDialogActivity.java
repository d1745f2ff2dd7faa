/*
 * Shows a settings dialog for one photo edit and returns what the user picked to the activity that
 * started it. init reads the starting values from the launching intent into the title field,
 * brightness and contrast bars, the blur level and margin counters, and four bars for the range
 * start and end on X and Y. Button clicks and held-button touch repeats both go through
 * buttonSwitchCase to step those values. Save and delete act at the end of the button's animation
 * and open MessageDialogActivity; only its confirmed answer, handled in onActivityResult, sets a
 * result and finishes. Every dialog launch and the back key set the shared Util.onStopFlag.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The activity is its own click, touch and focus listener for the controls registered in init, so
 * each handler tells controls apart only by view id.
 */
public class PhotoEditDialogActivity extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
	private Resources resources;
	/**
	 * setProgress compares its mode argument with these two values: PERSENT formats the label with
	 * Util.getProgressByPersent, ABSOLUTE writes the raw progress, and any other value leaves the
	 * label as it was.
	 */
	private static final int SEEKBAR_MODE_PERSENT = 16;
	private static final int SEEKBAR_MODE_ABSOLUTE = 32;
	private EditText editTextTitle;
	private SeekBar seekBrightness;
	private TextView currentBrightness;
	private SeekBar seekContrast;
	private TextView currentContrast;
	private CheckBox chkShadeingOff;
	private LinearLayout shadeingOffLayout;
	private TextView currentBlurLevelText;
	private TextView currentBlurMarginText;
	private SeekBar seekRangeStartX;
	private SeekBar seekRangeStartY;
	private SeekBar seekRangeEndX;
	private SeekBar seekRangeEndY;
	private TextView currentStartX;
	private TextView currentStartY;
	private TextView currentEndX;
	private TextView currentEndY;
	/**
	 * Blur level and margin have no seek bar. These ints are the only record of them;
	 * buttonSwitchCase steps them and onActivityResult returns them on save.
	 */
	private int currentBlurLevel;
	private int currentBlurMargin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android needs window features requested before content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.photo_edit_dialog);
		resources = getResources();
		init();
	}

	/**
	 * Counts ACTION_MOVE events while a button is held. onTouch reads and resets it, and one
	 * counter serves every button.
	 */
	private int tempTouchCount = 0;

  	/**
  	 * Runs once from onCreate. It fills every control from the intent extras and then registers
  	 * listeners, so the label set-up below reads the bars' starting progress before any listener
  	 * exists.
  	 */
  	private void init() {

  		Intent param = getIntent();
  		//initial読み込み
  		String defTitle = param.getStringExtra(Util.EXTRA_PHOTO_EDIT_TITLE);
  		int defBrightnessVal = (param.getIntExtra(Util.EXTRA_BRIGHTNESS, Util.DEFAULT_BRIGHTNESS_VALUE));
  		int defContrastVal = (param.getIntExtra(Util.EXTRA_CONTRAST, Util.DEFAULT_CONTRAST_VALUE));
  		// The blur flag is read as a string extra. Boolean(String) is true only for "true" in any
  		// case, so a missing extra (null) or any other text gives false.
  		boolean defBlurFlag = new Boolean(param.getStringExtra(Util.EXTRA_BLUR_FLAG));
  		int defBlurLevel = (param.getIntExtra(Util.EXTRA_BLUR_LEVEL,
  				Util.DEFAULT_BLUR_LEVEL));
  		int defBlurMargin = (param.getIntExtra(Util.EXTRA_BLUR_MARGIN,
  				Util.DEFAULT_BLUR_MARGIN));
  		// Range indices default to 0 when the caller leaves them out.
  		int defStartXIndexVal = (param.getIntExtra(Util.EXTRA_START_X_INDEX, 0));
  		int defStartYIndexVal = (param.getIntExtra(Util.EXTRA_START_Y_INDEX, 0));
  		int defEndXIndexVal = (param.getIntExtra(Util.EXTRA_END_X_INDEX, 0));
  		int defEndYIndexVal = (param.getIntExtra(Util.EXTRA_END_Y_INDEX, 0));
  		// X and Y share the same maximum index, Util.MAX_BOUND_SIZE.
  		int defMaxXIndex = Util.MAX_BOUND_SIZE;
  		int defMaxYIndex = Util.MAX_BOUND_SIZE;

		// True means the caller is creating a setting, not editing one, and the delete button is
		// hidden near the end of init.
		boolean newSettingFlag = param.getBooleanExtra(Util.EXTRA_NEW_SETTING_FLAG, false);


		editTextTitle = (EditText)findViewById(R.id.edittext_title);
		editTextTitle.setText(defTitle);

		seekBrightness = (SeekBar)findViewById(R.id.seek_brightness);
        // incrementProgressBy adds the stored value to whatever progress the layout gave the bar,
        // and the bar clamps the sum to its range.
        seekBrightness.incrementProgressBy(defBrightnessVal);
        currentBrightness = (TextView)findViewById(R.id.label_current_brightness);
        // The label is written once here from the bar's progress. After this, SeekListner and
        // setProgress keep it up to date.
        currentBrightness.setText(Util.getProgressByPersent(seekBrightness.getProgress()));
        seekBrightness.setOnSeekBarChangeListener(new SeekListner(currentBrightness,
        		SEEKBAR_MODE_PERSENT));

		seekContrast = (SeekBar)findViewById(R.id.seek_contrast);
        seekContrast.incrementProgressBy(defContrastVal);
        currentContrast = (TextView)findViewById(R.id.label_current_contrast);
        currentContrast.setText(Util.getProgressByPersent(seekContrast.getProgress()));
        seekContrast.setOnSeekBarChangeListener(new SeekListner(currentContrast,
        		SEEKBAR_MODE_PERSENT));

	    chkShadeingOff = (CheckBox)findViewById(R.id.chk_blur);

		shadeingOffLayout = (LinearLayout)findViewById(R.id.blur_setting_layout);

		LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout blursetting = (LinearLayout)inflater.inflate(
        		R.layout.photo_edit_blur, null);
        // The blur controls are inflated from their own layout and placed inside the container
        // that the checkbox shows or hides.
        shadeingOffLayout.addView(blursetting);

		//フラグ＝trueの時にチェックボックスをチェック状態にし、そのフィールドを表示
		if(defBlurFlag){
			chkShadeingOff.setChecked(true);
			shadeingOffLayout.setVisibility(View.VISIBLE);
		}

		TextView labelBlurLevel = (TextView)findViewById(R.id.txt_blur_level_label);
		// The label is built as a prefix string, the maximum blur level, then a suffix string. It
		// tells the user the upper bound that buttonSwitchCase enforces.
		labelBlurLevel.setText(((resources.getString(Util.getResId(R.string.txt_blur_level_label_pre)))+
				Util.MAX_BLUR_LEVEL +
				(resources.getString(Util.getResId(R.string.txt_blur_level_label_suf)))));

		// The counter and its label start from the same intent value, so they agree until a button
		// changes both together.
		currentBlurLevel = defBlurLevel;
		currentBlurLevelText = (TextView)findViewById(R.id.label_current_blur_level);
		currentBlurLevelText.setText(""+defBlurLevel);

		TextView labelBlurMargin = (TextView)findViewById(R.id.txt_blur_margin_label);
		labelBlurMargin.setText(((resources.getString(Util.getResId(R.string.txt_blur_margin_label_pre)))+
				Util.MAX_BLUR_MARGIN +
				(resources.getString(Util.getResId(R.string.txt_blur_margin_label_suf)))));

		currentBlurMargin = defBlurMargin;
		currentBlurMarginText = (TextView)findViewById(R.id.label_current_blur_margin);
		currentBlurMarginText.setText(""+defBlurMargin);

		seekRangeStartX = (SeekBar)findViewById(R.id.seek_range_start_x);
		// setMax comes before setProgress because a SeekBar clamps progress to its current max.
		// Reversed, an index above the layout's max would be cut down to it.
		seekRangeStartX.setMax(defMaxXIndex);
		seekRangeStartX.setProgress(defStartXIndexVal);

		seekRangeEndX = (SeekBar)findViewById(R.id.seek_range_end_x);
		seekRangeEndX.setMax(defMaxXIndex);
		seekRangeEndX.setProgress(defEndXIndexVal);

		seekRangeStartY = (SeekBar)findViewById(R.id.seek_range_start_y);
		seekRangeStartY.setMax(defMaxYIndex);
		seekRangeStartY.setProgress(defStartYIndexVal);

		seekRangeEndY = (SeekBar)findViewById(R.id.seek_range_end_y);
		seekRangeEndY.setMax(defMaxYIndex);
		seekRangeEndY.setProgress(defEndYIndexVal);

		currentStartX = (TextView)findViewById(R.id.label_current_start_x);
		currentStartY = (TextView)findViewById(R.id.label_current_start_y);
		currentEndX = (TextView)findViewById(R.id.label_current_end_x);
		currentEndY = (TextView)findViewById(R.id.label_current_end_y);

		// These labels show the progress after clamping, not the raw extras.
		currentStartX.setText(Util.getProgressByPersent(seekRangeStartX.getProgress()));
		currentStartY.setText(Util.getProgressByPersent(seekRangeStartY.getProgress()));
		currentEndX.setText(Util.getProgressByPersent(seekRangeEndX.getProgress()));
		currentEndY.setText(Util.getProgressByPersent(seekRangeEndY.getProgress()));

		// Each range bar gets its own SeekListner bound to its label. A user drag then refreshes
		// only that label.
		seekRangeStartX.setOnSeekBarChangeListener(new SeekListner(currentStartX,
        		SEEKBAR_MODE_PERSENT));
		seekRangeEndX.setOnSeekBarChangeListener(new SeekListner(currentEndX,
        		SEEKBAR_MODE_PERSENT));
		seekRangeStartY.setOnSeekBarChangeListener(new SeekListner(currentStartY,
        		SEEKBAR_MODE_PERSENT));
		seekRangeEndY.setOnSeekBarChangeListener(new SeekListner(currentEndY,
        		SEEKBAR_MODE_PERSENT));

	    // Every control below routes its click to onClick, which animates the view and then calls
	    // buttonSwitchCase.
	    setClickListnerThis(R.id.btn_update_setting);		//保存
	    setClickListnerThis(R.id.btn_delete_setting);		//削除

	    setClickListnerThis(R.id.btn_inc_brightness);		//increment brightness
	    setClickListnerThis(R.id.btn_dec_brightness);		//decrement brightness
	    setClickListnerThis(R.id.btn_inc_contrast);			//increment contrast
	    setClickListnerThis(R.id.btn_dec_contrast);			//decrement contrast
	    setClickListnerThis(R.id.chk_blur);

	    setClickListnerThis(R.id.btn_inc_blur_level);		//increment blur level
	    setClickListnerThis(R.id.btn_dec_blur_level);		//decrement blur level
	    setClickListnerThis(R.id.btn_inc_blur_margin);		//increment blur margin
	    setClickListnerThis(R.id.btn_dec_blur_margin);		//decrement blur margin

	    setClickListnerThis(R.id.btn_inc_start_x);			//range start x inc
	    setClickListnerThis(R.id.btn_dec_start_x);			//range start x dec
	    setClickListnerThis(R.id.btn_inc_end_x);			//range end x inc
	    setClickListnerThis(R.id.btn_dec_end_x);			//range end x dec

	    setClickListnerThis(R.id.btn_inc_start_y);			//range start y inc
	    setClickListnerThis(R.id.btn_dec_start_y);			//range start y dec
	    setClickListnerThis(R.id.btn_inc_end_y);			//range end y inc
	    setClickListnerThis(R.id.btn_dec_end_y);			//range end y dec

		//PhotoEditの細かい設定
	    setTouchListnerThis(R.id.btn_inc_brightness);		//increment brightness
	    setTouchListnerThis(R.id.btn_dec_brightness);		//decrement brightness
	    setTouchListnerThis(R.id.btn_inc_contrast);			//increment contrast
	    setTouchListnerThis(R.id.btn_dec_contrast);			//decrement contrast

	    setTouchListnerThis(R.id.btn_inc_blur_level);		//increment blur level
	    setTouchListnerThis(R.id.btn_dec_blur_level);		//decrement blur level
	    setTouchListnerThis(R.id.btn_inc_blur_margin);		//increment blur margin
	    setTouchListnerThis(R.id.btn_dec_blur_margin);		//decrement blur margin

	    setTouchListnerThis(R.id.btn_inc_start_x);			//range start x inc
	    setTouchListnerThis(R.id.btn_dec_start_x);			//range start x dec
	    setTouchListnerThis(R.id.btn_inc_end_x);			//range end x inc
	    setTouchListnerThis(R.id.btn_dec_end_x);			//range end x dec

	    setTouchListnerThis(R.id.btn_inc_start_y);			//range start y inc
	    setTouchListnerThis(R.id.btn_dec_start_y);			//range start y dec
	    setTouchListnerThis(R.id.btn_inc_end_y);			//range end y inc
	    setTouchListnerThis(R.id.btn_dec_end_y);			//range end y dec


	    // Focus changes on these views, gained or lost, play the select sound through
	    // onFocusChange.
	    setFocusListnerThis(R.id.edittext_title);
	    setFocusListnerThis(R.id.btn_update_setting);		//保存
	    setFocusListnerThis(R.id.btn_delete_setting);		//削除

	    setFocusListnerThis(R.id.btn_inc_brightness);		//increment brightness
	    setFocusListnerThis(R.id.btn_dec_brightness);		//decrement brightness
	    setFocusListnerThis(R.id.btn_inc_contrast);			//increment contrast
	    setFocusListnerThis(R.id.btn_dec_contrast);			//decrement contrast
	    setFocusListnerThis(R.id.chk_blur);

	    setFocusListnerThis(R.id.btn_inc_blur_level);		//increment blur level
	    setFocusListnerThis(R.id.btn_dec_blur_level);		//decrement blur level
	    setFocusListnerThis(R.id.btn_inc_blur_margin);		//increment blur margin
	    setFocusListnerThis(R.id.btn_dec_blur_margin);		//decrement blur margin

	    setFocusListnerThis(R.id.btn_inc_start_x);			//range start x inc
	    setFocusListnerThis(R.id.btn_dec_start_x);			//range start x dec
	    setFocusListnerThis(R.id.btn_inc_end_x);			//range end x inc
	    setFocusListnerThis(R.id.btn_dec_end_x);			//range end x dec

	    setFocusListnerThis(R.id.btn_inc_start_y);			//range start y inc
	    setFocusListnerThis(R.id.btn_dec_start_y);			//range start y dec
	    setFocusListnerThis(R.id.btn_inc_end_y);			//range end y inc
	    setFocusListnerThis(R.id.btn_dec_end_y);			//range end y dec

	    // The delete button is hidden with GONE, so it takes no space in the layout for a new
	    // setting.
	    if(newSettingFlag){
	    	setVisibility(R.id.btn_delete_setting, View.GONE);
	    }

	    setLabels();
	}

  	/**
  	 * Replaces the labels and the two button captions with strings chosen through Util.getResId.
  	 * The start and end labels reuse the same two strings for X and Y.
  	 */
  	private void setLabels() {

  		//labels
  		((TextView)findViewById(R.id.txt_title_label)).
  			setText(Util.getResId(R.string.txt_title_label));

  		((TextView)findViewById(R.id.txt_brightness_label)).
  			setText(Util.getResId(R.string.txt_brightness_label));

  		((TextView)findViewById(R.id.txt_contrast_label)).
  			setText(Util.getResId(R.string.txt_contrast_label));

  		((TextView)findViewById(R.id.txt_blur_chk_label)).
  			setText(Util.getResId(R.string.txt_blur_chk_label));

  		((TextView)findViewById(R.id.txt_range_not_blur_label)).
	  		setText(Util.getResId(R.string.txt_range_not_blur_label));

  		((TextView)findViewById(R.id.txt_range_x_label)).
	  		setText(Util.getResId(R.string.txt_range_x_label));

  		((TextView)findViewById(R.id.txt_range_start_x_label)).
	  		setText(Util.getResId(R.string.txt_range_start_label));

  		((TextView)findViewById(R.id.txt_range_end_x_label)).
	  		setText(Util.getResId(R.string.txt_range_end_label));

  		((TextView)findViewById(R.id.txt_range_y_label)).
	  		setText(Util.getResId(R.string.txt_range_y_label));

  		((TextView)findViewById(R.id.txt_range_start_y_label)).
	  		setText(Util.getResId(R.string.txt_range_start_label));

  		((TextView)findViewById(R.id.txt_range_end_y_label)).
	  		setText(Util.getResId(R.string.txt_range_end_label));

  		//buttons
  		((Button)findViewById(R.id.btn_update_setting)).
	  		setText(Util.getResId(R.string.btn_update_setting));

  		((Button)findViewById(R.id.btn_delete_setting)).
	  		setText(Util.getResId(R.string.btn_delete_setting));

	}

  	/**
  	 * If the id is not in the current layout, findViewById returns null and this helper throws
  	 * NullPointerException. The same holds for the three helpers below.
  	 */
  	private void setClickListnerThis(int resId){
  		View tView = findViewById(resId);
   		tView.setOnClickListener(this);
  	}
  	private void setTouchListnerThis(int resId){
  		View tView = findViewById(resId);
   		tView.setOnTouchListener(this);
  	}
  	private void setFocusListnerThis(int resId){
  		View tView = findViewById(resId);
   		tView.setOnFocusChangeListener(this);
  	}

	private void setVisibility(int resId, int mode){
		View tView = findViewById(resId);
		tView.setVisibility(mode);
	}

	 //メッセージボックスが返してきた結果を処理する
	 public void onActivityResult (int requestCode, int resultCode, Intent data) {

			// The same value is set on the back key in onKeyDown. Each message dialog launch sets
			// ON_STOP_FLAG_NEXT instead.
			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;

	   switch (requestCode) {

	   // The answer to the save confirmation started with REQUEST_SAVE_CONFIRM. Anything but
	   // RESULT_OK leaves the edit dialog open.
	   case Util.REQUEST_SAVE_CONFIRM:
	     //結果保存の問い合わせ
		   if (resultCode == Activity.RESULT_OK) {

		         //Activityは正常終了した
			     Intent intent = new Intent();
			     // These extras use the same keys init reads. The blur flag goes out as a boolean,
			     // and blur level and margin come from the counters rather than from a bar.
			     intent.putExtra(Util.EXTRA_PHOTO_EDIT_TITLE,
			    		 editTextTitle.getText().toString());
			     intent.putExtra(Util.EXTRA_BRIGHTNESS, seekBrightness.getProgress());
			     intent.putExtra(Util.EXTRA_CONTRAST, seekContrast.getProgress());
			     intent.putExtra(Util.EXTRA_BLUR_FLAG, chkShadeingOff.isChecked());
			     intent.putExtra(Util.EXTRA_BLUR_LEVEL, currentBlurLevel);
			     intent.putExtra(Util.EXTRA_BLUR_MARGIN, currentBlurMargin);
			     intent.putExtra(Util.EXTRA_START_X_INDEX, seekRangeStartX.getProgress());
			     intent.putExtra(Util.EXTRA_START_Y_INDEX, seekRangeStartY.getProgress());
			     intent.putExtra(Util.EXTRA_END_X_INDEX, seekRangeEndX.getProgress());
			     intent.putExtra(Util.EXTRA_END_Y_INDEX, seekRangeEndY.getProgress());

			     // setResult must come before finish so the caller receives RESULT_OK together
			     // with this data.
			     setResult(RESULT_OK, intent);
			     finish();
		   }
		   break;


	   // The answer to the delete confirmation started with REQUEST_DELETE_CONFIRM.
	   case Util.REQUEST_DELETE_CONFIRM:
	     //削除の問い合わせ
		   if (resultCode == Activity.RESULT_OK) {

		         //Activityは正常終了した
			     this.setResult(RESULT_FIRST_USER, null);
			     finish();
		   }
		   break;
	    }
	  }

    /**
     * initBGM runs on both start and resume. chkStopBGM runs on pause, after Util.onStopFlag has
     * been set by the back key or by a dialog launch.
     */
    public void onStart(){
        super.onStart();
        Util.initBGM(this);
    }
    public void onResume(){
        super.onResume();
        Util.initBGM(this);
    }
    public void onPause(){
        super.onPause();
        Util.chkStopBGM();
    }


    /**
     * The superclass handles the key first and its return value is passed on unchanged, so back
     * still closes the activity. This method only records the flag.
     */
    public boolean onKeyDown(int keyCode,  KeyEvent event) {

    	boolean retFlag = super.onKeyDown(keyCode, event);

    	//戻るボタンの処理
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:

			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;

            break;

        default:

        }

        return retFlag;
    }

    //ボタンの処理
	public void onClick(View v) {

	    Animation animation = AnimationUtils.loadAnimation(this,R.anim.button);

	    MyListener listener = new MyListener(v.getId());
	    animation.setAnimationListener(listener);
	    v.startAnimation(animation);

	    Util.playButtonSound();
		buttonSwitchCase(v.getId());
	}

    //===================表示更新
	private void setProgress( ProgressBar prg, TextView label, int setCount, int mode){
		prg.incrementProgressBy(setCount);

		if(mode == SEEKBAR_MODE_PERSENT){
			label.setText(Util.getProgressByPersent(prg.getProgress()));
		}else if(mode == SEEKBAR_MODE_ABSOLUTE){
			label.setText(""+prg.getProgress());
		}

	}
    //===================ボタンの処理
	private void buttonSwitchCase(int viewId){

		switch(viewId){
		case R.id.btn_inc_blur_level: // TOP
			// Increment stops once the level equals MAX_BLUR_LEVEL, and decrement stops at
			// MIN_BLUR_LEVEL. For example, if the level equals MAX, pressing increment leaves both
			// the level and its label unchanged.
			if(currentBlurLevel!=Util.MAX_BLUR_LEVEL){
				currentBlurLevel ++;
				currentBlurLevelText.setText(""+currentBlurLevel);
			}
			break;
		case R.id.btn_dec_blur_level: // BOTTOM
			if(currentBlurLevel>Util.MIN_BLUR_LEVEL){
				currentBlurLevel --;
				currentBlurLevelText.setText(""+currentBlurLevel);
			}
			break;
		case R.id.btn_inc_blur_margin: // TOP
			// Same bounds rule as the blur level, using MAX_BLUR_MARGIN and MIN_BLUR_MARGIN.
			if(currentBlurMargin!=Util.MAX_BLUR_MARGIN){
				currentBlurMargin ++;
				currentBlurMarginText.setText(""+currentBlurMargin);
			}
			break;
		case R.id.btn_dec_blur_margin: // BOTTOM
			if(currentBlurMargin>Util.MIN_BLUR_MARGIN){
				currentBlurMargin --;
				currentBlurMarginText.setText(""+currentBlurMargin);
			}
			break;
		case R.id.btn_inc_start_x: // TOP
			setProgress(seekRangeStartX, currentStartX, 1, SEEKBAR_MODE_PERSENT);
			break;
		case R.id.btn_dec_start_x: //BOTTOM
			setProgress(seekRangeStartX, currentStartX, -1, SEEKBAR_MODE_PERSENT);
			break;

		case R.id.btn_inc_end_x: // TOP
			setProgress(seekRangeEndX, currentEndX, 1, SEEKBAR_MODE_PERSENT);
			break;
		case R.id.btn_dec_end_x: //BOTTOM
			setProgress(seekRangeEndX, currentEndX, -1, SEEKBAR_MODE_PERSENT);
			break;

		case R.id.btn_inc_start_y: // TOP
			setProgress(seekRangeStartY, currentStartY, 1, SEEKBAR_MODE_PERSENT);
			break;
		case R.id.btn_dec_start_y: //BOTTOM
			setProgress(seekRangeStartY, currentStartY, -1, SEEKBAR_MODE_PERSENT);
			break;

		case R.id.btn_inc_end_y: // TOP
			setProgress(seekRangeEndY, currentEndY, 1, SEEKBAR_MODE_PERSENT);
			break;
		case R.id.btn_dec_end_y: //BOTTOM
			setProgress(seekRangeEndY, currentEndY, -1, SEEKBAR_MODE_PERSENT);
			break;
       case R.id.btn_inc_brightness:
			setProgress(seekBrightness, currentBrightness, 1, SEEKBAR_MODE_PERSENT);
    		break;
       case R.id.btn_dec_brightness:
			setProgress(seekBrightness, currentBrightness, -1, SEEKBAR_MODE_PERSENT);
    		break;
       case R.id.btn_inc_contrast:
			setProgress(seekContrast, currentContrast, 1, SEEKBAR_MODE_PERSENT);
    		break;
       case R.id.btn_dec_contrast:
			setProgress(seekContrast, currentContrast, -1, SEEKBAR_MODE_PERSENT);
    		break;
       case R.id.chk_blur: //チェックレイアウトを切り替え
           // A CheckBox toggles its checked state before its click listener runs, so isChecked
           // already gives the new state here.
           if(chkShadeingOff.isChecked()){
           		shadeingOffLayout.setVisibility(View.VISIBLE);
           		Log.d(Util.LOG_TAG, "PhotoEditDialogActivity chk_shadeing_off checked");
           	}else{
	           	shadeingOffLayout.setVisibility(View.GONE);
           		Log.d(Util.LOG_TAG, "PhotoEditDialogActivity chk_shadeing_off is not checked");
           	}
           break;

		}
	}

	/**
	 * Returning false lets the button run its own touch handling, including its click on release,
	 * alongside the repeat counted here.
	 */
	public boolean onTouch(View v, MotionEvent event) {

        boolean retValue = false;

        int action = event.getAction();

		// Holding a button sends a stream of ACTION_MOVE events. After more than 100 of them,
		// every further move repeats that button's action. The count is shared by all buttons and
		// only ACTION_UP or ACTION_CANCEL resets it.
		switch(action) {
        case MotionEvent.ACTION_DOWN :
    		break;

        case MotionEvent.ACTION_UP :
        case MotionEvent.ACTION_CANCEL :

        	// Resetting here means the next hold, on any button, must again pass the full count
        	// before it repeats.
        	tempTouchCount = 0;

    		break;

        case MotionEvent.ACTION_MOVE: {

        	// 押し続けている間、一定回数を超えたらボタン処理を繰り返す
        	int sensitivity = 100;

        	// The first 101 move events only count up. Action repeats begin on the 102nd event and
        	// continue until ACTION_UP or ACTION_CANCEL.
        	if(tempTouchCount > sensitivity){

        		buttonSwitchCase(v.getId());

        	}else{

        		tempTouchCount ++;

        	}

        	break;
        }
		}
		return retValue;
	}

	/**
	 * Called for both gaining and losing focus. The flag is passed through to
	 * Util.playSelectSound.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		Util.playSelectSound(hasFocus);
	}


    /**
     * Holds the id of the clicked view so the action runs only after that view's button animation
     * finishes.
     */
    class MyListener implements Animation.AnimationListener{
    	private int viewId;
    	public MyListener(int viewId){
    		this.viewId = viewId;
    	}

		public void onAnimationEnd(Animation animation) {

            switch(viewId) {

            case R.id.btn_update_setting : // 保存

		    	// Start must be less than or equal to end on both axes, and equal values pass. For
		    	// example, start X 30 with end X 20 fails and opens the error dialog, even if Y is
		    	// valid.
		    	if(seekRangeStartX.getProgress() <= seekRangeEndX.getProgress() &&
    		    		seekRangeStartY.getProgress() <= seekRangeEndY.getProgress() ){

		    		// trim makes a title of only spaces count as empty.
		    		if(editTextTitle.getText().toString().trim().equals("")){

		    			// Each dialog launch below sets the same flag, unlike the back key's
		    			// value.
		    			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

		    	         Intent intent = new Intent();
		    	         intent.setComponent(new ComponentName(
		    	             PhotoEditDialogActivity.this,
		    	             MessageDialogActivity.class));
		    	         intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_dialog_alert);
		    	         intent.putExtra(Util.EXTRA_MSG_TITLE,
		    	        		 Util.getResId(R.string.msgtitle_title_must_input));
		    	         intent.putExtra(Util.EXTRA_MSG_CONTENT,
		    	        		 Util.getResId(R.string.msg_title_must_input));
		    	         // This message is started with startActivity, so no result comes back and
		    	         // the edit dialog stays open for correction.
		    	         intent.putExtra(Util.EXTRA_SIMPLE_MESSAGE_FLAG, true);
		    	         startActivity(intent);

		    		}else{

		    			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

		    	         Intent intent = new Intent();
		    	         intent.setComponent(new ComponentName(
		    	             PhotoEditDialogActivity.this,
		    	             MessageDialogActivity.class));
		    	         // Only this confirmation and the delete one use startActivityForResult,
		    	         // so only they reach onActivityResult.
		    	         intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_menu_save);
		    	         intent.putExtra(Util.EXTRA_MSG_TITLE,
		    	        		 Util.getResId(R.string.msgtitle_conf_save_setting));
		    	         intent.putExtra(Util.EXTRA_MSG_CONTENT,
		    	        		 Util.getResId(R.string.msg_conf_save_setting));
		    	         // REQUEST_SAVE_CONFIRM is matched in onActivityResult, where the confirmed
		    	         // values are returned.
		    	         startActivityForResult (intent, Util.REQUEST_SAVE_CONFIRM);

		    		}

		    	}else{

	    			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

	    	         Intent intent = new Intent();
	    	         intent.setComponent(new ComponentName(
	    	             PhotoEditDialogActivity.this,
	    	             MessageDialogActivity.class));
	    	         // A range error is checked before the title, so it is the message shown when
	    	         // both are wrong.
	    	         intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_dialog_alert);
	    	         intent.putExtra(Util.EXTRA_MSG_TITLE,
	    	        		 Util.getResId(R.string.msgtitle_end_bigger_than_start));
	    	         intent.putExtra(Util.EXTRA_MSG_CONTENT,
	    	        		 Util.getResId(R.string.msg_end_bigger_than_start));
	    	         intent.putExtra(Util.EXTRA_SIMPLE_MESSAGE_FLAG, true);
	    	         startActivity(intent);

		    	}

       		   break;

           // Reachable only when the delete button is visible, which is never for a new setting.
           case R.id.btn_delete_setting : // 削除

    			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

    	         Intent intent = new Intent();
    	         intent.setComponent(new ComponentName(
    	             PhotoEditDialogActivity.this,
    	             MessageDialogActivity.class));
    	         intent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_menu_delete);
    	         intent.putExtra(Util.EXTRA_MSG_TITLE,
    	        		 Util.getResId(R.string.msgtitle_conf_delete_setting));
    	         intent.putExtra(Util.EXTRA_MSG_CONTENT,
    	        		 Util.getResId(R.string.msg_conf_delete_setting));
    	         // REQUEST_DELETE_CONFIRM is matched in onActivityResult, where RESULT_FIRST_USER
    	         // is returned.
    	         startActivityForResult (intent, Util.REQUEST_DELETE_CONFIRM);
        	   break;
            }

	    }
	    public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
    }

    /**
     * Bound to one label and one mode. Only user drags update the label, since setProgress in
     * buttonSwitchCase updates labels itself for button steps.
     */
    class SeekListner implements SeekBar.OnSeekBarChangeListener{
    	private TextView text;
    	private int mode;
    	public SeekListner(TextView text, int mode){
    		this.text = text;
    		this.mode = mode;
    	}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if(fromUser){
	   			// By this point the bar already holds the new progress, so an increment of 0 just
	   			// rewrites the label from it.
	   			setProgress(seekBar, text, 0, mode);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
