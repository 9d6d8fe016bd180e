package model;

/**
 * A customer (vendor) type: id and name. Lists of it are copied through a Gson round trip
 * (toJson, then fromJson) for the search dialogs, so it holds plain fields only.
 */
public class CustomerModel {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
