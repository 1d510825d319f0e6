package com.kossover.core.api.callbacks;

import com.kossover.core.api.Models.User;

/**
 * Receives each location update of the device.
 */
public interface IUpdateLocation {

    void onUpdateLocation(User.Location location);
}
