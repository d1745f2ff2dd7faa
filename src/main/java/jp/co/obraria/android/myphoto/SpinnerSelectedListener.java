/*
 * Spinner selection listener that plays the button sound for every selection except the first
 * callback, which each new instance swallows silently.
 */
package jp.co.obraria.android.myphoto;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	
	private boolean firstSilentFlag = true;

	public SpinnerSelectedListener() {
		super();
	}

	public void onItemSelected(AdapterView<?> parantView, View childView, int position, long id) {
		// The flag is cleared on the first call, so only later user selections make a sound.
		if (firstSilentFlag) {
			firstSilentFlag = false;
		} else {
			Util.playButtonSound();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
