package model;

/**
 * A first level of the chart of accounts.
 */
public class Level1Model extends ParentModel {

    private String l1 = "";
    private String name = "";

    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
