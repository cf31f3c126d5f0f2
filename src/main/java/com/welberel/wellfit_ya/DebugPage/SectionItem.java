package com.welberel.wellfit_ya.DebugPage;

/**
 * Header row of the debug list; it only carries a title.
 */
public class SectionItem implements Item {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isWether() {
        return false;
    }
}
