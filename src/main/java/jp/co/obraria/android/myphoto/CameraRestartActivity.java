/*
 * Has no layout of its own: in onCreate it sets the shared stop flag, starts PreviewActivity by
 * explicit component and finishes itself.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by PreviewActivity after a picture is saved or discarded. It opens a fresh
 * PreviewActivity, whose preview starts on the released camera, and finishes.
 */
public class CameraRestartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before startActivity so the flag already holds ON_STOP_FLAG_NEXT while the screens
		// switch; AppTestBase.tearDown puts ON_STOP_FLAG_HOME back.
		Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, PreviewActivity.class));
		startActivity(intent);
		finish();
	}
}
