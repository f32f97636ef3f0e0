/*
 * Holds four separate text values, each starting as "" and read or replaced only through its own
 * getter and setter, with no check on what is stored.
 */
package com.galmeren.eas.sync;

public final class TaskLabels {

    private String first="";
    private String second="";
    private String third="";
    private String fourth="";


    public final String getFirst() {
        return first;
    }

    /**
     * Accepts null, after which getFirst returns null rather than the "" start value.
     */
    public final void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return second;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

    public final String getThird() {
        return third;
    }

    public final void setThird(String third) {
        this.third = third;
    }

    public final String getFourth() {
        return fourth;
    }

    public final void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
