/*
 * Signals token expiry or context change to observers; neither passes an argument, so observers
 * can't tell which.
 */
package com.velsatro.vmobile;

import java.util.Observable;

public class VMObserver extends Observable {
    public void notifyExpiredToken() {
        // Needed first, because Observable.notifyObservers does nothing unless the changed flag is
        // set.
        setChanged();
        notifyObservers();
    }

    public void notifyContextDidChange() {
        setChanged();
        notifyObservers();
    }
}
