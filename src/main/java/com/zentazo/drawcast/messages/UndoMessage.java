/*
 * An undo request that may carry a sender id. The no-argument constructor leaves the id null.
 */
package com.zentazo.drawcast.messages;

public class UndoMessage
{
    private String senderId;

    public UndoMessage()
    {
    }

    public UndoMessage(String senderId)
    {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }
}
