package model;

/**
 * A party, account, transporter or user row. Lists of it are copied through a Gson round trip
 * (toJson, then fromJson) for the search dialogs, so it holds plain fields only. custom_type is
 * the vendor type id the customer form reads; customertype is the rate tier ("Retail",
 * "Wholesale", "Distributor") the sale voucher reads.
 */
public class PartyModel extends ParentModel {

    private String pid = "";
    private String name = "";
    private String limit = "";
    private String accountId = "";
    private String mobile = "";
    private String address = "";
    private String whatsapp = "";
    private String level3 = "";
    private String level3Name = "";
    private String customertype = "";
    private String custom_type = "";
    private String etype = "";
    private String uid = "";
    private String spid = "";

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setLimit(String limit) {
        this.limit = limit;
    }


    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }


    public String getLevel3() {
        return level3;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }

    public String getLevel3Name() {
        return level3Name;
    }

    public void setLevel3Name(String level3Name) {
        this.level3Name = level3Name;
    }

    public String getCustomertype() {
        return customertype;
    }

    public void setCustomertype(String customertype) {
        this.customertype = customertype;
    }

    public String getCustom_type() {
        return custom_type;
    }

    public void setCustom_type(String custom_type) {
        this.custom_type = custom_type;
    }


    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

}
