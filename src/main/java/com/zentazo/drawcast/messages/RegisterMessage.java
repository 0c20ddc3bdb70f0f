/*
 * Holds the screen width and height, the display density and an app version number. All four are
 * set once in the constructor and only read back through getters.
 */
package com.zentazo.drawcast.messages;

public class RegisterMessage
{
    private int width;
    private int height;
    private float density;
    private int appVersion;

    public RegisterMessage(int width, int height, float density, int appVersion)
    {
        this.width = width;
        this.height = height;
        this.density = density;
        this.appVersion = appVersion;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float getDensity() {
        return density;
    }

    public int getAppVersion() {
        return appVersion;
    }
}
