package com.payumoney.graphics.model;

/**
 * Enum which represents Image density for android. We need to load different images based
 * on the density on the running device
 */
public enum Density {
    /*
     * High Densities
     */
    HDPI, XHDPI, XXHDPI
}
