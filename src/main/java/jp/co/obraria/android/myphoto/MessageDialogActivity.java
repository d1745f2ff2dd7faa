/*
 * Shows a message screen whose icon, title and text come from resource ids in the launching
 * intent, with OK and Cancel buttons, or OK alone when the simple-message extra is true. A click
 * plays the button animation and sound. Only when that animation ends does MyListener set
 * RESULT_OK or RESULT_CANCELED, mark Util.onStopFlag as BACK and finish, so the caller reads the
 * choice in onActivityResult. Background music follows the lifecycle: it starts in onStart and
 * onResume and stops in onPause.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialogActivity extends Activity
		implements View.OnClickListener, View.OnFocusChangeListener {

	
    /**
     * onCreate
     * 
     * @param savedInstanceState
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; the icon itself can be set only after it, as
        // done below.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.message_dialog);
        
        Intent param = getIntent();
        Resources resources = getResources();
        Window window = getWindow();
        
        // The extras are resource ids. The icon is optional: 0 leaves the title without one. Title
        // and content are required, because getString(-1) throws Resources.NotFoundException.
        int message_icon = param.getIntExtra(Util.EXTRA_MSG_ICON, 0);
        int message_title = param.getIntExtra(Util.EXTRA_MSG_TITLE, -1);
        int message_content = param.getIntExtra(Util.EXTRA_MSG_CONTENT, -1);
        boolean simple_message_flag = param.getBooleanExtra(Util.EXTRA_SIMPLE_MESSAGE_FLAG, false);
       	window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, message_icon);
        this.setTitle(resources.getString(message_title));
        TextView msg_content = (TextView)this.findViewById(R.id.msg_content);
        msg_content.setText(resources.getString(message_content));

        Button btnOk = (Button)this.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        Button btnCancel = (Button)this.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        // Focus changes on the two buttons play the select sound.
        btnOk.setOnFocusChangeListener(this);
        btnCancel.setOnFocusChangeListener(this);
        
        // GONE also removes Cancel's space, so the dialog shows only OK. The result is then
        // RESULT_OK, or RESULT_CANCELED if the dialog is closed with back.
        if (simple_message_flag)
        	btnCancel.setVisibility(View.GONE);
    
    }
    
    /**
     * onStart
     */
    public void onStart() {
    	super.onStart();
        Util.initBGM(this);
    }

    /**
     * onResume
     */
    public void onResume() {
    	super.onResume();
        Util.initBGM(this);
    }

    /**
     * onPause
     */
    public void onPause() {
    	super.onPause();
    	Util.chkStopBGM();
    }

    /**
     * onKeyDown
     * 
     * @param keyCode
     * @param event
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retFlag = super.onKeyDown(keyCode, event);
    	
   		switch (keyCode) {
   			case KeyEvent.KEYCODE_BACK:
   		    	// Back closes the dialog through super with the default result, RESULT_CANCELED;
   		    	// this line only records why the screen is leaving.
   		    	Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
   				break;
   		}
        return (retFlag);
    }


    
    /**
     * onClick
     * 
     * @param btnView
     */
    public void onClick(View btnView) {

    	// The result is not set here; it waits for the animation to end so the press is visible
    	// before the dialog finishes.
    	Animation.AnimationListener listener;
    	Animation myAnime = AnimationUtils.loadAnimation(this, R.anim.button);
    	listener = new MyListener(btnView.getId());
    	myAnime.setAnimationListener(listener);
    	btnView.startAnimation(myAnime);
    	
    	Util.playButtonSound();

    }
    
    /**
     * onFocusChange
     * 
     * @param view
     * @param hasFocus
     */
    public void onFocusChange(View view, boolean hasFocus) {
 	   // Called both when a button gains focus and when it loses it; hasFocus is passed on to
 	   // Util.playSelectSound.
 	   Util.playSelectSound(hasFocus);
    }
    
    
    /**
     * onConfigurationChanged
     * 
     * @param conf
     */
    public void onConfigurationChanged(Configuration conf) {
    	super.onConfigurationChanged(conf);
    }

    /**
     * MyListener
     * 
     */
    class MyListener implements Animation.AnimationListener {
    	private int viewId;
    	
    	public MyListener(int viewId) {
    		this.viewId = viewId;
    	}
    	
    	/**
    	 * Both buttons set the same stop flag and differ only in the result code; other view ids
    	 * do nothing.
    	 */
    	public void onAnimationEnd(Animation animation) {
    		switch (viewId) {
    	    	case R.id.btn_ok:
    	        	Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
    				MessageDialogActivity.this.setResult(RESULT_OK);
    				MessageDialogActivity.this.finish();
    				break;
    	    	case R.id.btn_cancel:
    		    	Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
    				MessageDialogActivity.this.setResult(RESULT_CANCELED);
    				MessageDialogActivity.this.finish();
    				break;
    		}
    	}
    	
    	public void onAnimationRepeat(Animation animation) {
    	}

    	public void onAnimationStart(Animation animation) {
    	}
    }
}
