package model;

/**
 * An item sub category row, with the id and name of the category it belongs to. Lists of it are
 * copied through a Gson round trip (toJson, then fromJson) for the search dialogs, so it holds
 * plain fields only.
 */
public class SubCategoryModel extends ParentModel {

    private String subcatid = "";
    private String catid = "";
    private String name = "";
    private String categoryName = "";
    private String description = "";

    public String getSubcatid() {
        return subcatid;
    }

    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
