package model;

/**
 * An item brand row. Lists of it are copied through a Gson round trip (toJson, then fromJson) for
 * the search dialogs, so it holds plain fields only.
 */
public class BrandModel extends ParentModel {

    private String bid = "";
    private String name = "";
    private String description = "";
    private String created_at = "";

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
