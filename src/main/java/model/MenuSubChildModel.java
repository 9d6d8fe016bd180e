package model;

/**
 * An entry of the flat drawer menu or a third-level entry of the expandable menu. catIcon is a
 * drawable resource id.
 */
public class MenuSubChildModel {

    private String catTitle = "";
    private int catIcon;

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public int getCatIcon() {
        return catIcon;
    }

    public void setCatIcon(int catIcon) {
        this.catIcon = catIcon;
    }
}
