package com.bc.lmsp.model;

/**
 * One picker option: id is the stored value, the text is what the picker shows.
 */
public class SelectItem {
    private int id;
    private String text;

    public SelectItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getPickerViewText() {
        return text;
    }
}
