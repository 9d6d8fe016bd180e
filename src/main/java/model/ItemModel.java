/*
 * Carries one product as string fields with getters and setters, plus the check box title and
 * ticked state it inherits from ParentModel. Every field starts as "". Gson leaves null fields out
 * of toJson by default and builds the copy through the no-argument constructor, so a field set to
 * null comes back from the round trip as "" rather than null.
 */
package model;

/**
 * A product row. Lists of it are copied through a Gson round trip (toJson, then fromJson) for the
 * search dialogs, so it holds plain fields only.
 */
public class ItemModel extends ParentModel {

    /**
     * None of these names repeat checkAbleItemTitle or checked from the base class; a field of
     * either name here would clash in the single JSON object Gson writes.
     */
    private String itemId = "";
    private String itemDes = "";
    private String shortCode = "";
    private String description = "";
    private String uom = "";
    private String itemBarcode = "";
    /**
     * Each id sits beside its display name: catid with catname, subcatid with subcategory_name,
     * and bid with brandname. The setters are independent, so changing an id leaves the old name
     * in place until that is set too.
     */
    private String catid = "";
    private String catname = "";
    private String subcatid = "";
    private String subcategory_name = "";
    private String bid = "";
    private String brandname = "";
    /**
     * Prices, rates, discounts, tax and stock levels are all text. An unset value is "", so
     * parsing it with Double.parseDouble throws NumberFormatException. A value such as "12.50"
     * keeps its exact spelling through the Gson copy.
     */
    private String costPrice = "";
    private String srate = "";
    private String srate1 = "";
    private String srate2 = "";
    private String default_rate = "";
    private String credit_rate = "";
    private String special_rate = "";
    private String itemDiscount = "";
    private String itemPurDiscount = "";
    private String taxrate = "";
    private String taxexempt = "";
    /**
     * Nothing here checks that minLevel is not above maxLevel, or that either one is numeric.
     */
    private String maxLevel = "";
    private String minLevel = "";

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemDes() {
        return itemDes;
    }

    public void setItemDes(String itemDes) {
        this.itemDes = itemDes;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getItemBarcode() {
        return itemBarcode;
    }

    public void setItemBarcode(String itemBarcode) {
        this.itemBarcode = itemBarcode;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getSubcatid() {
        return subcatid;
    }

    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }

    public String getSubcategory_name() {
        return subcategory_name;
    }

    public void setSubcategory_name(String subcategory_name) {
        this.subcategory_name = subcategory_name;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getSrate() {
        return srate;
    }

    public void setSrate(String srate) {
        this.srate = srate;
    }

    public String getSrate1() {
        return srate1;
    }

    public void setSrate1(String srate1) {
        this.srate1 = srate1;
    }

    public String getSrate2() {
        return srate2;
    }

    public void setSrate2(String srate2) {
        this.srate2 = srate2;
    }

    public String getDefault_rate() {
        return default_rate;
    }

    public void setDefault_rate(String default_rate) {
        this.default_rate = default_rate;
    }

    public String getCredit_rate() {
        return credit_rate;
    }

    public void setCredit_rate(String credit_rate) {
        this.credit_rate = credit_rate;
    }

    public String getSpecial_rate() {
        return special_rate;
    }

    public void setSpecial_rate(String special_rate) {
        this.special_rate = special_rate;
    }

    public String getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(String itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public String getItemPurDiscount() {
        return itemPurDiscount;
    }

    public void setItemPurDiscount(String itemPurDiscount) {
        this.itemPurDiscount = itemPurDiscount;
    }

    public String getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(String taxrate) {
        this.taxrate = taxrate;
    }

    public String getTaxexempt() {
        return taxexempt;
    }

    public void setTaxexempt(String taxexempt) {
        this.taxexempt = taxexempt;
    }

    public String getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(String maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(String minLevel) {
        this.minLevel = minLevel;
    }

    /**
     * An item's name is its description (item_des); there is no separate name field.
     */
    public String getName() {
        // Reads itemDes, not the description field, so setDescription never changes what getName
        // returns. Being a method and not a field, it is not written by Gson; a copy's name comes
        // from its copied itemDes.
        return itemDes;
    }
}
