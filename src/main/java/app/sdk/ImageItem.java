package app.sdk;

/**
 * An image of the gallery in the picker: its MediaStore id, its file, and whether the player has picked it.
 */
public class ImageItem {
    private final long id;
    private final String path;
    private boolean selected;

    public ImageItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
