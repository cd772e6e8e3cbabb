/*
 * Holds one process-wide picking configuration; nothing in this class changes its fields, so the
 * getters return the defaults: no count limit, and folders allowed.
 */
package filepicker.config;

/**
 * How files are picked: at most maxCount of them, and folders too unless fileOnly.
 */
public final class PickerConfig {

    /**
     * Created when the class loads, so every getInstance call returns the same object.
     */
    private static final PickerConfig INSTANCE = new PickerConfig();

    private int maxCount = Integer.MAX_VALUE;
    private boolean fileOnly = false;

    public static PickerConfig getInstance() {
        return INSTANCE;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isFileOnly() {
        return fileOnly;
    }
}
