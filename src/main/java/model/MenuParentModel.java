/*
 * Holds one drawer group: a title, an icon id and the child entries under it. The child list
 * starts empty rather than null, and its getter returns the stored list itself, so adding to it
 * changes this group. The setter keeps the caller's list object.
 */
package model;

import java.util.ArrayList;

/**
 * A top-level group of the expandable drawer menu. Icons are drawable resource ids.
 */
public class MenuParentModel {

    private String catTitle = "";
    private int catExpandedIcon;
    private ArrayList<MenuChildModel> menuChildModelArrayList = new ArrayList<>();

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public int getCatExpandedIcon() {
        return catExpandedIcon;
    }

    public void setCatExpandedIcon(int catExpandedIcon) {
        this.catExpandedIcon = catExpandedIcon;
    }



    public ArrayList<MenuChildModel> getMenuChildModelArrayList() {
        return menuChildModelArrayList;
    }

    public void setMenuChildModelArrayList(ArrayList<MenuChildModel> menuChildModelArrayList) {
        this.menuChildModelArrayList = menuChildModelArrayList;
    }
}
