/*
 * Carries two nullable Integer values, IdUserPref and NewPosition, through plain getters and
 * setters. Both stay null until set, since no constructor fills them.
 */
package com.velsatro.vmobile.api.to.favorites;

import com.velsatro.vmobile.api.to.To;

public class ReportPrefOrder extends To {
    private Integer IdUserPref;
    private Integer NewPosition;

    public Integer getIdUserPref() {
        return IdUserPref;
    }

    public void setIdUserPref(Integer idUserPref) {
        IdUserPref = idUserPref;
    }

    public Integer getNewPosition() {
        return NewPosition;
    }

    public void setNewPosition(Integer newPosition) {
        NewPosition = newPosition;
    }
}
