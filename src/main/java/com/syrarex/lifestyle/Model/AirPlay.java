/*
 * Holds an int id and two strings, set through the constructor or the setters and returned
 * unchanged by the getters. The fields are package-private, so this package can also reach them
 * directly.
 */
package com.syrarex.lifestyle.Model;

public class AirPlay {

    int airId;
    String airName;
    String airDesc;

    public AirPlay(int airId, String airName, String airDesc) {

        this.airId = airId;
        this.airName = airName;
        this.airDesc = airDesc;
    }


    public String getAirDesc() {

        return airDesc;
    }

    public int getAirId() {

        return airId;
    }

    public String getAirName() {

        return airName;
    }

    public void setAirDesc(String airDesc) {

        this.airDesc = airDesc;
    }

    public void setAirId(int airId) {

        this.airId = airId;
    }

    public void setAirName(String airName) {

        this.airName = airName;
    }
}
