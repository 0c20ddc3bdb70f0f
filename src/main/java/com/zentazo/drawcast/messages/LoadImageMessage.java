package com.zentazo.drawcast.messages;

/**
 * The url field is public and the setter replaces it without adding the suffix.
 */
public class LoadImageMessage
{
    public String url;
    public LoadImageMessage(String url)
    {
        //appending a time-based number to the end of the URL
        //so that the URL varies between messages
        this.url = url + "?rand=" + System.currentTimeMillis() % 1000;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
