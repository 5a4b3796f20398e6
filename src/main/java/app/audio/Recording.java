/*
 * Holds the name, date and path of a saved recording, plus a mutable playing flag for its list
 * row. The date may be null.
 */
package app.audio;

import java.util.Date;

public class Recording {
    private Date date;
    private String name;
    private String path;
    private boolean playing;

    public Recording(String name, Date date, String path) {
        this.name = name;
        this.date = date;
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public Date getDate() {
        return this.date;
    }

    public void setPlaying(boolean bPlaying) {
        this.playing = bPlaying;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public String getPath() {
        return this.path;
    }
}
