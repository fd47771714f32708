// Stand-in for the Weibo SDK's WebpageObject: a web page to share, with its title, summary,
// thumbnail and link.
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String title;
    public String description;
    /** The thumbnail as compressed image bytes. */
    public byte[] thumbData;
    public String actionUrl;
}
