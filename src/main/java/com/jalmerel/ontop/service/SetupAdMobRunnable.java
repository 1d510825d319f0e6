/*
 * Runnable that, when run, calls setupAdMob on the given service with the force flag captured at
 * construction.
 */
package com.jalmerel.ontop.service;

class SetupAdMobRunnable implements Runnable {
    final MusicForegroundService service;
    final boolean force;

    SetupAdMobRunnable(MusicForegroundService service, boolean force) {
        this.service = service;
        this.force = force;
    }

    @Override
    public void run() {
        service.setupAdMob(force);
    }
}
