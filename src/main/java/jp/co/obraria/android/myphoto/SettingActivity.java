/*
 * Builds a settings screen at runtime by inflating a sound checkbox row and a language spinner row
 * and adding both to the main layout. Both values are kept as strings in the Util preference file.
 * A checkbox click plays a press animation, and when it ends the inner listener saves "true" or
 * "false" and sets up sounds and music again. Picking a language saves its position, updates
 * Util.language and redraws the labels through resetLabel, which rebuilds the spinner with a fresh
 * listener. Music is set up on start and resume and checked for stopping on pause, and back sets
 * Util.onStopFlag.
 */
package jp.co.obraria.android.myphoto;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 設定画面
 */
public class SettingActivity extends ListActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * titleLabel, soundLabel and languageSpinner are kept as fields so resetLabel can update them
	 * after a language change.
	 */
	private TextView titleLabel;
	private LinearLayout mainLayout;
	private LinearLayout languageSetting;
	private Spinner languageSpinner;
	private TextView languageLabel;
	private CheckBox chkSound;
	private TextView soundLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		Resources resource = getResources();

		mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		//タイトルセット
		titleLabel = (TextView) findViewById(R.id.txt_app_setting);
		titleLabel.setText(Util.getResId(R.string.txt_app_setting_label));
		
		//設定項目セット
		LayoutInflater inflator = LayoutInflater.from(this);


		//サウンド設定
		LinearLayout soundSetting = (LinearLayout)inflator.inflate(R.layout.setting_checkbox, null);
		// The checkbox row's views are located by tags read from string resources, not by id.
		soundLabel = (TextView) soundSetting.findViewWithTag(resource.getString(R.string.tag_txt));
		soundLabel.setText(Util.getResId(R.string.txt_sound_label));
		chkSound = (CheckBox) soundSetting.findViewWithTag(resource.getString(R.string.tag_chk));
		// The checkbox gets this id so that MyListener, which switches on the clicked view's id,
		// recognises it.
		chkSound.setId(R.id.chk_alter_sound);
		chkSound.setOnClickListener(this);
		chkSound.setOnFocusChangeListener(this);
		// With no stored value the box starts unchecked; otherwise Boolean.valueOf is true only
		// for "true" in any letter case, so any other text also leaves it unchecked.
		String playsound = Util.getPrefData(this,Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND);
		if(playsound == null)
		{
			chkSound.setChecked(false);
		}
		else
		{
			chkSound.setChecked(Boolean.valueOf(playsound));
		}
		
		
		//言語設定
		languageSetting = (LinearLayout)inflator.inflate(R.layout.setting_language, null);
		languageLabel = (TextView) languageSetting.findViewById(R.id.txt_language);
		languageLabel.setText(R.string.txt_language_label);
		
		// initSpinner searches inside languageSetting rather than the activity, because that row
		// is not added to mainLayout until the end of onCreate.
		languageSpinner = initSpinner(R.id.spinner_language_setting, Util.getResId(R.array.language));

		String currentLanguage = Util.getPrefData(this,Util.PREFNAME_SETTING, Util.PREF_SETTING_LANGUAGE);
		if(currentLanguage == null)
		{
			// With no stored language, "1" is saved and the spinner starts at
			// Util.LANGUAGE_ENGLISH; either way the listener's first callback is silent, so this
			// initial selection is neither sounded nor saved again.
			Util.setPrefData(this, Util.PREFNAME_SETTING, Util.PREF_SETTING_LANGUAGE, "1");
			languageSpinner.setSelection(Util.LANGUAGE_ENGLISH);
		}
		else
		{
			// The stored text is parsed as the spinner index; text that is not an integer makes
			// parseInt throw NumberFormatException.
			languageSpinner.setSelection(Integer.parseInt(currentLanguage));
		}

	
		// Both rows are added only after they are fully set up, sound row above language row.
		mainLayout.addView(soundSetting);
		mainLayout.addView(languageSetting);
		
	}
	
	private Spinner initSpinner(int spinnerId, int txtArrayResId) {
		Spinner spinner = (Spinner)languageSetting.findViewById(spinnerId); 
		ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(this
				,txtArrayResId ,android.R.layout.simple_spinner_item); 
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(languageAdapter); 
		spinner.setOnItemSelectedListener(new LanguageSpinnerSelectedListener());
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
	 * ビューのonClick
	 * 
	 * @param v
	 *            対象のビューオブジェクト
	 */
	public void onClick(View v) {
		// The checkbox click is deferred until the press animation ends; MyListener acts only for
		// the checkbox id.
		Animation an = AnimationUtils.loadAnimation(this, R.anim.button);
		MyListener myListener = new MyListener(v.getId());
		an.setAnimationListener(myListener);
		v.startAnimation(an);
		Util.playButtonSound();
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
			// A CheckBox has already toggled by the time its click listener runs, so isChecked
			// gives the new state.
			case R.id.chk_alter_sound:
				if(chkSound.isChecked())
				{
					Util.setPrefData(SettingActivity.this, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND, "true");
					Log.d(Util.LOG_TAG, "SettingActivity chkSound is checked.");
				}
				else
				{
					Util.setPrefData(SettingActivity.this, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND, "false");
					Log.d(Util.LOG_TAG, "SettingActivity chkSound is not checked.");
				}
				// The preference is written first; sounds are then set up again, music is stopped
				// and music is set up again, in that order.
				Util.initSounds(SettingActivity.this);
				Util.chkStopBGM();
				Util.initBGM(SettingActivity.this);
				break;
			default:
				break;
			}
		}
	
		public void onAnimationRepeat(Animation animation) {
		}
	
	}
		
    public void onFocusChange(View v, boolean hasFocus) {
		Util.playSelectSound(hasFocus);
	}
    
    /**
     * 画面回転時にここが呼ばれる
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    
	/**
	 * 表示テキストのリセット
	 */
	private void resetLabel() {
		// Each label is looked up again through Util.getResId after Util.language has been
		// updated.
		titleLabel.setText(Util.getResId(R.string.txt_app_setting_label));
		soundLabel.setText(Util.getResId(R.string.txt_sound_label));
		// Rebuilding the adapter redraws the language names and attaches a new listener whose
		// first callback is silent, so the setSelection below does not save and reset again.
		languageSpinner = initSpinner(R.id.spinner_language_setting, Util.getResId(R.array.language));
		languageSpinner.setSelection(Util.language);
	}
	
	class LanguageSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		
		/**
		 * Each new listener swallows exactly one callback, the one the spinner delivers for its
		 * initial selection.
		 */
		private boolean firstSilentFlag = true;

		public LanguageSpinnerSelectedListener() {
			super();
		}

		public void onItemSelected(AdapterView<?> parantView, View childView, int position, long id) {
			if (firstSilentFlag) {
				firstSilentFlag = false;
			} else {
				Util.playButtonSound();
				// Choosing the third entry gives position 2, which is stored as "2" and parsed
				// back to 2 by onCreate on the next visit.
				Util.language = position;
				Util.setPrefData(SettingActivity.this,Util.PREFNAME_SETTING, Util.PREF_SETTING_LANGUAGE, ""+position);
				resetLabel();
			}
		}
	
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
