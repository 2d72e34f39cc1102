/*
 * Holds one entry of an int type, a float size and a date string in a mutable holder. type is a
 * bare int, and this class gives its values no meaning.
 */
package com.syrarex.lifestyle.Model;

public class S_LogBody {
    int type;
    float size;
    String date;

    public S_LogBody(int type, float size, String date) {
        this.type = type;
        this.size = size;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public float getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }
}
