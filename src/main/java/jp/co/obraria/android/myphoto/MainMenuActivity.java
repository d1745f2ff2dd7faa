/*
 * Serves as the app's start screen. A camera button and a gallery button open PreviewActivity and
 * PhotosActivity once a short button animation ends, a touch on the background layout opens the
 * options menu, and a checkbox turns sound on or off. On the first start, InitThread (begun from
 * onStart) inserts the default edit row and copies the bundled sample photos into the files
 * directory. When the launching intent carries a data Uri, SaveThread (begun from onResume, or
 * after init finishes) stores that photo through Util.savePhoto. Both threads report back through
 * handler, which dismisses the shared progressDialog and clears initingFlag or savingFlag; those
 * flags and attachUri are read and written only on the main thread.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainMenuActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Created while the activity is constructed on the main thread, so runnables that InitThread
	 * and SaveThread post to it run on the main thread, where the dialog and the flags are
	 * touched.
	 */
	private Handler handler = new Handler();
	/**
	 * True from the moment a SaveThread starts until its posted runnable runs; onResume and the
	 * init runnable both check it so one photo is not saved twice.
	 */
	private boolean savingFlag = false;
	/**
	 * True while InitThread runs. onStart checks it so init is not started twice, and onResume
	 * checks it so the save waits until the init runnable starts it.
	 */
	private boolean initingFlag = false;
	private ProgressDialog progressDialog;
	/**
	 * Data Uri of the launching intent, non-null while that photo still needs saving; SaveThread's
	 * runnable sets it to null so later onResume calls do not save it again.
	 */
	private Uri attachUri;
	private CheckBox chkSound;
    /**
     * Drawables copied into the files directory on first start; each file is named after its
     * resource entry name.
     */
    private int[] initPhotoIds = new int[] {
    		R.drawable.default_photo_before,
    		R.drawable.default_photo_after
    };
    /**
     * Kept from onCreateOptionsMenu so the item titles can be reset when the settings screen
     * returns.
     */
    private Menu menu;
    private ImageView imgMainTitle;
    
    /**
     * onCreate
     * 
     * @param savedInstanceState
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.main_layout);
        // Any touch on the background layout goes to onTouch, which opens the options menu.
        mainLayout.setOnTouchListener(this);
        
        ImageView startCamera = (ImageView)this.findViewById(R.id.img_start_camera);
        startCamera.setOnClickListener(this);

        ImageView viewImages = (ImageView)this.findViewById(R.id.img_view_images);
        viewImages.setOnClickListener(this);
        
		imgMainTitle = (ImageView)findViewById(R.id.img_main_title);
		Animation titleAnimation = AnimationUtils.loadAnimation(this, R.anim.title_logo); 
		imgMainTitle.startAnimation(titleAnimation);        
        
        Util.initSounds(this);
        // Stored statically because onResume and InitThread read resources through Util.resource,
        // so it must be set before either runs.
        Util.resource = getResources();

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        attachUri = this.getIntent().getData();
        
        String languageSetting = Util.getPrefData(this, Util.PREFNAME_SETTING, Util.PREF_SETTING_LANGUAGE);
        // No stored language means a first run: the string "1" is saved and Util.language is set
        // to LANGUAGE_ENGLISH. Later runs parse the stored string, and parseInt throws
        // NumberFormatException if it is not an integer.
        if ( languageSetting == null ) {
        	Util.setPrefData(this, Util.PREFNAME_SETTING, Util.PREF_SETTING_LANGUAGE, "1");
        	Util.language = Util.LANGUAGE_ENGLISH;
        } else {
        	Util.language = Integer.parseInt(languageSetting);
        }
        
        this.chkSound = (CheckBox)this.findViewById(R.id.chk_alter_sound);
        this.chkSound.setId(R.id.chk_alter_sound);
        this.chkSound.setOnClickListener(this);
        
    }

    /**
     * onStart
     */
    public void onStart() {
    	super.onStart();
    	
        Util.initBGM(this);
       	// The database is opened here and closed in onDestroy; InitThread's insert needs it to be
       	// open, and it is opened before that thread starts below.
       	Util.openDatabase(this);

       	String initSetting = Util.getPrefData(this, Util.PREFNAME_SETTING, Util.PREF_INIT_SETTING);
       	// PREF_INIT_SETTING stays null until InitThread stores "true", so first-run setup happens
       	// once. initingFlag stops a second onStart during the run from starting another thread.
       	if (initSetting == null && !this.initingFlag) {
       		this.initingFlag = true;
           	progressDialog.setMessage(this.getResources().getText(Util.getResId(R.string.msg_init_setting)));
        	progressDialog.show();
          	Thread init = new InitThread();
          	init.start();
       	} 

    }
    
    /**
     * onResume
     */
    public void onResume() {
    	super.onResume();
    	String playsound = Util.getPrefData(this, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND);
    	// A missing preference means sound off. Otherwise Boolean.valueOf gives true only for the
    	// text "true" in any letter case, which is what MyListener stores.
    	if ( playsound == null ) {
    		chkSound.setChecked(false);
    	} else {
    		chkSound.setChecked(Boolean.valueOf(playsound));
    	}

    	Log.d(Util.LOG_TAG, "onResume.");
        Util.initBGM(this);
        // On a first start, onStart has already set initingFlag, so this branch is skipped and the
        // init runnable starts the save once setup is done.
        if ( attachUri != null && !savingFlag && !initingFlag) {
        	Log.d(Util.LOG_TAG, "attachUri is not null.");
        	savingFlag = true;
        	progressDialog.setMessage(Util.resource.getText(Util.getResId(R.string.msg_saving_photo)));
        	progressDialog.show();
          	Thread save = new SaveThread();
          	save.start();
        } else {
        	Log.d(Util.LOG_TAG, "attachUri is null.");
        }
    }
    
    /**
     * onPause
     */
    public void onPause() {
    	super.onPause();
    	// Background music stops whenever this screen leaves the foreground; onStart and onResume
    	// start it again.
    	Util.chkStopBGM();
    }
    
    /**
     * onDestroy
     */
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Marks this exit as ON_STOP_FLAG_HOME; the menu actions and buttons here set NEXT, and
    	// the back key sets BACK, before leaving.
    	Util.onStopFlag = Util.ON_STOP_FLAG_HOME;
    	Util.closeDatabase();

    	Util.chkStopBGM();
        System.gc();
    }
    
    /**
     * onCreateOptionsMenu
     * 
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        this.menu = menu;
        // Titles go through Util.getResId. They are set again when the settings screen returns
        // (REQUEST_SETTING).
        menu.add(R.id.menu_grp_main, R.id.menuitem_delete_all, 0, Util.getResId(R.string.menuitem_delete_all)).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(R.id.menu_grp_main, R.id.menuitem_setting, 0, Util.getResId(R.string.menuitem_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return (supRetVal);
    }

    /**
     *  onOptionsItemSelected
     * 
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Util.playButtonSound();
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menuitem_delete_all:
            	// Each menu action sets ON_STOP_FLAG_NEXT before starting the next activity.
            	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;	

                Intent deleteIntent = new Intent();
                deleteIntent.setComponent(new ComponentName(this, MessageDialogActivity.class));
                deleteIntent.putExtra(Util.EXTRA_MSG_ICON, android.R.drawable.ic_menu_delete);
                deleteIntent.putExtra(Util.EXTRA_MSG_TITLE, Util.getResId(R.string.msgtitle_conf_delete_photo));
                deleteIntent.putExtra(Util.EXTRA_MSG_CONTENT, Util.getResId(R.string.msg_conf_deleteall));
                // On RESULT_OK the result for REQUEST_DELETE_CONFIRM clears the files directory
                // cache and plays the delete sound.
                startActivityForResult(deleteIntent, Util.REQUEST_DELETE_CONFIRM);
                break;
            case R.id.menuitem_setting:
            	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
                Intent settingIntent = new Intent();
                settingIntent.setComponent(new ComponentName(this, SettingActivity.class));
                startActivityForResult(settingIntent, Util.REQUEST_SETTING);    	
                break;
            default:
                // Returning false leaves items this menu did not add to other handlers.
                retVal = false;
                break;
        }
        
        return (retVal);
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
     * onClick
     * 
     * @param view
     */
    public void onClick(View view) {
    	Animation myAnime = AnimationUtils.loadAnimation(this, R.anim.button);
    	Animation.AnimationListener listener;
    	// The checkbox and both image buttons share this handler. Their real action runs in
    	// onAnimationEnd of the chosen listener, so it waits until the button animation finishes,
    	// while the sound plays at once.
    	if ( view.getId() == R.id.chk_alter_sound ) {
    		listener = new MyListener(view.getId());
    	} else {
    		listener = new AnimationListenerNextActivity(view.getId());
    	}
    	myAnime.setAnimationListener(listener);
    	view.startAnimation(myAnime);
    	Util.playButtonSound();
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
   			// Back records ON_STOP_FLAG_BACK. The menu key plays the menu sound and returns the
   			// result of another super.onKeyDown call for that key.
   			case KeyEvent.KEYCODE_BACK:
   		    	Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
   				break;
            case KeyEvent.KEYCODE_MENU:
            	Util.playMenuSound();
            	return (super.onKeyDown(keyCode, event));
   		}
        return (retFlag);
    }
    
    /**
     * onActivityResult
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    		// The preview and gallery screens return nothing that is used here; only the two menu
    		// screens change state.
    		case Util.REQUEST_PREVIEW:
            	Log.d(Util.LOG_TAG, "MainMenuActivity result REQUEST_PREVIEW.");
    			break;
    		case Util.REQUEST_PHOTOS:
            	Log.d(Util.LOG_TAG, "MainMenuActivity result REQUEST_PHOTOS.");
    			break;
    		case Util.REQUEST_DELETE_CONFIRM:
    			// Only OK in MessageDialogActivity deletes; Cancel or back returns RESULT_CANCELED
    			// and nothing happens.
    			if(resultCode == RESULT_OK)	{
    				Util.clearAllCache(this.getFilesDir());
    				Util.playDeleteSound();
    			}
    			break;
    		case Util.REQUEST_SETTING:
    			Log.d(Util.LOG_TAG, "MainMenuActivity result REQUEST_SETTING.");
    			// menu is non-null here because the settings screen is opened only from this menu.
    			menu.findItem(R.id.menuitem_delete_all).setTitle(Util.getResId(R.string.menuitem_delete_all));
    			menu.findItem(R.id.menuitem_setting).setTitle(Util.getResId(R.string.menuitem_setting));
    			break;
    	}
    }
    
    /**
     * onTouch
     * 
     * @param view
     * @param event
     * @return boolean
     */
    public boolean onTouch(View view, MotionEvent event) {
    	Util.playMenuSound();
    	this.openOptionsMenu();
        // Returning false leaves the event unconsumed, so each touch event that reaches the layout
        // plays the sound and asks to open the menu.
        return false;
    }
    
    /**
     * onOptionsMenuClosed
     * 
     * @param menu
     */
    public void onOptionsMenuClosed(Menu menu) {
    	Util.playMenuSound();
    }
    
    // 編集のデフォルト設定を保存
    public void setDefaultEditSetting() {
    	// Builds one photo-edit row from the INIT_SETTING defaults; the blur flag is stored as the
    	// text "true" or "false". It runs on InitThread, so the database opened in onStart must
    	// still be open.
    	ContentValues initialValues = new ContentValues();
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_TITLE, Util.INIT_SETTING_TITLE);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_BRIGHTNESS, Util.INIT_SETTING_BRIGHTNESS);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_CONTRAST, Util.INIT_SETTING_CONTRAST);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_FLAG, Boolean.toString(Util.INIT_SETTING_BLUR_FLAG));
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_LEVEL, Util.INIT_SETTING_BLUR_LEVEL);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_BLUR_MARGIN, Util.INIT_SETTING_BLUR_MARGIN);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_START_X_INDEX, Util.INIT_SETTING_START_X_INDEX);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_START_Y_INDEX, Util.INIT_SETTING_START_Y_INDEX);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_END_X_INDEX, Util.INIT_SETTING_END_X_INDEX);
        initialValues.put(Util.PHOTO_EDIT_TABLE_COL_END_Y_INDEX, Util.INIT_SETTING_END_Y_INDEX);
        Util.dbInsert(Util.TABLE_NAME_PHOTO_EDIT, initialValues);
    }

    /**
     * AnimationListenerNextActivity
     * 
     */
    class AnimationListenerNextActivity implements Animation.AnimationListener {
    	private int viewId;
    	
    	public AnimationListenerNextActivity(int viewId) {
    		this.viewId = viewId;
    	}
    	
    	/**
    	 * Runs when the button animation ends. Both targets set ON_STOP_FLAG_NEXT and are started
    	 * for a result that onActivityResult only logs; other ids do nothing.
    	 */
    	public void onAnimationEnd(Animation animation) {
    		Intent intent = new Intent();
    		switch (viewId) {
    	    	case R.id.img_start_camera:
    	        	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
    	        	intent.setComponent(new ComponentName(MainMenuActivity.this, PreviewActivity.class));
    	          	startActivityForResult(intent, Util.REQUEST_PREVIEW);
	            	Log.d(Util.LOG_TAG, "MainMenuActivity start PreviewActivity.");
    	            break;
    	        case R.id.img_view_images:
    	        	Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
    		    	intent.setComponent(new ComponentName(MainMenuActivity.this, PhotosActivity.class));
    		      	startActivityForResult(intent, Util.REQUEST_PHOTOS);
	            	Log.d(Util.LOG_TAG, "MainMenuActivity start PhotosActivity.");
    		      	break;
    		}
    	}
    	
    	public void onAnimationRepeat(Animation animation) {
    	}
    	
    	public void onAnimationStart(Animation animation) {
    	}
    	}

    /**
     * InitThread
     * 
     */
    class InitThread extends Thread {
    	public void run() {
        	Log.d(Util.LOG_TAG, "InitThread run");
    		// The default row is inserted before any file work, so it is stored even if copying
    		// the photos fails.
    		MainMenuActivity.this.setDefaultEditSetting();
        	try {
        	   	File path = MainMenuActivity.this.getFilesDir();
        		if (!path.exists()) {
        			path.mkdirs();
        		}
        		// Each drawable is decoded and written PNG-encoded to its entry name plus ".jpg"
        		// in the files directory; an exception ends the loop and is only printed.
        		for (int i = 0; i < initPhotoIds.length; i++) {
	        		FileOutputStream fos = new FileOutputStream(new File(path.getAbsolutePath() + "/" + Util.resource.getResourceEntryName(initPhotoIds[i]) + ".jpg"));
	        		Bitmap resourceBitmap = BitmapFactory.decodeResource(Util.resource, initPhotoIds[i]);
	        		resourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        		resourceBitmap.recycle();
	        		fos.close();
        		}
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	// Set even after a caught exception, so onStart does not run setup again.
        	Util.setPrefData(MainMenuActivity.this, Util.PREFNAME_SETTING, Util.PREF_INIT_SETTING, "true");
        	// Back on the main thread, this clears initingFlag and starts the save that onResume
        	// skipped while setup ran.
        	handler.post(new Runnable() {
	            public void run() {
	            	progressDialog.dismiss();
	        		initingFlag = false;
	        		// 保存中なら２重保存しない
	        		if ( attachUri != null && !savingFlag ) {
	        			progressDialog.setMessage(Util.resource.getText(Util.getResId(R.string.msg_saving_photo)));
	                	progressDialog.show();
	                  	Thread save = new SaveThread();
	                  	save.start();
	                }
	            }
            });
    	}
	}

    /**
     * SaveThread
     * 
     */
    class SaveThread extends Thread {
    	public void run() {
        	Log.d(Util.LOG_TAG, "SaveThread run");
        	try {

        		// Reads the Uri from the launching intent, not from attachUri.
        		Uri uri = MainMenuActivity.this.getIntent().getData();
        		
                // openInputStream throws FileNotFoundException when the Uri cannot be opened; then
                // nothing is saved, but the runnable below still runs.
                Util.savePhoto(MainMenuActivity.this, BitmapFactory.decodeStream(MainMenuActivity.this.getContentResolver().openInputStream(uri)));
        		
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	// Runs on the main thread after a caught exception too, so the dialog closes and the
        	// pending Uri is dropped.
        	handler.post(new Runnable() {
	            public void run() {
	            	progressDialog.dismiss();
	        		attachUri = null;
	        		savingFlag = false;
	            }
            });
    	}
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
    	 * Stores the checkbox state as "true" or "false" once the animation ends, then sets up the
    	 * sounds again and stops and restarts the BGM.
    	 */
    	public void onAnimationEnd(Animation animation) {
    		switch (viewId) {
    	    	case R.id.chk_alter_sound:
    	    		if (MainMenuActivity.this.chkSound.isChecked()) {
    	    			Util.setPrefData(MainMenuActivity.this, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND, Boolean.toString(true));
    	    			Log.d(Util.LOG_TAG, "SettingActivity chkSound is checked.");
    	    		} else {
    	    			Util.setPrefData(MainMenuActivity.this, Util.PREFNAME_SETTING, Util.PREF_SETTING_SOUND, Boolean.toString(false));
    	    			Log.d(Util.LOG_TAG, "SettingActivity chkSound is not checked.");
    	    		}
    	            Util.initSounds(MainMenuActivity.this);
    	            Util.chkStopBGM();
    	            Util.initBGM(MainMenuActivity.this);
    	            break;
    		}
    	}
    	
    	public void onAnimationRepeat(Animation animation) {
    	}

    	public void onAnimationStart(Animation animation) {
    	}
    }
}
