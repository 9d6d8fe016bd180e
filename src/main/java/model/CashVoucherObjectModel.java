/*
 * Carries one voucher line as plain text fields with getters and setters and no logic of its own.
 * Every field starts as "", so a new line reads empty strings rather than null. Each setter stores
 * exactly what it is given, null included, with no trimming or checks.
 */
package model;

/**
 * One line of a cash payment or cash receipt voucher. pid is the line account, pidKey the cash
 * account of the voucher. Debit and credit are amounts as text.
 */
public class CashVoucherObjectModel {

    private String dcno = "";
    private String date = "";
    private String pid = "";
    /**
     * Stored apart from pid; nothing here derives one from the other or checks that they differ.
     */
    private String pidKey = "";
    private String partyName = "";
    /**
     * Both amounts are kept as text, and an unset one is "", which Double.parseDouble rejects.
     * Nothing here stops debit and credit both being filled on one line.
     */
    private String debit = "";
    private String credit = "";
    private String description = "";
    private String invoice = "";

    public String getDcno() {
        return dcno;
    }

    public void setDcno(String dcno) {
        this.dcno = dcno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPidKey() {
        return pidKey;
    }

    public void setPidKey(String pidKey) {
        this.pidKey = pidKey;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
