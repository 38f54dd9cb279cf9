package com.syrobex.allvideodownloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and formats shared by the screens, the registry and the database.
 */
public class FormatUtils {

    /**
     * Matched against a whole host name: dot-separated labels or an IP address.
     */
    public static final Pattern HOST_PATTERN = Patterns.DOMAIN_NAME;

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * The last path segment of a URL, or null when it has none.
     */
    public static String extractName(String url) {
        return isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
    }

    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The protocols that DownloadManager takes: http and https.
     */
    public static boolean isSupportedProtocol(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isValidTitle(String title) {
        return !isEmpty(title);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * For example 512 gives "512 B" and 1572864 gives "1.5 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /**
     * The info line of a found video from its Content-Length text: its size, or "" when the
     * length is unknown.
     */
    public static String formatContentLength(String contentLength) {
        try {
            return "Size: " + formatBytes(Long.parseLong(contentLength));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Opens the app-details settings screen of the given package.
     */
    public static Intent packageSettingsIntent(Context context, String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }
}
