/*
 * Shows the how-to screen from the activity_howto layout; start builds the Intent that opens it,
 * and the Back button closes it.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;

/**
 * Tells in plain text how the app is used.
 */
@EActivity(resName = "activity_howto")
public class HowtoActivity extends Activity {

	@Click(resName = "btnBack")
	protected void backClicked() {
		finish();
	}

	public static Intent start(Context context) {
		// The Intent targets the generated HowtoActivity_ subclass, where the annotations wire up
		// the layout and the click handler.
		return new Intent(context, HowtoActivity_.class);
	}
}
