/*
 * Sections sort by compareTo, lowest priority first. A section counts as enabled only when enable
 * is exactly 1.
 */
package com.lanreza.paysdk.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the cashier's home config (type card, recently, options or others).
 */
public class HomeConfig implements Comparable<HomeConfig> {
    public String type;
    public int enable;
    public int priority;
    /**
     * Starts empty, so getDataList returns null only if the field is replaced.
     */
    public List<PayNativeListData> dataList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public int getPriority() {
        return priority;
    }

    public List<PayNativeListData> getDataList() {
        return dataList;
    }

    @Override
    public int compareTo(HomeConfig other) {
        return Integer.compare(priority, other.priority);
    }
}
