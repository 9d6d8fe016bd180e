/*
 * Carries one salesman as string fields with getters and setters, plus the check box title and
 * ticked state inherited from ParentModel, so it can be ticked in a multi-selection list. Every
 * field starts as "". A field set to null is left out by Gson's default toJson, so it reads "" in
 * the copy.
 */
package model;

/**
 * A salesman (officer) row. Lists of it are copied through a Gson round trip (toJson, then
 * fromJson) for the search dialogs, so it holds plain fields only.
 */
public class SalesManModel extends ParentModel {

    /**
     * officerId and name are set separately; nothing here keeps a name matched to its id.
     */
    private String officerId = "";
    private String name = "";
    private String designation = "";
    private String address = "";
    private String mobile = "";
    private String phoneOff = "";
    private String phoneRes = "";
    private String coveringArea1 = "";
    private String coveringArea2 = "";
    /**
     * Sales and recovery figures are held as text, and an unset one is "", which does not parse as
     * a number, so any arithmetic on them has to allow for that.
     */
    private String sales = "";
    private String recovery = "";

    public String getOfficerId() {
        return officerId;
    }

    public void setOfficerId(String officerId) {
        this.officerId = officerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public void setPhoneOff(String phoneOff) {
        this.phoneOff = phoneOff;
    }

    public String getPhoneRes() {
        return phoneRes;
    }

    public void setPhoneRes(String phoneRes) {
        this.phoneRes = phoneRes;
    }


    public void setCoveringArea1(String coveringArea1) {
        this.coveringArea1 = coveringArea1;
    }


    public void setCoveringArea2(String coveringArea2) {
        this.coveringArea2 = coveringArea2;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getRecovery() {
        return recovery;
    }

    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }
}
