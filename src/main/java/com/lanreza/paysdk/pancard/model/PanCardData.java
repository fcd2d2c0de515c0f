/*
 * Holds a PAN card record whose fields Gson maps to snake_case JSON keys through SerializedName,
 * such as pancard for pancardNumber and realname for realName. Being Serializable, it can go into
 * a Bundle or Intent extra. Each field also has a plain public setter.
 */
package com.lanreza.paysdk.pancard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanCardData implements Serializable {

    /**
     * Renaming a Java field keeps the JSON format, while changing a SerializedName value changes
     * the key that is read and written.
     */
    @SerializedName("pancard_id")
    public String pancardId;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("middle_name")
    public String middleName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("realname")
    public String realName;
    @SerializedName("pancard_area")
    public String pancardArea;
    @SerializedName("birthday")
    public String birthday;
    /**
     * The key pancard carries the card number, kept separate from pancard_id.
     */
    @SerializedName("pancard")
    public String pancardNumber;

    public void setPancardId(String pancardId) {
        this.pancardId = pancardId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setPancardArea(String pancardArea) {
        this.pancardArea = pancardArea;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPancardNumber(String pancardNumber) {
        this.pancardNumber = pancardNumber;
    }
}
