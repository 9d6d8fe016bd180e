/*
 * A plain holder of thirty-three String fields, each starting as empty text, each with a getter
 * that returns it and a setter that stores whatever it is given. Nothing here parses, checks or
 * derives a value, so any caller doing arithmetic on quantities, rates or amounts must parse the
 * text itself and handle the empty default. Related values are not kept in step: changing one
 * field never updates another. No equals or hashCode is defined, so two instances with the same
 * values stay distinct in sets and as map keys.
 */
package model;

/**
 * One line of a sale, purchase, order or gate pass voucher, and the voucher head values that come
 * back with each line when a saved voucher is loaded. Amounts are kept as the text the forms show
 * and the back end sends.
 */
public class VoucherObjectModel {

    /**
     * The head values start here; the empty defaults mean a freshly built line reads as blank
     * rather than null until a setter runs.
     */
    private String vrnoa = "";
    private String vrdate = "";
    private String partyId = "";
    private String party_name = "";
    private String customerName = "";
    private String mobile = "";
    private String drivername = "";
    private String officerId = "";
    private String remarks = "";
    private String paid = "";
    private String paidaccount = "";
    private String discp = "";
    private String discount = "";
    private String expense = "";
    private String exppercent = "";
    private String namount = "";
    private String godownId = "";
    private String deptName = "";
    /**
     * The item values are set independently of the head values above, so a line may carry an item
     * with none of the head filled, or the reverse.
     */
    private String itemId = "";
    private String itemName = "";
    private String itemBarcode = "";
    private String gravity = "";
    /**
     * These line values are independent text. sAmount, sDamount and sNet are not computed from
     * sQty and sRate here. For example, changing sQty from 2 to 3 at sRate 10 leaves sAmount at
     * whatever was last stored, so whoever sets a quantity or rate must also set the amounts it
     * affects.
     */
    private String sQty = "";
    private String sRate = "";
    private String sAmount = "";
    private String sDiscount = "";
    private String sDamount = "";
    private String sNet = "";
    private String ex_rate = "";
    private String f_rate = "";
    /**
     * The tax amounts are not recalculated from taxpercent; all three are stored as given.
     */
    private String taxpercent = "";
    private String taxamount = "";
    private String nettaxamount = "";

    public String getVrnoa() {
        return vrnoa;
    }

    /**
     * Stores the value as given, null included. After setVrnoa(null) the getter returns null
     * instead of the empty default, so callers that concatenate or compare the result should pass
     * empty text for a blank.
     */
    public void setVrnoa(String vrnoa) {
        this.vrnoa = vrnoa;
    }

    public String getVrdate() {
        return vrdate;
    }

    public void setVrdate(String vrdate) {
        this.vrdate = vrdate;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getParty_name() {
        return party_name;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getOfficerId() {
        return officerId;
    }

    public void setOfficerId(String officerId) {
        this.officerId = officerId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getPaidaccount() {
        return paidaccount;
    }

    public void setPaidaccount(String paidaccount) {
        this.paidaccount = paidaccount;
    }

    public String getDiscp() {
        return discp;
    }

    public void setDiscp(String discp) {
        this.discp = discp;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getExppercent() {
        return exppercent;
    }

    public void setExppercent(String exppercent) {
        this.exppercent = exppercent;
    }

    public String getNamount() {
        return namount;
    }

    public void setNamount(String namount) {
        this.namount = namount;
    }

    public String getGodownId() {
        return godownId;
    }

    public void setGodownId(String godownId) {
        this.godownId = godownId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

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

    public String getItemBarcode() {
        return itemBarcode;
    }

    public void setItemBarcode(String itemBarcode) {
        this.itemBarcode = itemBarcode;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    /**
     * The accessor capitalises the prefix, so getSQty pairs with sQty. JavaBeans introspection
     * keeps two leading capitals as they are, so it reads this property as SQty, not sQty.
     */
    public String getSQty() {
        return sQty;
    }

    public void setSQty(String sQty) {
        this.sQty = sQty;
    }

    public String getSRate() {
        return sRate;
    }

    public void setSRate(String sRate) {
        this.sRate = sRate;
    }

    public String getSAmount() {
        return sAmount;
    }

    public void setSAmount(String sAmount) {
        this.sAmount = sAmount;
    }

    public String getSDiscount() {
        return sDiscount;
    }

    public void setSDiscount(String sDiscount) {
        this.sDiscount = sDiscount;
    }

    public String getSDamount() {
        return sDamount;
    }

    public void setSDamount(String sDamount) {
        this.sDamount = sDamount;
    }

    public String getSNet() {
        return sNet;
    }

    public void setSNet(String sNet) {
        this.sNet = sNet;
    }

    public String getEx_rate() {
        return ex_rate;
    }

    public void setEx_rate(String ex_rate) {
        this.ex_rate = ex_rate;
    }

    public String getF_rate() {
        return f_rate;
    }

    public void setF_rate(String f_rate) {
        this.f_rate = f_rate;
    }

    public String getTaxpercent() {
        return taxpercent;
    }

    public void setTaxpercent(String taxpercent) {
        this.taxpercent = taxpercent;
    }

    public String getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(String taxamount) {
        this.taxamount = taxamount;
    }

    public String getNettaxamount() {
        return nettaxamount;
    }

    public void setNettaxamount(String nettaxamount) {
        this.nettaxamount = nettaxamount;
    }
}
