/*
 * Holds three int counts, stored as given and exposed through plain getters and setters with no
 * range checks.
 */
package com.syrarex.lifestyle.Model;

public class ChartPeriod {

    int less, more, notRec;

    public ChartPeriod(int less, int more, int notRec) {

        this.less = less;
        this.more = more;
        this.notRec = notRec;
    }

    public int getLess() {

        return less;
    }

    public int getMore() {

        return more;
    }

    public int getNotRec() {

        return notRec;
    }

    public void setLess(int less) {

        this.less = less;
    }

    public void setMore(int more) {

        this.more = more;
    }

    public void setNotRec(int notRec) {

        this.notRec = notRec;
    }
}
