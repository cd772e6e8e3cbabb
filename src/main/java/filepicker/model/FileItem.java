/*
 * Describes one entry of the file list: its name, path, whether it is a folder and an optional
 * type icon, all fixed at construction. A checked flag is its only mutable state and marks the
 * entry as picked.
 */
package filepicker.model;

/**
 * A file or folder of the file list; checked while it is picked.
 */
public final class FileItem {

    private final String name;
    private final String path;
    private final boolean directory;
    private final Icon icon;
    /**
     * The only field that changes after construction; it starts false, so a new item is unpicked
     * until setChecked(true).
     */
    private boolean checked;

    public FileItem(String name, String path, boolean directory, Icon icon) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Null when the file's type has no icon of its own.
     */
    public Icon getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The drawable that stands for a type of file.
     */
    public static final class Icon {

        /**
         * A drawable resource id, stored as given without any check.
         */
        private final int resId;

        public Icon(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }
}
