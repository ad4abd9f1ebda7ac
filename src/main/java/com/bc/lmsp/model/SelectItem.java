package com.bc.lmsp.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * One picker option: id is the stored value, the text is what the picker shows.
 */
public class SelectItem implements IPickerViewData {
    private int id;
    private String text;

    public SelectItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    /**
     * The picker lists this text; the id is what is kept for the chosen option.
     */
    @Override
    public String getPickerViewText() {
        return text;
    }
}
