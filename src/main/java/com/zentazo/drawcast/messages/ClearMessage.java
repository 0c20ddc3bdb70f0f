/*
 * A message with no data except a clear flag that is always true.
 */
package com.zentazo.drawcast.messages;

public class ClearMessage
{
    private boolean clear = true;

    public ClearMessage()
    {
    }
}
