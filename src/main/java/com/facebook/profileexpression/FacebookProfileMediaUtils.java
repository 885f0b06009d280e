/*
 * Hands a picture or video to the Facebook app as new profile media through an explicit deep-link
 * intent. Callers check first with canSetProfilePicture or canSetProfileVideo. Both inspect the
 * installed package and try to resolve a prebuilt template intent. Then setProfilePicture or
 * setProfileVideo builds a fresh intent and launches it. The static bundle stored by
 * onDeepLinkFromFacebook is state shared by every launch: whatever it holds when an intent is
 * built is forwarded as an extra. openFacebookInPlayStore gives the user a store page to install
 * the app.
 */
package com.facebook.profileexpression;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FacebookProfileMediaUtils {
    /**
     * Action and package are the same on the check templates and the launched intents, so a
     * successful check matches what is later started.
     */
    private static final String FACEBOOK_DEEP_LINK_INTENT_ACTION_NAME = "facebook.intent.action.PROFILE_MEDIA_CREATE";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Key used both to read the nested bundle from incoming extras and to forward it on the
     * outgoing intent.
     */
    private static final String KEY_PROFILE_MEDIA_EXTRAS_BUNDLE = "profile_media_extras_bundle";
    private static final String KEY_PROXIED_APP_ID = "proxied_app_id";
    private static final String KEY_PROXIED_APP_PACKAGE_NAME = "proxied_app_package_name";
    /**
     * Values returned by the check methods: 0 means an activity resolves, and each negative value
     * names the step that failed.
     */
    public static final int RESULT_CODE_CANNOT_DEEP_LINK_UNKNOWN_REASON = -3;
    public static final int RESULT_CODE_CAN_DEEP_LINK = 0;
    public static final int RESULT_CODE_FACEBOOK_NOT_INSTALLED = -1;
    public static final int RESULT_CODE_FACEBOOK_VERSION_TOO_LOW = -2;
    /**
     * Null until onDeepLinkFromFacebook stores a value; building an intent reads it but never
     * clears it, so one stored bundle rides along on every later launch until it is replaced.
     */
    @Nullable
    private static Bundle sProfileMediaExtrasBundle;
    /**
     * Used only for resolution checks and carrying no extras, since queryIntentActivities matches
     * on action, package and type.
     */
    private static final Intent BASE_PROFILE_PICTURE_INTENT = new Intent(FACEBOOK_DEEP_LINK_INTENT_ACTION_NAME).setPackage(FACEBOOK_PACKAGE_NAME).setType("image/*");
    private static final Intent BASE_PROFILE_VIDEO_INTENT = new Intent(FACEBOOK_DEEP_LINK_INTENT_ACTION_NAME).setPackage(FACEBOOK_PACKAGE_NAME).setType("video/*");

    /**
     * Source-only marker for int results holding a RESULT_CODE value; it lists no allowed values,
     * so nothing checks them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FacebookDeepLinkStatus {
    }

    /**
     * A null argument, or extras without the nested key, sets the field to null and so drops any
     * bundle stored earlier.
     */
    public static void onDeepLinkFromFacebook(@Nullable Bundle profileMediaExtrasBundle) {
        sProfileMediaExtrasBundle = profileMediaExtrasBundle != null ? profileMediaExtrasBundle.getBundle(KEY_PROFILE_MEDIA_EXTRAS_BUNDLE) : null;
    }

    @FacebookDeepLinkStatus
    public static int canSetProfilePicture(Context context) {
        return canSetProfileMedia(context, BASE_PROFILE_PICTURE_INTENT);
    }

    @FacebookDeepLinkStatus
    public static int canSetProfileVideo(Context context) {
        return canSetProfileMedia(context, BASE_PROFILE_VIDEO_INTENT);
    }

    /**
     * Checks run in order and stop at the first failure; e.g. an installed package with
     * versionCode 32027499 returns -2 without querying activities.
     */
    @FacebookDeepLinkStatus
    private static int canSetProfileMedia(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo facebookPackageInfo = null;
        try {
            // A missing package throws NameNotFoundException, and that returns -1 before any version
            // check.
            facebookPackageInfo = packageManager.getPackageInfo(FACEBOOK_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return RESULT_CODE_FACEBOOK_NOT_INSTALLED;
        }
        if (facebookPackageInfo.versionCode < 32027500) {
            return RESULT_CODE_FACEBOOK_VERSION_TOO_LOW;
        }
        // An installed, recent-enough app with no matching activity gives -3, otherwise 0.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() ? RESULT_CODE_CANNOT_DEEP_LINK_UNKNOWN_REASON : RESULT_CODE_CAN_DEEP_LINK;
    }

    /**
     * No resolution check happens here, so calling without a prior 0 from canSetProfilePicture can
     * throw ActivityNotFoundException.
     */
    public static void setProfilePicture(Context calleeAppContext, String calleeAppId, String calleeAppPackageName, Uri imageUri) {
        calleeAppContext.startActivity(generateDeepLinkToFacebookIntent(calleeAppId, calleeAppPackageName, imageUri, "image/*"));
    }

    public static void setProfileVideo(Context calleeAppContext, String calleeAppId, String calleeAppPackageName, Uri videoUri) {
        calleeAppContext.startActivity(generateDeepLinkToFacebookIntent(calleeAppId, calleeAppPackageName, videoUri, "video/*"));
    }

    /**
     * Adds the media URI as EXTRA_STREAM, the caller's id and package name, and the current static
     * bundle, which may be null.
     */
    private static Intent generateDeepLinkToFacebookIntent(String calleeAppId, String calleeAppPackageName, Uri mediaUri, String mimeType) {
        return new Intent(FACEBOOK_DEEP_LINK_INTENT_ACTION_NAME).setPackage(FACEBOOK_PACKAGE_NAME).setType(mimeType).putExtra(Intent.EXTRA_STREAM, mediaUri).putExtra(KEY_PROXIED_APP_ID, calleeAppId).putExtra(KEY_PROXIED_APP_PACKAGE_NAME, calleeAppPackageName).putExtra(KEY_PROFILE_MEDIA_EXTRAS_BUNDLE, sProfileMediaExtrasBundle);
    }

    /**
     * Tries the market: scheme first; if nothing handles it, falls back to the web URL, whose own
     * failure is not caught.
     */
    public static void openFacebookInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
        }
    }
}
