/*
 * A base for items that draw themselves: draw does nothing unless overridden, and senderId has no
 * setter here.
 */
package com.zentazo.drawcast.messages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class DrawableItem {
    private String senderId;

    public void draw(Canvas canvas, Path path, Paint paint) {

    }

    public String getSenderId() {
        return senderId;
    }
}
