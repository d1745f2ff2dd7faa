/*
 * Shows a full-screen camera preview, takes one picture when the camera or centre key is pressed,
 * and then offers save and discard in an options menu that a touch also opens. Device orientation
 * is tracked while the activity is resumed and passed to the preview when the picture is taken.
 * Save runs the preview on a background thread. Discard drops the picture, starts
 * CameraRestartActivity and closes this one. notCapturedFlag and multiCaptureFlag decide when the
 * menu is enabled and when another capture is accepted.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

public class PreviewActivity extends Activity implements Runnable, OnTouchListener {

    private CameraPreview preview;
    private Handler handler = new Handler();
    private boolean notCapturedFlag = true;
    private boolean multiCaptureFlag = false;
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    private OrientationEventListener orientationListener;

    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Calling this in onCreate works because the content view is only set later, in onStart;
        // requesting a window feature after setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        orientationListener = new OrientationEventListener(this) {
            public void onOrientationChanged(int orientation) {
                // Holds degrees from 0 to 359, or ORIENTATION_UNKNOWN while the device lies flat,
                // and only changes between enable in onResume and disable in onPause.
                lastOrientation = orientation;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new preview is built on every start, with this activity passed as its Runnable.
        preview = new CameraPreview(this, handler, this);
        setContentView(preview);
        preview.setOnTouchListener(this);

        Util.initBGM(this );
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.initBGM(this );

        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 初回以降の再起動の場合、BGMを止める
        Util.chkStopBGM();

        orientationListener.disable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        this.menu = menu;

        MenuItem saveMenu = menu.add(R.id.menu_grp_preview, R.id.menuitem_save, 0, Util
                .getResId(R.string.menuitem_save));
        saveMenu.setIcon(android.R.drawable.ic_menu_save);

        MenuItem deleteMenu = menu.add(R.id.menu_grp_preview, R.id.menuitem_delete, 0, Util
                .getResId(R.string.menuitem_discard));
        deleteMenu.setIcon(android.R.drawable.ic_menu_delete);

        // The menu may be built only after a capture has already happened, so the group is
        // disabled only while nothing has been taken.
        if (notCapturedFlag) menu.setGroupEnabled(R.id.menu_grp_preview, false);

        return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // ﾒﾆｭｰ選択後は使用不可にする。
        menu.setGroupEnabled(R.id.menu_grp_preview, false);

        Util.playButtonSound();

        // Clearing the guard lets the capture key take another picture.
        multiCaptureFlag = false;

        switch (item.getItemId()) {
        case R.id.menuitem_save:
            Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

            // The preview's own run method is executed here, off the UI thread.
            Thread t = new Thread(preview);
            t.start();

            return true;

        case R.id.menuitem_delete:
            preview.discardPicture();
            cameraRestart();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_CAMERA:
            // Only the first press counts; later presses are ignored until a menu choice clears
            // the flag.
            if (!multiCaptureFlag) {
                multiCaptureFlag = true;
                preview.takePicture(lastOrientation);
                notCapturedFlag = false;

                // 保存／消去のメニューを使用可能にする。
                if (menu != null) menu.setGroupEnabled(R.id.menu_grp_preview, true);
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            Util.playMenuSound();
            return super.onKeyDown(keyCode, event);

        case KeyEvent.KEYCODE_BACK:

            Util.onStopFlag = Util.ON_STOP_FLAG_BACK;

            setResult(Activity.RESULT_CANCELED);

            finish();
        }

        return false;
    }

    /**
     * Does the same work as the discard item: drops the held picture, then restarts the camera.
     */
    public void run() {
        preview.discardPicture();
        cameraRestart();
    }

    private void cameraRestart() {

        Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, CameraRestartActivity.class));
        startActivityForResult(intent, Util.REQUEST_PREVIEW);
        // This activity closes, so the restart activity takes its place.
        finish();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onTouch(View v, MotionEvent event) {
        Util.playMenuSound();
        openOptionsMenu();
        // The touch is left unconsumed, and each touch event delivered here opens the menu again.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Closing the menu plays the same sound as opening it.
        Util.playMenuSound();
    }

}
