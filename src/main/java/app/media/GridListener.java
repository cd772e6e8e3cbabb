package app.media;

public interface GridListener {

    public final static class Singleton {

        public static final Singleton INSTANCE = new Singleton();
    }

    // Reading the singleton loads the nested class together with the interface.
    boolean initialized = initialize();

    /**
     * Always returns true; its only effect is loading Singleton.INSTANCE.
     */
    static boolean initialize() {
        Singleton singleton = Singleton.INSTANCE;
        return true;
    }

    void onItemSelected(int first, int second);
}
