// Stand-in for OptionMenuView (me.kareluo.ui): one entry of an option menu.
package me.kareluo.ui;

public class OptionMenu {
    private int id;
    private CharSequence title;
    private boolean enable = true;

    public OptionMenu() {
    }

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
