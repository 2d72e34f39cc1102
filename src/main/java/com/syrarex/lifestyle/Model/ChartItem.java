/*
 * Holds one selectable entry with an id, a name, an added text, an int image, an int selection
 * value, a title and a description. The two constructors differ only in an extra trailing int.
 * Getters and setters read and replace the fields with no checks.
 */
package com.syrarex.lifestyle.Model;

public class ChartItem {

    int bodyId;
    String bodyName;
    String bodyAddTxt;
    int bodyImg;
    /**
     * An int, unlike the boolean selection flags in ChartTypeItem and DayItem.
     */
    int bodySel;
    String bodyTitle, bodyDesc;

    /**
     * Both constructors assign the same seven fields, so a new field has to be set in each of
     * them.
     */
    public ChartItem(int bodyId, String bodyName, String bodyAddTxt, int bodyImg, int bodySel, String bodyTitle, String bodyDesc) {

        this.bodyId = bodyId;
        this.bodyName = bodyName;
        this.bodyAddTxt = bodyAddTxt;
        this.bodyImg = bodyImg;
        this.bodySel = bodySel;
        this.bodyTitle = bodyTitle;
        this.bodyDesc = bodyDesc;
    }


    public String getBodyAddTxt() {

        return bodyAddTxt;
    }

    public String getBodyDesc() {

        return bodyDesc;
    }

    public int getBodyId() {

        return bodyId;
    }

    public int getBodyImg() {

        return bodyImg;
    }

    public String getBodyName() {

        return bodyName;
    }

    public int getBodySel() {

        return bodySel;
    }

    public String getBodyTitle() {

        return bodyTitle;
    }

    public void setBodyAddTxt(String bodyAddTxt) {

        this.bodyAddTxt = bodyAddTxt;
    }

    public void setBodyDesc(String bodyDesc) {

        this.bodyDesc = bodyDesc;
    }

    public void setBodyId(int bodyId) {

        this.bodyId = bodyId;
    }

    public void setBodyImg(int bodyImg) {

        this.bodyImg = bodyImg;
    }

    public void setBodyName(String bodyName) {

        this.bodyName = bodyName;
    }

    public void setBodySel(int bodySel) {

        this.bodySel = bodySel;
    }

    public void setBodyTitle(String bodyTitle) {

        this.bodyTitle = bodyTitle;
    }

    // the trailing int is accepted but not stored
    public ChartItem(int bodyId, String bodyName, String bodyAddTxt, int bodyImg, int bodySel, String bodyTitle, String bodyDesc, int i) {

        this.bodyId = bodyId;
        this.bodyName = bodyName;
        this.bodyAddTxt = bodyAddTxt;
        this.bodyImg = bodyImg;
        this.bodySel = bodySel;
        this.bodyTitle = bodyTitle;
        this.bodyDesc = bodyDesc;
    }
}
