/*
 * isTablet is fixed at true, and launchExternalBrowser and finish do nothing. getPrivateStorage
 * runs mkdirs on every call and returns the folder even when that fails.
 */
package com.gluonhq.charm.down.desktop;

import com.gluonhq.charm.down.common.BleService;
import com.gluonhq.charm.down.common.NotificationsService;
import com.gluonhq.charm.down.common.PicturesService;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.charm.down.common.PositionService;
import com.gluonhq.charm.down.common.ScanService;
import com.gluonhq.charm.down.common.SettingService;

import java.io.File;
import java.util.Optional;

import javafx.geometry.Orientation;

/**
 * Stand-in for Charm Down's desktop platform, which PlatformFactory.getPlatform() loads by this
 * name and which no registry serves. Only the private storage is real: a folder under user.home.
 * The other services return null.
 */
public class DesktopPlatform extends Platform {

    @Override
    public String getName() {
        return "Desktop";
    }

    @Override
    public File getPrivateStorage() {
        File dir = new File(System.getProperty("user.home"), ".tabletto");
        dir.mkdirs();
        return dir;
    }

    @Override
    public PositionService getPositionService() {
        return null;
    }

    @Override
    public SettingService getSettingService() {
        return null;
    }

    @Override
    public BleService getBleService() {
        return null;
    }

    @Override
    public NotificationsService getNotificationsService() {
        return null;
    }

    @Override
    public void launchExternalBrowser(String url) {
    }

    @Override
    public Optional<Orientation> getOrientation() {
        return Optional.empty();
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean isTablet() {
        return true;
    }

    @Override
    public ScanService getScanService() {
        return null;
    }

    @Override
    public PicturesService getPicturesService() {
        return null;
    }
}
