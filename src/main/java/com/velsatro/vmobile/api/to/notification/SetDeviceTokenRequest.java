/*
 * Write-only request bean: the four values go in through setters and no getter reads them back.
 */
package com.velsatro.vmobile.api.to.notification;

import com.velsatro.vmobile.api.to.To;

/**
 * Registers this device's push token for a user with setdevicetoken.
 */
public class SetDeviceTokenRequest extends To {

    private String TokenId;
    private String BundleId;
    private String UserIdentifier;
    /**
     * An int code, unlike the String field of the same name in SchoolClassNotificationRequest; if
     * never set it stays 0.
     */
    private int UserIdentifierType;

    public void setTokenId(String tokenId) {
        TokenId = tokenId;
    }

    public void setBundleId(String bundleId) {
        BundleId = bundleId;
    }

    public void setUserIdentifier(String userIdentifier) {
        UserIdentifier = userIdentifier;
    }

    public void setUserIdentifierType(int userIdentifierType) {
        UserIdentifierType = userIdentifierType;
    }
}
