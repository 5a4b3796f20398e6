/*
 * Binds Recording rows to a gallery layout, showing each recording's name, a play or pause image,
 * and its age when a date is present. Taps on play and share are passed to the GalleryListener
 * along with the row's recording.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tool.voicechanger.R;

import java.util.ArrayList;
import java.util.Date;

public class GalleryAdapter extends BaseListAdapter {
    public static final String TAG = GalleryAdapter.class.getSimpleName();
    /**
     * Captured once when the adapter is built, so ages are measured from that moment and not from
     * each bind.
     */
    private Date currentTime = new Date();
    private GalleryListener listener;
    private Typeface typeface;

    static class GalleryViewHolder {
        public Button playButton;
        public Button shareButton;
        public TextView nameText;
        public TextView timeText;

        private GalleryViewHolder() {
        }
    }

    public interface GalleryListener {
        void onPlayClick(Recording recording);

        void onShareClick(Recording recording);
    }

    public GalleryAdapter(Activity activity, ArrayList<? extends Object> arrayList, Typeface typeface) {
        super(activity, arrayList);
        this.typeface = typeface;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GalleryViewHolder galleryViewHolder;
        if (view == null) {
            galleryViewHolder = new GalleryViewHolder();
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_gallery, null);
            view.setTag(galleryViewHolder);
        } else {
            galleryViewHolder = (GalleryViewHolder) view.getTag();
        }
        // Views are looked up on every bind, for new and reused rows alike.
        galleryViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name_effect);
        galleryViewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
        galleryViewHolder.playButton = (Button) view.findViewById(R.id.btn_play);
        galleryViewHolder.shareButton = (Button) view.findViewById(R.id.btn_share);
        Recording recording = (Recording) this.list.get(i);
        galleryViewHolder.playButton.setBackgroundResource(recording.isPlaying() ? R.drawable.pause : R.drawable.play);
        galleryViewHolder.nameText.setText(recording.getName());
        // For example, a date 90 s before currentTime passes 90 to TimeFormatter. A null date
        // hides the time text.
        Date date = recording.getDate();
        if (date != null) {
            galleryViewHolder.timeText.setVisibility(View.VISIBLE);
            // Age of the recording in seconds
            galleryViewHolder.timeText.setText(TimeFormatter.format(this.context, (this.currentTime.getTime() - date.getTime()) / 1000));
        } else {
            galleryViewHolder.timeText.setVisibility(View.GONE);
        }
        // Rebound on every call so that a reused row reports its current recording.
        galleryViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(recording);
                }
            }
        });
        galleryViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(recording);
                }
            }
        });
        return view;
    }

    public void setOnGalleryListener(GalleryListener galleryListener) {
        this.listener = galleryListener;
    }
}
