/*
 * Backs a grid of local image files for picking. Each ImageItem's thumbnail is loaded through
 * Glide, and in multi-select mode a click toggles the item's selection. Selection is tracked in
 * two places: each ImageItem's flag drives its check mark, and an insertion-ordered map from id to
 * path feeds the count, id and path getters. That map is capped at maxCount. getView reads
 * multiSelect and maxCount each time it binds a cell, so set them before the grid is drawn. The
 * listener hears every accepted toggle.
 */
package app.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePickerAdapter extends BaseAdapter {
    private Context context;
    private boolean multiSelect;
    private int maxCount;
    private ArrayList<ImageItem> items;
    private LayoutInflater inflater;
    /**
     * Kept in the order items were picked. Keys are item ids, so a repeated id keeps a single
     * entry.
     */
    private LinkedHashMap<Long, String> selected;
    private OnSelectionChangedListener listener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public ImagePickerAdapter(Context context, ArrayList<ImageItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = data;
        selected = new LinkedHashMap<>();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ImageItem getItemAt(int position) {
        return items.get(position);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Ids come out in pick order, so index i here matches index i of getSelectedPaths.
     */
    public long[] getSelectedIds() {
        long[] ids = new long[selected.size()];
        int index = 0;
        for (Map.Entry<Long, String> entry : selected.entrySet()) {
            ids[index] = entry.getKey();
            index++;
        }
        return ids;
    }

    public String[] getSelectedPaths() {
        String[] paths = new String[selected.size()];
        int index = 0;
        for (Map.Entry<Long, String> entry : selected.entrySet()) {
            paths[index] = entry.getValue();
            index++;

        }
        return paths;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent. The layout id is looked up by name at run time.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "quatetia_view_item_image_picker"), null);
        }
        final ImageItem item = items.get(position);
        // A recycled view moves between rows, so its holder is given this row's position on every
        // bind.
        final ViewHolder holder = holderFor(convertView, position);

        Glide.with(context).load(new File(item.getPath())).centerCrop().placeholder(ResourceUtil.getDrawableId(context, "quatetia_ic_img_picker_default_bg")).into(holder.image);

        if (multiSelect) {
            // Sets the mark from the item's own flag, so a recycled view shows the state of its
            // new row rather than its old one.
            holder.checkBox.setSelected(item.isSelected());
            convertView.setOnClickListener(new ClickHandler() {
                @Override
                public void handleClick(View view) {
                    // Reads the holder from the clicked view's tag, so the position is the one set
                    // by that view's latest bind.
                    ViewHolder holder = (ViewHolder) view.getTag();

                    // Only adding is blocked. At the cap, a click on a marked cell still goes
                    // through and unmarks it. If setMaxCount was never called, maxCount is 0 and
                    // every add is refused.
                    if (selected.size() >= maxCount && !holder.checkBox.isSelected()) {
                        Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "quatetia_img_picker_max_pick_count"), maxCount), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ImageItem item = getItemAt(holder.position);

                    if (holder.checkBox.isSelected()) {
                        // The map is updated from the mark's current state before the item flag
                        // and the mark are flipped, which keeps all three in step.
                        selected.remove(item.getId());
                    } else {
                        selected.put(item.getId(), item.getPath());
                    }
                    item.setSelected(!item.isSelected());
                    holder.checkBox.setSelected(!holder.checkBox.isSelected());

                    if (listener != null) {
                        listener.onSelectionChanged(maxCount, getSelectedCount());
                    }
                }
            });
        } else {
            // In single-select mode the mark is hidden and no click handler is attached here.
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Reuses the holder stored in the view's tag and creates one only on the view's first bind.
     */
    private ViewHolder holderFor(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view, position);
            view.setTag(holder);
        }
        holder.position = position;
        return holder;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int maxCount, int selectedCount);
    }

    class ViewHolder {
        private ImageView image;
        private ImageView checkBox;
        private int position;

        public ViewHolder(View view, int position) {
            image = (ImageView) view.findViewById(ResourceUtil.getViewId(context, "imageView"));
            checkBox = (ImageView) view.findViewById(ResourceUtil.getViewId(context, "selectCheckBox"));
            this.position = position;
        }
    }
}
