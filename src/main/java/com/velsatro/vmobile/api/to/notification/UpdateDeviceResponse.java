package com.velsatro.vmobile.api.to.notification;

/**
 * Reply of updatedevice: only Success and Error, as in SetDeviceTokenResponse.
 */
public class UpdateDeviceResponse extends SetDeviceTokenResponse {
}
