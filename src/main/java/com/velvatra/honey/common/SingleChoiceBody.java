/*
 * Holds one option's title, info text and checked flag; both strings start empty rather than null.
 */
package com.velvatra.honey.common;

public class SingleChoiceBody {
    
    public String title = "";
    public String info = "";
    public boolean isChecked = false;

    public SingleChoiceBody() {}

    public SingleChoiceBody(String title, String info, boolean isChecked) {
        this.title = title;
        this.info = info;
        this.isChecked = isChecked;
    }

}
