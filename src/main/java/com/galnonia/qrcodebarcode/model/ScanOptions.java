/*
 * Mutable pair of a tile's label and drawable resource id, filled through setters; the id stays 0
 * until it is set, and 0 refers to no resource.
 */
package com.galnonia.qrcodebarcode.model;

/**
 * One action tile on the decode screen: its label and icon.
 */
public class ScanOptions {

    private String name;
    private int imageResourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
