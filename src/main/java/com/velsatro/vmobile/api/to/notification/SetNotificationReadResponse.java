package com.velsatro.vmobile.api.to.notification;

/**
 * Reply of setnotificationread: only Success and Error, as in SetDeviceTokenResponse.
 */
public class SetNotificationReadResponse extends SetDeviceTokenResponse {
}
