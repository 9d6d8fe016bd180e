package model;

/**
 * A warehouse (department) row; qty is the item stock at that warehouse when the list comes from
 * a stock lookup. Lists of it are copied through a Gson round trip (toJson, then fromJson) for
 * the search dialogs, so it holds plain fields only.
 */
public class WareHouseModel extends ParentModel {

    private String did = "";
    private String name = "";
    private String strength = "";
    private String description = "";
    private String qty = "";

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
