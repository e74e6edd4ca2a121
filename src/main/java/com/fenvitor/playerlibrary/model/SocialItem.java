package com.fenvitor.playerlibrary.model;

/**
 * A social or contact action; the URL prefix (http, dial, mailto, sms, whatsapp, ...) selects it.
 */
public class SocialItem {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
