/*
 * A lazily created, process-wide holder for the list of effect items. stopAll clears the playing
 * flag on every item, so no row shows as playing.
 */
package app.audio;

import java.util.ArrayList;
import java.util.Iterator;

public class PlaylistManager {
    private static PlaylistManager instance = null;
    public static final String TAG = PlaylistManager.class.getSimpleName();
    private ArrayList<EffectItem> playlist;

    private PlaylistManager() {
    }

    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    /**
     * Returns the stored list itself, or null until setPlaylist is called.
     */
    public ArrayList<EffectItem> getPlaylist() {
        return this.playlist;
    }

    public void stopAll() {
        // A null or empty list is left as it is.
        if (this.playlist != null && this.playlist.size() > 0) {
            Iterator<EffectItem> it = this.playlist.iterator();
            while (it.hasNext()) {
                it.next().setPlaying(false);
            }
        }
    }

    public void setPlaylist(ArrayList<EffectItem> arrayList) {
        this.playlist = arrayList;
    }
}
