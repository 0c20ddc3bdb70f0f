/*
 * A callback with no arguments and no result, run by calling call.
 */
package com.zentazo.drawcast.utils;

public interface Action
{
    public void call();
}
