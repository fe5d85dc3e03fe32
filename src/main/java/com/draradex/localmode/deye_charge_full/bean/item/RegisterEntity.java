/*
 * Holds one register of an item: its address and value as text, and an optional bit index.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import java.io.Serializable;

public final class RegisterEntity implements Serializable {

    private Integer bitIndex;
    private String address;
    private String value;

    /**
     * Call this only after a bit index has been set, because unboxing a null bitIndex throws
     * NullPointerException.
     */
    public int getBitIndex() {
        return bitIndex;
    }

    public void setBitIndex(Integer bitIndex) {
        this.bitIndex = bitIndex;
    }

    /**
     * Both getters turn null into an empty string, so callers can compare or concatenate without
     * null checks.
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
