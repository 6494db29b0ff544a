/*
 * Adds nothing to SetDeviceTokenResponse; it only gives that reply another type name.
 */
package com.velsatro.vmobile.api.to.notification;

public class SchoolClassNotificationResponse extends SetDeviceTokenResponse {

    public SchoolClassNotificationResponse(){
        super();
    }
}
