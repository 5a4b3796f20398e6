/*
 * Shows the splash screen with logo, version and a shimmer effect, then after three seconds parses
 * effects.dat on a background task. A non-empty result is stored in playlistManager and the record
 * screen replaces this one; an empty or failed parse shows an error toast and closes the screen.
 * The back key is swallowed the whole time.
 */
package com.cyvevex.voicechanger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tool.voicechanger.R;
import com.cyvevex.voicechanger.view.DBShimmerFrameLayout;

import app.audio.ActivityNavigator;
import app.audio.AppUtils;
import app.audio.BackgroundTask;
import app.audio.EffectItem;
import app.audio.EffectParser;
import app.audio.FileUtils;
import app.audio.Logger;
import app.audio.SoundEffectPlayer;
import app.audio.TaskCallback;

import java.util.ArrayList;

public class SplashActivity extends DBFragmentActivity
{
	public static final String	TAG	= SplashActivity.class.getSimpleName();
						
	private DBShimmerFrameLayout	shimmerLayout;
	private TextView				copyrightView;
	private TextView				logoView;
	private TextView				versionView;
	private BackgroundTask			parseTask;
	private Handler handler = new Handler();
	
	// Parses the effect list in the background, then opens the record screen
	private void loadEffects()
	{
		parseTask = new BackgroundTask(new TaskCallback()
		{
			// Filled by onBackground and read by onFinish, which runs after it, so the two steps
			// share the parse result through this field.
			public ArrayList<EffectItem>	effects;
						
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onBackground()
			{
				effects = EffectParser
				        .parse(FileUtils.readFile(SplashActivity.this, "effects.dat"));
				Logger.log(TAG, "===============>Size="+(effects != null ? effects.size() : 0));
				if(effects != null && effects.size() > 0){
					playlistManager.setPlaylist(effects);
				}
			}
			
			@Override
			public void onFinish()
			{
				// A null result and an empty list are treated alike: nothing was stored in
				// playlistManager, so the record screen is not opened.
				if (effects == null || effects.size() == 0)
				{
					showLongToast(R.string.info_parsing_error);
					finish();
				}
				else
				{
					ActivityNavigator.startWithTransition(SplashActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
					        new Intent(SplashActivity.this, RecordActivity.class));
				}
			}
		});
		parseTask.execute();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		copyrightView = (TextView) findViewById(R.id.tv_copyright);
		
		logoView = (TextView) findViewById(R.id.tv_logo);
		logoView.setTypeface(satisfyFont);
		
		versionView = (TextView) findViewById(R.id.tv_version);
		versionView.setText(String.format(getString(R.string.info_version_format), AppUtils.getVersionName(this)));
		
		// Preloads the click sound that the later screens play on button presses.
		SoundEffectPlayer.getInstance().loadSound(this, R.raw.click);
		
		copyrightView.setTypeface(lightFont);
		versionView.setTypeface(lightFont);
		initBlurringView();
		shimmerLayout = (DBShimmerFrameLayout) findViewById(R.id.layout_shimmer);
		shimmerLayout.setDuration(1500);
		shimmerLayout.startShimmer();
		Logger.setEnabled(false);
		// The three-second delay keeps the splash visible before parsing begins.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				loadEffects();
			}
		}, 3000);
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(shimmerLayout != null){
			shimmerLayout.stopShimmer();
		}
		// Drops the pending start so parsing never begins after this activity is destroyed, and
		// cancels a running parse so its finish step never runs on it.
		handler.removeCallbacksAndMessages(null);
		if (parseTask != null)
		{
			parseTask.cancel(true);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key so the splash cannot be left while waiting or parsing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
