package com.velsatro.vmobile.api.to.notification;

/**
 * Reply of deletenotification: only Success and Error, as in SetDeviceTokenResponse.
 */
public class DeleteNotificationResponse extends SetDeviceTokenResponse {
}
