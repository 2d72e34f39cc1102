/*
 * Holds one settings row whose name and description can be rewritten, while settingId, img and
 * title stay fixed.
 */
package com.syrarex.lifestyle.Model;

/**
 * One row of the settings list. A title row (title true) is a section header without icon.
 */
public class SettingItem {
    int settingId;
    String name, desc;
    /**
     * img is an int resource reference; title rows still pass some value, since the constructor
     * requires one.
     */
    int img;
    boolean title;

    public SettingItem(int settingId, String name, String desc, int img, boolean title) {
        this.settingId = settingId;
        this.name = name;
        this.desc = desc;
        this.img = img;
        this.title = title;
    }

    public int getSettingId() {
        return settingId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getImg() {
        return img;
    }

    public boolean isTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
