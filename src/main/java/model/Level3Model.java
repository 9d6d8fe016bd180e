package model;

/**
 * A third level of the chart of accounts. Lists of it are copied through a Gson round trip
 * (toJson, then fromJson) for the search dialogs, so it holds plain fields only.
 */
public class Level3Model extends ParentModel {

    private String l3 = "";
    private String level3_name = "";

    public String getL3() {
        return l3;
    }

    public void setL3(String l3) {
        this.l3 = l3;
    }

    public String getLevel3_name() {
        return level3_name;
    }

    public void setLevel3_name(String level3_name) {
        this.level3_name = level3_name;
    }
}
