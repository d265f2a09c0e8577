/*
 * Stand-in for the XW Banner library (com.xw.banner), which the registry doesn't serve: the title
 * shown under one banner page.
 */
package com.xw.banner;

public class TitleData {
    private final String title;

    public TitleData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
