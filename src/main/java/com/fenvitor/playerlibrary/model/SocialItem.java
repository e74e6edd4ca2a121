package com.fenvitor.playerlibrary.model;

/**
 * A social or contact action; the URL prefix (http, dial, mailto, sms, whatsapp, ...) selects it.
 */
public class SocialItem {
    private String name;
    /**
     * Keep the prefix intact: it alone selects the action.
     */
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
