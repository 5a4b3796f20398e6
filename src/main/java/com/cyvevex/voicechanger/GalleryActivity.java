/*
 * Lists the .mp3 and .wav recordings in the voice_changer folder on external storage and lets the
 * user play, share or delete them, or set them as the ringtone or notification sound. onCreate
 * starts BASS and a background scan that fills the shared voices list, then builds the adapter,
 * which reports play and option taps back through the GalleryListener callbacks. One AudioPlayer
 * is kept at a time and replaced on each new start, and the playing flag on each Recording drives
 * the play icons in the list. Ringtone and notification setup find or create the file's MediaStore
 * row by path and pass its content URI to RingtoneManager.
 */
package com.cyvevex.voicechanger;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tool.voicechanger.R;
import com.un4seen.bass.BASS;

import app.audio.ActivityNavigator;
import app.audio.AudioPlayer;
import app.audio.BackgroundTask;
import app.audio.GalleryAdapter;
import app.audio.PlaybackListener;
import app.audio.QueuedTask;
import app.audio.Recording;
import app.audio.SoundEffectPlayer;
import app.audio.StringUtils;
import app.audio.TaskCallback;
import app.audio.TaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GalleryActivity extends DBFragmentActivity implements OnClickListener, GalleryAdapter.GalleryListener {
	public static final String TAG = GalleryActivity.class.getSimpleName();

	/**
	 * Recordings shown in the list. It is null until a scan finds at least one folder entry, and
	 * again after onDestroy. The scan, the delete task and the UI callbacks all share it, and the
	 * adapter is built over this same list, so a removal shows after notifyDataSetChanged.
	 */
	private ArrayList<Recording> voices;
	private ListView voiceList;
	private TextView emptyView;
	private GalleryAdapter voiceAdapter;
	private AudioPlayer player;
	/**
	 * Last item tapped for play. onPlayClick compares against it to choose between toggling the
	 * current item and switching to another.
	 */
	private Recording selectedVoice;
	private AdView adView;
	/**
	 * Keeps initBass from running BASS_Init again once it has succeeded. It is reset to false on
	 * failure, so a later call retries.
	 */
	private boolean bassInitialized;
	/**
	 * Returns, as a string, the MediaStore _ID of the external audio row whose DATA column equals
	 * the path. It returns null when the path is null, the cursor is null, no row matches, or the
	 * query throws; the exception is printed and not rethrown. Only the first matching row is
	 * read.
	 */
	private String queryAudioId(String filePath) {
        if (filePath == null)
            return null;

        String result = null;
        try {
            String[] projection = {
                    BaseColumns._ID,
            };
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{filePath},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                result = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
	/**
	 * Releases any current player before making a new one, so only one AudioPlayer exists. With an
	 * empty path it does nothing and the old player stays. It only prepares the player; callers
	 * start it with play(). The finish listener clears every playing flag and refreshes the list,
	 * so the icons reset when a clip ends.
	 */
	private void startPlayback(final Recording selectedFile) {
		if (!StringUtils.isEmpty(selectedFile.getPath())) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new AudioPlayer(selectedFile.getPath());
			player.prepare();
			player.setReverse(false);
			player.setListener(new PlaybackListener() {

				@Override
				public void onPlaybackFinished() {
					for (Recording audioFile : voices) {
						audioFile.setPlaying(false);
					}
					voiceAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Kept in a field so the button listeners built inside showOptionsDialog can dismiss it. Each
	 * call replaces it with the new dialog.
	 */
	Dialog optionsDialog = null;

	/**
	 * Each action button first dismisses the dialog, then acts on the recording captured when the
	 * dialog was built.
	 */
	private void showOptionsDialog(final Recording recording) {
		AlertDialog.Builder altBld = new AlertDialog.Builder(this, R.style.rename_edit);

		LayoutInflater myLayout = LayoutInflater.from(this);
		View dialogView = myLayout.inflate(R.layout.options_dialog_layout, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		View closeBtn = dialogView.findViewById(R.id.close_btn);
		View shareBtn = dialogView.findViewById(R.id.share_btn);
		View setRingtoneBtn = dialogView.findViewById(R.id.set_ringtone_btn);
		View setNotificationBtn = dialogView.findViewById(R.id.set_notification_btn);
		View deleteBtn = dialogView.findViewById(R.id.delete_btn);

		// setup for controls
		title.setText(R.string.title_options);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
			}
		});

		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				shareVoice(recording);
			}
		});
		setRingtoneBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				setAsRingtone(recording);
			}
		});

		setNotificationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				setAsNotification(recording);
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				showDeleteDialog(recording);
			}
		});

		altBld.setView(dialogView);
		altBld.setCancelable(true);
		optionsDialog = altBld.create();
		optionsDialog.setCanceledOnTouchOutside(true);
		optionsDialog.show();

	}

	private void shareVoice(Recording recording) {
		File file = new File(recording.getPath());
		if (file.exists() && file.isFile()) {
			Intent share = new Intent(Intent.ACTION_SEND);
			if(recording.getPath().endsWith(".mp3")){
				share.setType("audio/mp3");
			}else{
				share.setType("audio/*");
			}
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(share, "Share Via"));
		}
	}

	private void setAsRingtone(Recording recording) {
		File file = new File(recording.getPath());
		if (file != null && file.isFile()) {
			ContentValues values = new ContentValues();
			 values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			 values.put(MediaStore.MediaColumns.TITLE, recording.getName());
			 values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			 values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			Uri uri = null;
			 if(StringUtils.isEmpty(queryAudioId(file.getAbsolutePath()))){
			 	uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
						values);
			 }else{

				 getContentResolver()
						 .update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID
								  + " = ?", new String[]{queryAudioId(file.getAbsolutePath())});
				 uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", queryAudioId(file.getAbsolutePath())));
			 }
			RingtoneManager.setActualDefaultRingtoneUri(GalleryActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
			showShortToast(R.string.info_set_ringtone_successfully);
		}
	}

	/**
	 * Scans the voice_changer folder in the background for .mp3 and .wav files.
	 */
	private void loadVoices() {
		BackgroundTask bgTask = new BackgroundTask(new TaskCallback() {

			@Override
			public void onStart() {
				showLoadingMessage();
			}

			@Override
			public void onBackground() {
				// The folder is created if it is missing. listFiles returns null when the path is
				// not a readable directory, and that case is handled like an empty folder.
				File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File[] listOfFiles = folder.listFiles();
				if (listOfFiles != null && listOfFiles.length > 0) {
					// voices is replaced only when the folder has at least one entry, so an
					// empty folder on first load leaves it null, which onFinish shows as
					// the empty view.
					voices = new ArrayList<Recording>();
					for (File file : listOfFiles) {
						String fileName = file.getName();
						// Only names ending in .mp3 or .wav are kept, and both suffixes are
						// stripped for the display name, so "take1.wav" is shown as "take1". The
						// date comes from the file's last-modified time.
						if (!StringUtils.isEmpty(fileName) && (fileName.endsWith(".mp3") || fileName.endsWith(".wav"))) {
							Recording audioFile = new Recording(fileName.replace(".mp3", "").replace(".wav", ""),
									new Date(file.lastModified()), file.getAbsolutePath());
							voices.add(audioFile);
						}
					}

					// newest recordings first
					Collections.sort(voices, new Comparator<Recording>() {

						// The arguments are swapped so later dates sort first; a file changed
						// today comes before one changed yesterday.
						public int compareByDate(Recording audioFile1, Recording audioFile2) {
							return audioFile2.getDate().compareTo(audioFile1.getDate());
						}

						@Override
						public int compare(Recording lhs, Recording rhs) {
							return compareByDate(lhs, rhs);
						}
					});
				}

			}

			@Override
			public void onFinish() {
				// A new adapter is built over voices on every load. A null or empty list shows the
				// empty view and hides the list.
				hideProgress();
				if (voices == null || voices.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					voiceList.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					voiceList.setVisibility(View.VISIBLE);
					voiceAdapter = new GalleryAdapter(GalleryActivity.this, voices, avenirObliqueFont);
					voiceAdapter.setOnGalleryListener(GalleryActivity.this);
					voiceList.setAdapter(voiceAdapter);
				}
			}
		});
		bgTask.execute();
	}

	/**
	 * Works the same way as setAsRingtone, but marks the row IS_NOTIFICATION and sets the default
	 * notification sound instead.
	 */
	private void setAsNotification( Recording recording) {
		File file = new File(recording.getPath());
		if (file != null && file.isFile()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, recording.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			Uri uri = null;
			if(StringUtils.isEmpty(queryAudioId(file.getAbsolutePath()))){
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
						values);
			}else{
				getContentResolver()
						.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID
								+ " = ?", new String[]{queryAudioId(file.getAbsolutePath())});
				uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", queryAudioId(file.getAbsolutePath())));
			}

			RingtoneManager.setActualDefaultRingtoneUri(GalleryActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
			showShortToast(R.string.info_set_notification_successfully);
		}
	}

	/**
	 * Opens RecordActivity with the slide-from-left transition. The back key uses it.
	 */
	private void openRecorder() {
		ActivityNavigator.startWithTransition(GalleryActivity.this, R.anim.slide_in_from_left,R.anim.slide_out_to_right,true, new Intent(GalleryActivity.this, RecordActivity.class));
	}

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	Dialog deleteDialog ;
	private void showDeleteDialog( final Recording recording) {
		AlertDialog.Builder altBld = new AlertDialog.Builder(GalleryActivity.this, R.style.rename_edit);

		LayoutInflater myLayout = LayoutInflater.from(this);
		View dialogView = myLayout.inflate(R.layout.delete_dialog_layout, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		View closeBtn = dialogView.findViewById(R.id.close_btn);
		View okBtn = dialogView.findViewById(R.id.okBtn);
		View cancelBtn = dialogView.findViewById(R.id.cancelBtn);
		// setup for controls
		title.setText(R.string.title_confirm);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// An empty path closes the dialog and does nothing else. Otherwise the work runs
				// as a QueuedTask on the shared TaskQueue.
				if (!StringUtils.isEmpty(recording.getPath())) {
					TaskQueue.getInstance().enqueue(new QueuedTask() {

						@Override
						public void execute() {
							File file = new File(recording.getPath());
							if (file.exists() && file.isFile()) {
								// The recording is removed from voices even when its file was
								// already gone, so the list entry is dropped either way.
								file.delete();
							}
							voices.remove(recording);
							// View changes are posted through runOnUiThread. The empty view is
							// shown when the last recording is removed.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									emptyView.setVisibility(voices == null || voices.size() == 0 ? View.VISIBLE
											: View.GONE);
									if (voiceAdapter != null) {
										voiceAdapter.notifyDataSetChanged();
									}
								}
							});

						}
					});
				}

			}
		});

		altBld.setCancelable(true);
		altBld.setView(dialogView);
		deleteDialog = altBld.create();
		deleteDialog.setCanceledOnTouchOutside(true);

		deleteDialog.show();
		
	}

	/**
	 * Clears every playing flag and refreshes the list, then pauses the player only if it is
	 * playing. The player is kept, not released; the next start replaces it.
	 */
	private void stopPlayback() {
		for (Recording audioFile : voices) {
			audioFile.setPlaying(false);
		}
		if (voiceAdapter != null) {
			voiceAdapter.notifyDataSetChanged();
		}
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void onPlayClick(Recording audioFile) {
		// Tapping the selected item while it plays pauses it. Tapping it while stopped, or tapping
		// another item, clears all flags, marks this item, builds a fresh player through
		// startPlayback and plays it. A player that already reports playing is rewound to 0 first.
		if (selectedVoice != null && selectedVoice.equals(audioFile)) {
			if (audioFile.isPlaying()) {
				audioFile.setPlaying(false);
				if (player != null) {
					player.pause();
				}
			} else {
				for (Recording thisAudioFile : voices) {
					thisAudioFile.setPlaying(false);
				}
				audioFile.setPlaying(true);
				startPlayback(audioFile);
				if(player!=null){
					if(player.isPlaying()){
						player.seekTo(0);
					}
					player.play();	
				}
					
			}
			voiceAdapter.notifyDataSetChanged();
		} else {
			// Recorded before playback starts, so the next tap on the same item takes the toggle
			// branch.
			selectedVoice = audioFile;
			for (Recording thisAudioFile : voices) {
				thisAudioFile.setPlaying(false);
			}
			audioFile.setPlaying(true);
			startPlayback(audioFile);
			if(player!=null){
				if(player.isPlaying()){
					player.seekTo(0);
				}
				player.play();	
			}
			voiceAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Plays the click sound and stops playback before showing the options, so no clip keeps
	 * running behind the dialog.
	 */
	@Override
	public void onShareClick(Recording audioFile) {
		SoundEffectPlayer.getInstance().playSound(GalleryActivity.this, R.raw.click);
		stopPlayback();
		showOptionsDialog(audioFile);
	}
	/**
	 * BASS_Init(-1, 44100, 0) opens the default output device at 44100 Hz with no flags. On
	 * success, the bass_fx plugin is loaded from the app's native library directory. The flag is
	 * set before the attempt and cleared if it fails.
	 */
	public void initBass(){
		if(!bassInitialized){
			bassInitialized = true;
			if (BASS.BASS_Init(-1, 44100, 0)) {
				ApplicationInfo ai = getApplicationInfo();
				final String libraryLocation = ai.nativeLibraryDir + "/libbass_fx.so";
				BASS.BASS_PluginLoad(libraryLocation, 0);
			}else{
				new Exception(TAG + " Can't initialize device").printStackTrace();
				bassInitialized = false;
			}
		}
	}
	/**
	 * Only the mic button is handled. It plays a click and opens the recorder with the same
	 * transition as openRecorder.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_gallery_mic:
			soundEffectPlayer.playSound(GalleryActivity.this, R.raw.click);
			ActivityNavigator.startWithTransition(GalleryActivity.this, R.anim.slide_in_from_left,R.anim.slide_out_to_right,true, new Intent(
					GalleryActivity.this, RecordActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * The views are looked up before loadVoices because its onFinish sets their visibility. BASS
	 * is set up before the scan starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		voiceList = (ListView) findViewById(R.id.list_voices);
		emptyView = (TextView) findViewById(R.id.tv_no_result);
		emptyView.setTypeface(avenirObliqueFont);
		initBass();
		loadVoices();

	}

	/**
	 * Releases the player and empties voices, then sets voices to null.
	 */
	@Override
	protected void onDestroy() {
		if(adView!=null)
			adView.destroy();
		if (player != null) {
			player.release();
		}
		if (voices != null) {
			voices.clear();
			voices = null;
		}

		// The plugin is freed before BASS itself, undoing the setup done in initBass.
		BASS.BASS_PluginFree(0);
		BASS.BASS_Free();
		super.onDestroy();
	}

	/**
	 * The back key opens the recorder instead of closing this screen, and returning true consumes
	 * the event. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			openRecorder();
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}
	}


	/**
	 * Playback stops when the screen is left. The null check skips this when nothing has been
	 * played yet.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(player!=null){
			stopPlayback();
		}
	}
}
