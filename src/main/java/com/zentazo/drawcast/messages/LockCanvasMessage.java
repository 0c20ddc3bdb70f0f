/*
 * A message with no data except a flag named clear that is always true.
 */
package com.zentazo.drawcast.messages;

public class LockCanvasMessage
{
    private boolean clear = true;

    public LockCanvasMessage()
    {
    }
}
