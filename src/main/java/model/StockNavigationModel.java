/*
 * Carries one stock transfer line as plain strings with getters and setters and no logic. It does
 * not extend ParentModel, so it has no check box state. Every field starts as "", so an unset one
 * reads "" rather than null.
 */
package model;

/**
 * One line of a stock navigation voucher: godownId is the destination warehouse and godownId2 the
 * source.
 */
public class StockNavigationModel {

    private String itemId = "";
    private String itemName = "";
    /**
     * Quantity and weight are text, stored without parsing, so "" or any other string is accepted.
     */
    private String qty = "";
    private String weight = "";
    private String uom = "";
    /**
     * The two warehouse ids, deptTo and deptFrom are four separate fields. Nothing here keeps them
     * in step or rejects a line whose source and destination are the same.
     */
    private String godownId = "";
    private String deptTo = "";
    private String godownId2 = "";
    private String deptFrom = "";

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getGodownId() {
        return godownId;
    }

    public void setGodownId(String godownId) {
        this.godownId = godownId;
    }

    public String getDeptTo() {
        return deptTo;
    }

    public void setDeptTo(String deptTo) {
        this.deptTo = deptTo;
    }

    public String getGodownId2() {
        return godownId2;
    }

    public void setGodownId2(String godownId2) {
        this.godownId2 = godownId2;
    }

    public String getDeptFrom() {
        return deptFrom;
    }

    public void setDeptFrom(String deptFrom) {
        this.deptFrom = deptFrom;
    }
}
