package com.lorvodex.diamondludoking.Model;

/**
 * A row of the home screen's menu: its title, icon and count.
 */
public class SettingModel {
    private String title;
    private int image;
    /**
     * count is text. MainActivity passes an empty string for every row.
     */
    private String count;

    public SettingModel(String title, int image, String count) {
        this.title = title;
        this.image = image;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getCount() {
        return count;
    }
}
