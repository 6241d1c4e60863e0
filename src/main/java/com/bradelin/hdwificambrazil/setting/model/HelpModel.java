package com.bradelin.hdwificambrazil.setting.model;

import java.io.Serializable;

/**
 * A help topic: its title and the page under the assets' html_zh / html_en folders.
 */
public class HelpModel implements Serializable {
    private String title;
    /**
     * A relative page name, the same under html_zh and html_en.
     */
    private String url;

    public HelpModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
