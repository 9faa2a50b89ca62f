/*
 * Shows a splash layout with a title-bar spinner for three seconds, then starts the activity for
 * the action formed from the package name plus ".action.ACTION_MAIN" and closes itself.
 */
package Cn.pelvodex.Message.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class FirstActivity extends Activity
{

	private static final int SPLASH_TIME = 3000;
	
	private void startMainActivity()
	{
		setProgressBarIndeterminateVisibility(false);
		final String packageName = getPackageName();
		final Intent intent = new Intent(packageName + ".action.ACTION_MAIN");
		startActivity(intent);
		// finish takes the splash off the back stack, so Back from the next screen does not return
		// here.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView, because Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.first);
		setProgressBarIndeterminateVisibility(true);
		// The Handler is bound to the main thread's looper, so the runnable runs on the UI thread
		// after SPLASH_TIME milliseconds.
		new Handler().postDelayed(new Runnable(){
			public void run()
			{
				startMainActivity();
			}
		}, SPLASH_TIME);
	}

}
