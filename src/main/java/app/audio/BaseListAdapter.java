/*
 * Adapts one list for BaseAdapter; subclasses still supply getView.
 */
package app.audio;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over one ArrayList; subclasses build the rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Activity context;
    protected ArrayList<? extends Object> list;

    public BaseListAdapter(Activity context, ArrayList<? extends Object> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it move.
        return position;
    }
}
