package com.velsatro.vmobile.api.to.profile;

import com.velsatro.vmobile.api.to.To;

/**
 * An option row of the profile screen: the icon is a drawable name, shown with the menu name.
 */
public class ProfileConfig extends To {

    private String menuId;
    private String menuName;
    private String menuIcon;

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }
}
