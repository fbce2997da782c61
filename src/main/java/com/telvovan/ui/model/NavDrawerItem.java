package com.telvovan.ui.model;

/**
 * One drawer menu entry: its label and icon. loginLabel marks the entries whose label follows
 * the login state (Favorites and Login/Logout).
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private boolean loginLabel;

    public NavDrawerItem(String title, int icon) {
        this(title, icon, false);
    }

    public NavDrawerItem(String title, int icon, boolean loginLabel) {
        this.title = title;
        this.icon = icon;
        this.loginLabel = loginLabel;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
