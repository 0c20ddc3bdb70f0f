/*
 * Holds a background color as a "#RRGGBB" string with alpha dropped, so 0x80FF0000 becomes
 * "#FF0000".
 */
package com.zentazo.drawcast.messages;

public class BackgoundColorMessage {
    private String color;

    public BackgoundColorMessage(int color) {
        this.color = String.format("#%06X", (0xFFFFFF & color));
    }

    public String getColor() {
        return color;
    }
}
