package com.syrobex.allvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Prepares the host as a device has it: the download provider package installed and the media
 * store stand-in registered.
 */
public class Host {

    public static void prepare() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }
}
