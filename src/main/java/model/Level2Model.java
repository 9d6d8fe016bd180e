/*
 * Holds a second-level account id and name as strings that start as "", plus the inherited check
 * box title and ticked state.
 */
package model;

/**
 * A second level of the chart of accounts.
 */
public class Level2Model extends ParentModel {

    private String l2 = "";
    private String level2_name = "";

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getLevel2_name() {
        return level2_name;
    }

    public void setLevel2_name(String level2_name) {
        this.level2_name = level2_name;
    }
}
