package com.helpshift.widget;

/** Whether a part of the screen is on: the reply input, or polling. */
public class WidgetState {
    public boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
    }
}
