/*
 * Runs the recording screen: one button toggles capture of 44.1 kHz mono 16-bit microphone audio
 * into a single WAV file, another plays or pauses that file, and a next button hands its path to
 * EffectActivity. startRecording arms a one-second timer and then startAudioRecord, whose worker
 * thread copies AudioRecord buffers into the WavWriter while isRecording stays true. stopRecording
 * clears that flag before stopAudioRecord joins the thread and closes the file. Recording and
 * playback share audioPath, and starting a recording first releases any player. The screen also
 * places banner and full-screen ads and shows a rating dialog on the first back press.
 */
package com.cyvevex.voicechanger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder.AudioSource;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smartads.Plugins;
import com.smartads.ads.AdType;
import com.tool.voicechanger.R;
import com.cyvevex.voicechanger.view.DBShimmerFrameLayout;

import app.audio.ActivityNavigator;
import app.audio.Logger;
import app.audio.PluginAdListener;
import app.audio.StringUtils;
import app.audio.WavWriter;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi") public class RecordActivity extends DBFragmentActivity implements OnClickListener
{
	public static final String				TAG						= RecordActivity.class.getSimpleName();
								
	private DBShimmerFrameLayout				shimmerLayout;
	private TextView							timeText;
	private Button								recordButton;
	private Button								playButton;
	private RelativeLayout						storedDataLayout;
	private RelativeLayout						bannerAd;
	
	private Thread								recordThread;
	/**
	 * Read by the worker thread in readAudioLoop and written on the main thread; volatile so the
	 * loop sees stopRecording clear it and exits.
	 */
	private volatile boolean					isRecording;
	private boolean								isPlaying;
	private AudioRecord							audioRecord;
	private WavWriter							wavWriter;
	private MediaPlayer							mediaPlayer;
	/**
	 * Advanced by 1000 per timer tick rather than read from a clock; zero after a stop means no
	 * tick ran.
	 */
	private long								elapsedMillis			= 0;
	private int									bufferSize;
	/**
	 * Empty until the first recording, so playback, deletion and the next button do nothing before
	 * then.
	 */
	private String								audioPath;
	/**
	 * Created on the main thread with the activity, so its runnables update views there.
	 */
	private Handler								timerHandler			= new Handler();
	/**
	 * Set by the ad listener from onCreate when a full-screen ad loads and never reset, so later
	 * reloads do not restart the poll.
	 */
	private boolean								ngsAdReady = false;
	// Polls until the interstitial ad has loaded, then shows it once
	private Handler adCheckHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Once the ad is shown no new message is sent and the poll ends; until then it
				// re-checks every 200 ms.
				if(ngsAdReady){
					try {
						Plugins.adNgs("MainActivity", -1);
					} catch (Exception e) {
					}
				}else{
					adCheckHandler.sendEmptyMessageDelayed(1000, 200);
				}
				break;
			}
		};
	};
	/**
	 * Always the same record.wav in a voice_changer folder at the external storage root, so each
	 * recording replaces the last; the path is returned even if creating the folder fails.
	 */
	private String getRecordFilePath()
	{
		File f = new File(Environment.getExternalStorageDirectory().getPath(),
				"voice_changer");
		if (!f.exists())
		{
			f.mkdirs();
		}
		return f.getAbsolutePath() + "/" + "record.wav";
	}
	
	/**
	 * Ignored while recording; otherwise the last file is removed and a fresh instance of this
	 * screen is started.
	 */
	private void restartRecorder()
	{
		if (!isRecording)
		{
			deleteRecordFile();
			ActivityNavigator.startWithTransition(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, new Intent(this,
					RecordActivity.class));
		}
		
	}
	
	private void startRecording()
	{
		if (!isRecording)
		{
			stopPlayback();
			playButton.setBackgroundResource(R.drawable.play);
			// Must be set before startAudioRecord: its failure paths call stopRecording, which
			// acts only while this is true, and the worker loop runs only while it is true.
			isRecording = true;
			elapsedMillis = 0;
			timeText.setText("00:00");
			recordButton.setBackgroundResource(R.drawable.stop);
			storedDataLayout.setVisibility(View.INVISIBLE);
			startTimer();
			startAudioRecord();
		}
	}
	
	private void stopRecording()
	{
		if (isRecording)
		{
			timerHandler.removeCallbacksAndMessages(null);
			// Cleared before stopAudioRecord so the worker loop exits and the join there can
			// return instead of blocking the main thread.
			isRecording = false;
			timeText.setText(R.string.info_start_record);
			recordButton.setBackgroundResource(R.drawable.bt_home_record);
			// A stop before the first one-second tick leaves the playback panel hidden.
			if (elapsedMillis > 0)
			{
				storedDataLayout.setVisibility(View.VISIBLE);
			}
			stopAudioRecord(true);
		}
		
	}
	
	// Updates the mm:ss label every second; recording stops after one minute
	private void startTimer()
	{
		timerHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (elapsedMillis < 60000)
				{
					elapsedMillis += 1000;
					// Example: a tick at 59000 makes 60000, giving minutes 1 and seconds 60 % 60 =
					// 0, so 01:00; the next tick finds 60000 not below the limit and stops, about
					// 61 seconds in.
					long second = (elapsedMillis / 1000) % 60;
					String strM = String.valueOf(elapsedMillis / 1000 / 60);
					String strS = String.valueOf(second);
					if (strM.length() == 1)
					{
						strM = "0" + strM;
					}
					if (strS.length() == 1)
					{
						strS = "0" + strS;
					}
					timeText.setText(strM + ":" + strS);
					// Re-posts itself; the chain ends only at the limit or when stopRecording
					// removes the pending runnable.
					startTimer();
				}
				else
				{
					stopRecording();
				}
			}
		}, 1000);
	}
	
	private void startAudioRecord()
	{
		// getMinBufferSize returns a negative error code for an unsupported format, so recording
		// is abandoned at once.
		if (bufferSize <= 0)
		{
			stopRecording();
		}
		else
		{
			deleteRecordFile();
			audioRecord = new AudioRecord(AudioSource.MIC,
					44100, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioPath = getRecordFilePath();
			wavWriter = new WavWriter(new File(audioPath), 44100, 1, 16);
			try
			{
				// A prepare failure shows the error and ends the recording before it starts.
				wavWriter.prepare();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showShortToast(R.string.info_record_error);
				stopRecording();
				return;
			}
			// A recorder that failed to initialize cannot start, so the error is shown and the
			// flag and UI are reset.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			{
				audioRecord.startRecording();
				// Reads block, so they run off the main thread; stopAudioRecord joins this thread
				// before releasing the recorder it reads.
				recordThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						readAudioLoop();
					}
				});
				recordThread.start();
			}
			else
			{
				showShortToast(R.string.info_record_error);
				stopRecording();
			}
			
		}
		
	}
	
	private void readAudioLoop()
	{
		// 8192 samples, about 0.19 s of 44.1 kHz mono audio per full read; only the numRead
		// samples actually filled are written.
		short audioBuffer[] = new short[1024 * 8];
		int numRead;
		if (wavWriter != null)
		{
			while (isRecording)
			{
				numRead = audioRecord
						.read(audioBuffer, 0, audioBuffer.length);
				// Invalid-operation reads are skipped without leaving the loop, and a failed write
				// is only logged, so capture goes on with the next buffer.
				if (AudioRecord.ERROR_INVALID_OPERATION != numRead)
				{
					try
					{
						wavWriter.write(audioBuffer, 0, numRead);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	private void deleteRecordFile()
	{
		if (!StringUtils.isEmpty(audioPath))
		{
			try
			{
				File audioFile = new File(audioPath);
				audioFile.delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a player only when none exists, so a paused player resumes where it stopped, while
	 * one released by stopPlayback replays the file from the start.
	 */
	private void playRecord()
	{
		if (!StringUtils.isEmpty(audioPath))
		{
			if (!isPlaying)
			{
				if (mediaPlayer == null)
				{
					try
					{
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(audioPath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						
						playButton.setBackgroundResource(R.drawable.pause);
						isPlaying = true;
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener()
								{
									@Override
									public void onCompletion(MediaPlayer mp)
									{
										stopPlayback();
										playButton
												.setBackgroundResource(R.drawable.play);
									}
								});
						// Completion and error both release the player and restore the play icon,
						// so the next press prepares the file anew.
						mediaPlayer
								.setOnErrorListener(new OnErrorListener()
								{
									@Override
									public boolean onError(MediaPlayer mp,
											int what, int extra)
									{
										stopPlayback();
										playButton
												.setBackgroundResource(R.drawable.play);
										return false;
									}
								});
						
					}
					catch (IOException e)
					{
						// isPlaying and the icon are set only after start, so on a failed prepare
						// they keep their idle state and only the half-built player is released.
						Logger.log(TAG, "prepare() failed");
						stopPlayback();
					}
				}
				else
				{
					if (!mediaPlayer.isPlaying())
					{
						mediaPlayer.start();
						isPlaying = true;
						playButton.setBackgroundResource(R.drawable.pause);
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Keeps the player so playRecord can resume it; acts only while the player is actually
	 * playing.
	 */
	private void pausePlayback()
	{
		if (isPlaying)
		{
			if (mediaPlayer != null && mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
				isPlaying = false;
				playButton.setBackgroundResource(R.drawable.play);
			}
		}
	}
	
	/**
	 * Nulling the released player makes the next playRecord build a new one; repeated calls leave
	 * the same state.
	 */
	private void stopPlayback()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
	}
	
	/**
	 * Waits for the recording thread to end, releases the recorder and closes the writer. It does
	 * nothing if no recorder exists, and every exception is logged and swallowed.
	 */
	public void stopAudioRecord(boolean isFullyStop)
	{
		if (audioRecord != null)
		{
			try
			{
				if (recordThread != null)
				{
					// Returns only after readAudioLoop ends, which needs isRecording already
					// false, so the recorder is never released while the reader still uses it.
					recordThread.join();
					recordThread = null;
				}
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				{
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
				try
				{
					wavWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void showRateDialog()
	{
		SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Cleared as soon as the dialog opens, so onKeyDown shows it at most once whichever button
		// is picked.
		pre.edit().putBoolean("first", false).apply();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.rename_edit);

		LayoutInflater inflater = LayoutInflater.from(this);
		View myView = inflater.inflate(R.layout.play_dialog_layout, null);

		View dislikeButton = myView.findViewById(R.id.dislike);
		dislikeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		View rateButton = myView.findViewById(R.id.rating);
		rateButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try {
					// Opens the app's store page through a market URI; if nothing handles it, the
					// exception is logged and the screen stays open.
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW,
							uri);
					myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myAppLinkToMarket);
					RecordActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setView(myView);

		builder.setCancelable(true);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_record:
				if (isRecording)
				{
					stopRecording();
				}
				else
				{
					startRecording();
				}
				break;
				
			case R.id.btn_gallery:
				soundEffectPlayer.playSound(this, R.raw.click);
				ActivityNavigator.startWithTransition(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, new Intent(this,
						GalleryActivity.class));
				break;
				
			case R.id.btn_play:
				if (isPlaying)
				{
					pausePlayback();
				}
				else
				{
					playRecord();
				}
				break;
				
			case R.id.btn_next:
				soundEffectPlayer.playSound(this, R.raw.click);
				// Forwards the recorded file under KEY_PATH_AUDIO; before any recording the press
				// only plays the click.
				if (!StringUtils.isEmpty(audioPath))
				{
					Intent i = new Intent(this, EffectActivity.class);
					i.putExtra("KEY_PATH_AUDIO", audioPath);
					
					ActivityNavigator.startWithTransition(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, i);
				}
				break;
				
			default:
				break;
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.layout_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The navigation button resets the recorder instead of leaving the screen.
		toolbar.setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				soundEffectPlayer.playSound(RecordActivity.this, R.raw.click);
				restartRecorder();
			}
		});
		timeText = (TextView) findViewById(R.id.tv_record);
		timeText.setTypeface(avenirObliqueFont);
		
		shimmerLayout = (DBShimmerFrameLayout) findViewById(R.id.layout_record);
		shimmerLayout.setDuration(1500);
		shimmerLayout.startShimmer();
		
		recordButton = (Button) findViewById(R.id.btn_record);
		
		playButton = (Button) findViewById(R.id.btn_play);
		storedDataLayout = (RelativeLayout) findViewById(R.id.layout_stored_data);
		
		// Uses the same rate, channel and encoding that startAudioRecord gives AudioRecord, so the
		// size fits that format.
		bufferSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		Plugins.onEnter( "MainActivity", getApplicationContext());
        Plugins.initBannerAd("MainActivity");
        Plugins.initNgsAd("MainActivity");

        // Only full-screen ad events matter: a load lets the poll show the ad, and a close
        // requests the next one.
        Plugins.setPluginAdListener(new PluginAdListener() {
			@Override
			public void onAdLoaded(String s, AdType adType) {
				if(adType == AdType.Ngs)
					ngsAdReady = true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onAdClosed(String s, AdType adType) {
				if(adType == AdType.Ngs){
					Plugins.loadNewNgsAd("MainActivity");
				}
			}
		});
		Plugins.loadNewBannerAd("MainActivity");
		Plugins.loadNewNgsAd("MainActivity");
		adCheckHandler.sendEmptyMessageDelayed(1000, 1000);
	}
	
	@Override
	protected void onDestroy()
	{
        Plugins.onDestroy("MainActivity");
		
		super.onDestroy();
		// Stops the ad poll so no message reaches this handler after the activity is gone.
		adCheckHandler.removeCallbacksAndMessages(null);
		if (shimmerLayout != null)
		{
			shimmerLayout.stopShimmer();
		}
		// Usually does nothing, since onPause has already stopped any recording and released the
		// recorder.
		stopAudioRecord(false);
		stopPlayback();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isFirst = preferences.getBoolean("first", true);
		
		// Only the back key is intercepted, and only until showRateDialog has stored the flag as
		// false.
		if (isFirst && keyCode == KeyEvent.KEYCODE_BACK)
		{
			showRateDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
        Plugins.onPause("MainActivity", getApplicationContext());
		super.onPause();
		// Leaving the screen ends a recording, keeping what was written, and pauses playback
		// without releasing the player.
		stopRecording();
		pausePlayback();
	}
	
	@Override
	protected void onResume()
	{
        Plugins.onResume("MainActivity", getApplicationContext());
		super.onResume();
		// Adds the banner ad at the bottom once the window has been laid out
		getWindow().getDecorView().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The banner is added once; later resumes keep the one already shown.
				if (bannerAd != null) {
					return;
				}
				// The margin is the gap between display and decor view heights, taken as absolute;
				// for example 1920 and 1776 give 144 pixels.
				int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
				int contentHeight = getWindow().getDecorView().getHeight();

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.bottomMargin = Math.abs(screenHeight - contentHeight);

				// A full-size container over the decor view lets the banner sit at its bottom
				// centre; if the ad view cannot be made, the empty container stays and no second
				// attempt is made.
				bannerAd = new RelativeLayout(RecordActivity.this);
				ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
				rootView.addView(bannerAd, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				try {
					bannerAd.addView(Plugins.adBanner("MainActivity"), lp);
				}catch (Exception e){}
			}
		}, 1000);
	}
}
