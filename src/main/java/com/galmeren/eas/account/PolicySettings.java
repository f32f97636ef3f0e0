/*
 * Plain holder for one policy's name, frequency type and value, password complexity and minimum
 * length, where -1 means unset, plus public inactivity, attachment-limit and signature fields read
 * and written directly.
 */
package com.galmeren.eas.account;

public final class PolicySettings {
    private String name = "";
    /**
     * No setter checks its range; any int, including negatives, is stored as given.
     */
    private int frequencyType = -1;
    private int frequencyValue = -1;
    private int complexity = -1;
    private int minPassLength = -1;

    public int inactiveTime = -1;
    public int maxAttachment = -1;

    public String signature = "";

    public PolicySettings() {
    }

    public final String getName() {
        return name;
    }

    public final void setFrequencyType(int value) {
        frequencyType = value;
    }

    public final void setName(String value) {
        name = value;
    }

    public final int getFrequencyType() {
        return frequencyType;
    }

    public final void setFrequencyValue(int value) {
        frequencyValue = value;
    }

    public final int getFrequencyValue() {
        return frequencyValue;
    }

    public final void setComplexity(int value) {
        complexity = value;
    }

    public final int getComplexity() {
        return complexity;
    }

    public final void setMinPassLength(int value) {
        minPassLength = value;
    }

    public final int getMinPassLength() {
        return minPassLength;
    }

}
