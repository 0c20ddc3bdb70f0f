/*
 * A message whose only content is a purchased flag that is always true.
 */
package com.zentazo.drawcast.messages;

public class PremiumPurchasedMessage
{
    private boolean mPurchased = true;

    public PremiumPurchasedMessage()
    {
    }
}
