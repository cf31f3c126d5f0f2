/*
 * A row for the debug page list that holds a fixed main text, a changeable sub text and a click
 * count, and answers false to both isSection and isWether.
 */
package com.welberel.wellfit_ya.DebugPage;

public class DebugItem implements Item {
    public final String main_txt;
    public String sub_txt;
    public int click_numb;
    public DebugItem(String main_txt,  String sub_txt, int click_numb) {
        this.main_txt = main_txt;
        this.sub_txt = sub_txt;
        this.click_numb = click_numb;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isWether() {
        return false;
    }
}
