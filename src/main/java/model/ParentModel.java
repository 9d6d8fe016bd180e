package model;

/**
 * Base of the records shown in multi-selection lists: the title a check box shows and whether it
 * is ticked. Subclasses must not declare fields of the same names, because Gson copies subclass
 * and base fields into one JSON object.
 */
public class ParentModel {

    private String checkAbleItemTitle = "";
    private boolean checked;

    public String getCheckAbleItemTitle() {
        return checkAbleItemTitle;
    }

    public void setCheckAbleItemTitle(String checkAbleItemTitle) {
        this.checkAbleItemTitle = checkAbleItemTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
