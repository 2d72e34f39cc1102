/*
 * Holds a fixed title and description pair, both set once by the constructor and never changed.
 */
package com.syrarex.lifestyle.Model;

/**
 * One advice card of the blood glucose screen.
 */
public class AdviceItem {
    String title, desc;

    public AdviceItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
