/*
 * Shows the shared playlist of effects and answers each row's play and save buttons. The player
 * field holds at most one AudioPlayer for playback. Starting an effect first calls stopAll and
 * releases the old player, then prepares a new one, while a click on the playing effect only
 * pauses. Saving uses a separate player that renders on a BackgroundTask and reports the result
 * with a toast. BASS is started in onCreate and freed in onDestroy, after the player has been
 * released.
 */
package com.cyvevex.voicechanger;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.tool.voicechanger.R;
import com.un4seen.bass.BASS;

import app.audio.AudioPlayer;
import app.audio.BackgroundTask;
import app.audio.EffectAdapter;
import app.audio.EffectItem;
import app.audio.PlaybackListener;
import app.audio.TaskCallback;

import java.io.File;

/**
 * Lists the effects for the recording handed in as KEY_PATH_AUDIO; each row plays the recording
 * through its effect or saves that result as a WAV file in voice_changer.
 */
public class EffectActivity extends DBFragmentActivity implements EffectAdapter.EffectListener {
	public static final String TAG = EffectActivity.class.getSimpleName();

	private String audioPath;
	private ListView effectList;
	private EffectAdapter effectAdapter;
	private AudioPlayer player;

	// Applies every setting of the effect to a prepared or reloaded player
	private void applyEffect(AudioPlayer audioPlayer, EffectItem effect) {
		audioPlayer.setPitch(effect.getPitch());
		audioPlayer.setTempo(effect.getTempo());
		audioPlayer.setReverse(effect.isReverse());
		audioPlayer.setEcho(effect.isEcho());
		audioPlayer.setFlanger(effect.isFlanger());
		audioPlayer.setReverb(effect.getReverbValues());
		audioPlayer.setEqualizer(effect.getEqValues());
	}

	/**
	 * Clearing the field means a later release or pause never acts on a player that has already
	 * been released.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPlayClick(EffectItem effect) {
		// The playing flag lives on the effect, and the pause branch relies on player being the
		// one started for that effect.
		if (effect.isPlaying()) {
			effect.setPlaying(false);
			player.pause();
		} else {
			playlistManager.stopAll();
			releasePlayer();
			player = new AudioPlayer(audioPath);
			// If prepare fails, nothing plays and the effect is left not playing, but the list
			// below is still refreshed.
			if (player.prepare()) {
				applyEffect(player, effect);
				player.setListener(new PlaybackListener() {

					@Override
					public void onPlaybackFinished() {
						// When the recording ends, stopAll and a refresh put the row back to its
						// play button.
						playlistManager.stopAll();
						effectAdapter.notifyDataSetChanged();
					}
				});
				effect.setPlaying(true);
				player.play();
			}
		}
		effectAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveClick(final EffectItem effect) {
		// The player is made here, since its handler needs the main thread's looper.
		final AudioPlayer encoder = new AudioPlayer(audioPath);
		new BackgroundTask(new TaskCallback() {
			// Set on the background path and read by onFinish after the work is done.
			private File output;

			@Override
			public void onStart() {
				showProgress(R.string.info_saving);
			}

			@Override
			public void onBackground() {
				File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");
				folder.mkdirs();
				// The effect name is joined with the current millisecond time, so repeated saves
				// of one effect get separate files.
				File file = new File(folder, effect.getName() + "_" + System.currentTimeMillis() + ".wav");
				if (encoder.reload()) {
					applyEffect(encoder, effect);
					encoder.startEncoding(file.getAbsolutePath());
				}
				// release runs whether or not reload succeeded. Success is judged only by whether
				// the file exists afterwards.
				encoder.release();
				output = file.exists() ? file : null;
			}

			@Override
			public void onFinish() {
				hideProgress();
				if (output != null) {
					showLongToast(String.format(getString(R.string.info_saved_format), output.getName()));
				} else {
					showShortToast(R.string.info_save_error);
				}
			}
		}).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effects);
		audioPath = getIntent().getStringExtra("KEY_PATH_AUDIO");
		// BASS is set up before any player can be created from this screen.
		BASS.BASS_Init(-1, 44100, 0);
		effectList = (ListView) findViewById(R.id.list_effects);
		effectAdapter = new EffectAdapter(this, playlistManager.getPlaylist(), avenirObliqueFont);
		effectAdapter.setOnEffectListener(this);
		effectList.setAdapter(effectAdapter);
	}

	@Override
	protected void onDestroy() {
		// The player is released before BASS_Free, so nothing uses the library after it shuts
		// down.
		releasePlayer();
		playlistManager.stopAll();
		BASS.BASS_Free();
		super.onDestroy();
	}
}
