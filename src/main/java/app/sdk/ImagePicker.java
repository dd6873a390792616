package app.sdk;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The gallery's images (MediaStore) in a grid: the player picks up to `mode` of them and confirms, or cancels.
 */
public class ImagePicker extends FrameLayout {
    private final ImagePickerAdapter adapter;
    private final Button doneButton;
    private Listener listener;

    public interface Listener {
        void onCancel();

        void onPicked(String... paths);
    }

    public ImagePicker(Activity activity, int mode) {
        super(activity);
        LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "quatetia_view_image_picker"), this);
        adapter = new ImagePickerAdapter(activity, loadImages(activity));
        adapter.setMultiSelect(true);
        adapter.setMaxCount(mode);
        ((GridView) findViewById(ResourceUtil.getViewId(activity, "image_grid"))).setAdapter(adapter);
        doneButton = (Button) findViewById(ResourceUtil.getViewId(activity, "done_btn"));
        adapter.setListener(new ImagePickerAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int maxCount, int selectedCount) {
                showCount(selectedCount, maxCount);
            }
        });
        showCount(0, mode);
        doneButton.setOnClickListener(new ClickHandler() {
            @Override
            public void handleClick(View view) {
                if (listener != null) {
                    listener.onPicked(adapter.getSelectedPaths());
                }
            }
        });
        findViewById(ResourceUtil.getViewId(activity, "cancel_btn")).setOnClickListener(new ClickHandler() {
            @Override
            public void handleClick(View view) {
                cancel();
            }
        });
    }

    public void setImagePickerListener(Listener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void showCount(int selectedCount, int maxCount) {
        doneButton.setText(getContext().getString(ResourceUtil.getStringId(getContext(), "quatetia_img_picker_done"), selectedCount, maxCount));
    }

    private static ArrayList<ImageItem> loadImages(Activity activity) {
        ArrayList<ImageItem> items = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new ImageItem(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return items;
    }
}
