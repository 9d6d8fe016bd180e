package model;

import java.util.ArrayList;

/**
 * A second-level entry of the expandable drawer menu. With no sub children it opens a screen
 * itself; otherwise it expands, and expanded keeps that state across row rebinds. Icons are
 * drawable resource ids.
 */
public class MenuChildModel {

    private String catTitle = "";
    private int catExpandedIcon;
    private int catCollapsedIcon;
    private boolean expanded;
    private ArrayList<MenuSubChildModel> menuSubChildModelArrayList = new ArrayList<>();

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

    public int getCatCollapsedIcon() {
        return catCollapsedIcon;
    }

    public void setCatCollapsedIcon(int catCollapsedIcon) {
        this.catCollapsedIcon = catCollapsedIcon;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArrayList<MenuSubChildModel> getMenuSubChildModelArrayList() {
        return menuSubChildModelArrayList;
    }

    public void setMenuSubChildModelArrayList(ArrayList<MenuSubChildModel> menuSubChildModelArrayList) {
        this.menuSubChildModelArrayList = menuSubChildModelArrayList;
    }
}
