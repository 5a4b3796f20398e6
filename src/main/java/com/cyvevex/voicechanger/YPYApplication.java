/*
 * Runs once per process start: logs an app-open event, sets up crash reporting and game analytics,
 * preloads the click sound and parses effects.dat on a background task into the shared
 * PlaylistManager. If the parse yields nothing, a centred long toast reports it; no screen is
 * opened or closed here.
 */
package com.cyvevex.voicechanger;

import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.smartads.plugin.GameApplication;
import com.tool.voicechanger.R;
import com.umeng.analytics.game.UMGameAgent;

import app.audio.AppInitializer;
import app.audio.Analytics;
import app.audio.BackgroundTask;
import app.audio.EffectItem;
import app.audio.EffectParser;
import app.audio.FileUtils;
import app.audio.Logger;
import app.audio.PlaylistManager;
import app.audio.SoundEffectPlayer;
import app.audio.TaskCallback;

import java.util.ArrayList;

public class YPYApplication extends GameApplication
{
	public static final String	TAG				= YPYApplication.class.getSimpleName();
	public PlaylistManager		effectManager;
	private BackgroundTask		loadTask;
	
	private void loadEffects()
	{
		loadTask = new BackgroundTask(new TaskCallback()
		{
			public ArrayList<EffectItem>	effects;
			
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onBackground()
			{
				effects = EffectParser
				        .parse(FileUtils.readFile(YPYApplication.this, "effects.dat"));
				Logger.log(SplashActivity.TAG, "===============>Size=" + (effects != null ? effects.size() : 0));
				if (effects != null && effects.size() > 0)
				{
					// effectManager is assigned in onCreate before loadEffects runs, so it is
					// already set when this background step uses it.
					effectManager.setPlaylist(effects);
				}
			}
			
			@Override
			public void onFinish()
			{
				if (effects == null || effects.size() == 0)
				{
					showToast(getString(R.string.info_parsing_error));
				}
			}
		});
		loadTask.execute();
	}
	
	public void showToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// Centred on screen and built from the application context, so it can be shown without any
		// activity.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Analytics.getInstance(getApplicationContext()).logEvent("InApp", "Openapp");

		AppInitializer.init(new AppInitializer.Builder(this).addKit(new Crashlytics()).build());
		effectManager = PlaylistManager.getInstance();
		SoundEffectPlayer.getInstance().loadSound(this, R.raw.click);
		loadEffects();
		Logger.setEnabled(false);
		UMGameAgent.init(this);
		UMGameAgent.setTraceSleepTime(false);
		// 1000l * 60 is 60000 ms, one minute.
		UMGameAgent.setSessionContinueMillis(1000l * 60);
	}
}
