/*
 * Binds EffectItem rows to a list layout, showing each item's name, an icon looked up from its
 * name, and a play or pause image taken from its playing flag. Taps on play and save are passed to
 * the EffectListener along with the row's item. View holders cached in each row's tag avoid
 * repeated view lookups on reused rows.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.voicechanger.R;

import java.util.ArrayList;

public class EffectAdapter extends BaseListAdapter {
    public static final String TAG = EffectAdapter.class.getSimpleName();
    private EffectListener listener;
    private Typeface typeface;

    static class EffectViewHolder {
        public ImageView effectIcon;
        public Button playButton;
        public Button saveButton;
        public TextView nameText;

        private EffectViewHolder() {
        }
    }

    public interface EffectListener {
        void onPlayClick(EffectItem effectItem);

        void onSaveClick(EffectItem effectItem);
    }

    public EffectAdapter(Activity activity, ArrayList<? extends Object> arrayList, Typeface typeface) {
        super(activity, arrayList);
        this.typeface = typeface;
    }

    // Looks up "<name>_icon" in drawables, falling back to the reverse icon
    private int getIconResId(String name) {
        String iconName = name.toLowerCase().replace(" ", "");
        Resources resources = this.context.getResources();
        int identifier = resources.getIdentifier(iconName + "_icon", "drawable", this.context.getPackageName());
        return identifier <= 0 ? R.drawable.reverse_icon : identifier;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EffectViewHolder effectViewHolder;
        // The views are looked up only when a row is first inflated, and reused rows take them
        // from the tag.
        if (view == null) {
            effectViewHolder = new EffectViewHolder();
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_effects, null);
            effectViewHolder.effectIcon = (ImageView) view.findViewById(R.id.effect_icon);
            effectViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name_effect);
            effectViewHolder.playButton = (Button) view.findViewById(R.id.btn_play);
            effectViewHolder.saveButton = (Button) view.findViewById(R.id.btn_save);
            view.setTag(effectViewHolder);
        } else {
            effectViewHolder = (EffectViewHolder) view.getTag();
        }
        effectViewHolder.nameText.setTypeface(this.typeface);
        // Every element of the list must be an EffectItem, or this cast fails.
        EffectItem effectItem = (EffectItem) this.list.get(i);
        effectViewHolder.playButton.setBackgroundResource(effectItem.isPlaying() ? R.drawable.pause : R.drawable.play);
        effectViewHolder.nameText.setText(effectItem.getName());
        effectViewHolder.effectIcon.setImageResource(getIconResId(effectItem.getName()));
        // Listeners are rebound on every call so that a reused row reports the item it currently
        // shows.
        effectViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EffectAdapter.this.listener != null) {
                    EffectAdapter.this.listener.onPlayClick(effectItem);
                }
            }
        });
        effectViewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EffectAdapter.this.listener != null) {
                    EffectAdapter.this.listener.onSaveClick(effectItem);
                }
            }
        });
        return view;
    }

    public void setOnEffectListener(EffectListener effectListener) {
        this.listener = effectListener;
    }
}
