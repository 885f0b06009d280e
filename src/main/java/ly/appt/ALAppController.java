/*
 * Looks up per-app behaviour for a family of apps that share this code by reading the running
 * package name from ZaldatixApplication.context() and matching it against the package-name
 * constants. getGenMode turns that name into a mode number, and getLicenseCode,
 * getFeedbackEmailAddress and isAppInstalled branch on such numbers, while getAppName and
 * getProductArray match the package name directly. Preference access goes through
 * getSharedPreference, whose file name depends on ZaldatixApplication.isAmazonApp, and
 * addNumberOfInfections keeps a counter there that never drops below zero. Camera choices come
 * from the SDK level and the device name that the DeviceName library reports. Public static fields
 * hold mutable settings that any caller may read or change.
 */
package ly.appt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zaldatix.glJni.Constants;
import com.jaredrummler.android.device.DeviceName;

/**
 * Every member is static and the class keeps no cache, so each lookup reads the package name again
 * on every call.
 */
public class ALAppController {

    /**
     * These names are matched by getGenMode, getAppName, getProductArray and isAppInstalled with
     * equals, which is exact and case-sensitive, so a package that differs even by a suffix
     * matches none of them.
     */
    public static final String WOLFIFY_PACKAGE_NAME = "ly.appt.wolfify";
    public static final String ZOMBIFY_PACKAGE_NAME = "ly.appt.zombify";
    public static final String OLDIFY_PACKAGE_NAME = "ly.appt.oldify";
    public static final String FATIFY_PACKAGE_NAME = "ly.appt.fatify";
    public static final String BALDIFY_PACKAGE_NAME = "ly.appt.baldify";
    public static final String BEARDIFY_PACKAGE_NAME = "ly.appt.beardify";
    public static final String STACHEIFY_PACKAGE_NAME = "ly.appt.stacheify";
    public static final String ROBOTIFY_PACKAGE_NAME = "ly.appt.robotify";
    public static final String PRINCEIFY_PACKAGE_NAME = "ly.appt.princeify";
    public static final String VAMPIFY_PACKAGE_NAME = "ly.appt.vampify";
    public static final String SMOKERFACE_PACKAGE_NAME = "com.agt.smokerface";
    public static final String DEADYOURSELF_PACKAGE_NAME = "ly.appt.deadyourself";
    public static final String MONSTERFY_PACKAGE_NAME = "ly.appt.monsterfy";
    /**
     * No method here branches on this name, so a build running under it gets -1 from getGenMode,
     * an empty name from getAppName and null from getProductArray and getLicenseCode.
     */
    public static final String EFFECTIFY_PACKAGE_NAME = "ly.appt.effectify";
    public static final String SUNFACE_PACKAGE_NAME = "com.agt.sunface";

    /**
     * Global mutable flags shared by all callers; they start with the values shown and nothing in
     * this class assigns them, so a reader sees whatever a caller last set.
     */
    public static boolean shouldLaunchPhotoGallery = false;

    public static boolean isImageCaptured = true;

    public static boolean shouldShowInterstitial = true;

    /**
     * Plain static fields defaulting to LIGHT and NO_SUN_PROTECTION, so a value set once stays in
     * effect for the rest of the process.
     */
    public static SkinTone skinTone = SkinTone.LIGHT;

    public static ProtectionLevel protectionLevel = ProtectionLevel.NO_SUN_PROTECTION;

    /**
     * Ordinals run 0 to 13 in declaration order; nothing in this class converts between them and
     * the mode numbers from getGenMode, and there is no Effectify constant.
     */
    public enum ALZaldatixApp {
        ALZaldatixAppWolfify,
        ALZaldatixAppZombify,
        ALZaldatixAppOldify,
        ALZaldatixAppFatify,
        ALZaldatixAppBaldify,
        ALZaldatixAppBeardify,
        ALZaldatixAppStacheify,
        ALZaldatixAppRobotify,
        ALZaldatixAppPrinceify,
        ALZaldatixAppVampify,
        ALZaldatixAppSmokerface,
        ALZaldatixAppDeadYourself,
        ALZaldatixAppMonsterfy,
        ALZaldatixAppSunface
    }

    public enum SkinTone {
        LIGHT,
        MEDIUM,
        DARK;
    }

    public enum ProtectionLevel {
        SUN_PROTECTION,
        NO_SUN_PROTECTION,
        WEEKLY_TANNING
    }

    /**
     * Maps the running package name to a Constants mode number, testing one name at a time until
     * one matches. Returns -1 when the application context is not yet available or the package
     * matches none of the fourteen names checked, for example the Effectify package.
     */
    public static int getGenMode() {
        Context context = ZaldatixApplication.context();
        if (context == null) {
            // -1 is the shared "no mode" value; isAppInstalled returns false for it and
            // getLicenseCode returns null for it.
            return -1;
        }

        String packageName = context.getPackageName();
        if (packageName.equals(WOLFIFY_PACKAGE_NAME)) {
            return Constants.WOLFIFY;
        } else if (packageName.equals(ZOMBIFY_PACKAGE_NAME)) {
            return Constants.ZOMBIFY;
        } else if (packageName.equals(OLDIFY_PACKAGE_NAME)) {
            return Constants.OLDIFY;
        } else if (packageName.equals(FATIFY_PACKAGE_NAME)) {
            return Constants.FATIFY;
        } else if (packageName.equals(BALDIFY_PACKAGE_NAME)) {
            return Constants.BALDIFY;
        } else if (packageName.equals(BEARDIFY_PACKAGE_NAME)) {
            return Constants.BEARDIFY;
        } else if (packageName.equals(STACHEIFY_PACKAGE_NAME)) {
            return Constants.STACHEIFY;
        } else if (packageName.equals(ROBOTIFY_PACKAGE_NAME)) {
            return Constants.ROBOTIFY;
        } else if (packageName.equals(PRINCEIFY_PACKAGE_NAME)) {
            return Constants.PRINCEIFY;
        } else if (packageName.equals(VAMPIFY_PACKAGE_NAME)) {
            return Constants.VAMPIFY;
        } else if (packageName.equals(SMOKERFACE_PACKAGE_NAME)) {
            return Constants.SMOKERFACE;
        } else if (packageName.equals(SUNFACE_PACKAGE_NAME)) {
            return Constants.SUNFACE;
        } else if (packageName.equals(DEADYOURSELF_PACKAGE_NAME)) {
            return Constants.DEADYOURSELF;
        } else if (packageName.equals(MONSTERFY_PACKAGE_NAME)) {
            return Constants.MONSTERFY;
        } else {
            return -1;
        }
    }

    /**
     * Gives the display name for the running package using the same matching as getGenMode; an
     * unknown package or a missing context yields an empty string, and "Dead Yourself" is the only
     * name containing a space. getFeedbackEmailAddress lowercases this result.
     */
    public static String getAppName() {
        Context context = ZaldatixApplication.context();
        if (context == null) {
            return "";
        }

        String packageName = context.getPackageName();
        if (packageName.equals(WOLFIFY_PACKAGE_NAME)) {
            return "Wolfify";
        } else if (packageName.equals(ZOMBIFY_PACKAGE_NAME)) {
            return "Zombify";
        } else if (packageName.equals(OLDIFY_PACKAGE_NAME)) {
            return "Oldify";
        } else if (packageName.equals(FATIFY_PACKAGE_NAME)) {
            return "Fatify";
        } else if (packageName.equals(BALDIFY_PACKAGE_NAME)) {
            return "Baldify";
        } else if (packageName.equals(BEARDIFY_PACKAGE_NAME)) {
            return "Beardify";
        } else if (packageName.equals(STACHEIFY_PACKAGE_NAME)) {
            return "Stacheify";
        } else if (packageName.equals(ROBOTIFY_PACKAGE_NAME)) {
            return "Robotify";
        } else if (packageName.equals(PRINCEIFY_PACKAGE_NAME)) {
            return "Princeify";
        } else if (packageName.equals(VAMPIFY_PACKAGE_NAME)) {
            return "Vampify";
        } else if (packageName.equals(SMOKERFACE_PACKAGE_NAME)) {
            return "Smokerface";
        } else if (packageName.equals(SUNFACE_PACKAGE_NAME)) {
            return "Sunface";
        } else if (packageName.equals(DEADYOURSELF_PACKAGE_NAME)) {
            return "Dead Yourself";
        } else if (packageName.equals(MONSTERFY_PACKAGE_NAME)) {
            return "Monsterfy";
        } else {
            return "";
        }
    }

    /**
     * Returns the product id list for the running package, or null when there is no context or
     * when the package has no branch here (Smokerface, Sunface, Dead Yourself, Monsterfy,
     * Effectify), so callers must check for null before iterating. Each call builds a new array.
     */
    public static String[] getProductArray() {
        String[] productIds = null;
        Context context = ZaldatixApplication.context();

        if (context == null) {
            // productIds has not been assigned yet, so this returns null.
            return productIds;
        }

        String packageName = context.getPackageName();
        if (packageName.equals(WOLFIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "potion_bottle",
                    "potion_jug",
                    "potion_barrel"
            };
        } else if (packageName.equals(ZOMBIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "bites1",
                    "bites2",
                    "bites3",
                    "infection1",
                    "infection2",
                    "infection3",
                    "zombifypistol",
                    "zombifyshotgun",
                    "zombifymachinegun",
                    "zombifyelectrocution",
                    "zombifyflame",
                    "zombifypiranha",
                    "zombifygunpack"
            };
        } else if (packageName.equals(OLDIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "ultraold",
                    "oldsweat",
                    "ripvanwinkle",
                    "oldify2snow"
            };
        } else if (packageName.equals(FATIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "ultrafat",
                    "fatsweat",
                    "fatexplosion",
                    "fatifysnow"
            };
        } else if (packageName.equals(BALDIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "more_balds",
                    "bald_sweat"
            };
        } else if (packageName.equals(BEARDIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "all_beards"
            };
        } else if (packageName.equals(STACHEIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "all_staches"
            };
        } else if (packageName.equals(ROBOTIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "robotifymech"
            };
        } else if (packageName.equals(PRINCEIFY_PACKAGE_NAME)) {
            // Princeify gets a one-element array holding an empty string rather than null, so its
            // length is 1 and a null check alone does not tell it apart from a real list.
            productIds = new String[]{
                    ""
            };
        } else if (packageName.equals(VAMPIFY_PACKAGE_NAME)) {
            productIds = new String[]{
                    "touchofsun",
                    "blacksmoke",
                    "explosion",
                    "tears"
            };
        }

        return productIds;
    }

    /**
     * Returns a fixed string literal chosen by the current mode number. The cases are written as
     * raw integers rather than Constants names, so each one is compared directly with whatever
     * number getGenMode returned. Every case returns, so control never passes from one case into
     * the next.
     */
    public static String getLicenseCode() {
        int genMode = getGenMode();
        switch (genMode) {
            case 0: //Fatify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA39qbsLNPGzCKNYVGUo3ikid6ZMtREW5XVD+UQx2oHLkzNJ8mH9Bazb3L54+wB4Hmzb/fSZDJRxLL+MIQt9KyUxyh0TxV1WcuFi+2CxX0qDj/k1AofZZPMRppZNwRC9TLrsEm9siKmuebMh1RS89exoN2Snw4nXHBCS2rNNmG2W8pZeM/dJN8PcCy+lHh1Ai1nIUp7q5P0/kdmTteXIGbVjzuNpkW5UTU1yIVIEE5K6xQ0EaF0pPsZLE/74VbS/elVp7KwS5k67qLwy0US3cF2yg4sB7k6SfeAkFdUnZ9l6/T8zdq4Sz8m8hL22bPAWeF+9wjz5WKyXcONpE4x8ojVQIDAQAB";
            case 1: //Baldify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2yy8WueI1rjwDs7TKFD1bjY0WL8ytZ4vazicXKmIUDP3cxoYnsPfMXUIp5LLHOH/F+H/NqV4Jva6T0USf2mZeXxlrvJeyM5+oGlv+6GxHy+dknQzYMYyT0b1ZcI/70DPzudtcPbF1ZtBXios1UIhms+KyYwgUXX9ZShPHZZfFSb01zZ6w/uiryEH9himvd6IC9Gqa3wwpqV+abHEALYFYcPlQUdrO6IJ5aFpImZWZT2up6YYYysvlfu00RtH7rZlXVhI9pvjTy3WQhotY5DdPSayMl93eAnK6zwrFI74iBibV7AaB79rK8s1Wr3y/F4TLRJysFA9aK+DlWedlqTwOQIDAQAB";
            case 2: //Oldify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkbth68EHpVxCMJjReMCaLceBpw4NmlaClBE3Np3s39AFutdNnN9z5wq5ikt8tRpBmI9VhXOyJmQOL5NU1xiWcpLRYG2cqk1jua+FsNvutI3qiuesfsAHvwIgVPrFeyu7RSPjai99VibAb88CzdT2CpCkWctqjO4RDvsfV3V0daZHfBr5M9xXQ5pV7zMcG2looHvmckdcHSUgoZaVJnhYhU0TTuyUPpZX9e3lPmCLswznPlUC6ItHjQFy2YDKyxSmIXkrHV2Ji/koanLeS+cwVP5mj7pg4iZJdnN85sq1pGl0n8iCW2tfubGhfTpYp79b+9ZsonjzQKm+ZwOgV89EYQIDAQAB";
            case 3: //Stacheify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyUhKXOgUXqz6zWa/reymJBbiCp5mKkneWAuR+7GHPL5HEJJGI0cChlODNB+Auail5S2rY7XccFao7lSNWZKfTMVJtbRg04NaBy8wbWGM+Nk0Ks1TQIuCLBQVLzK5n5Ny+Kh4vMaeUm4ORUxH+nJ/8s5rb30Fre8yeEgf/4QMbllgYfQ4pwDvQuzxbmd8+Al2ve8dUejpqnlhBK2s+/ATbzNV7+JLIp/MNOGF4ETmd7UnD8ITIibPDvjPZoKLF0TdYs8RSo4p5F7L3j/W5/jEwI9+oML8heLJmgsK7j1dBwZX9LBetT1blZUbFtHMdXjJ4S0G83vVkWfBBQtsGctZAQIDAQAB";
            case 5: //Vampify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxxDSODYmD3GQTwCqNuuk/tfD5FJoa6y+zJn88Xls8uawzxoUM7YjFPbMKBRztvSJLKS94PMsHXdWtG7rq5zBnkeNSOSUHgvEtQNHK2Ua7Ack30dRXat1R1IYqT3/vVbNnEEHksu7uV454+dkTERTtm3viVWWkLTM872JrkmyALdZ/o7BD7e0tGyI1uGxkJEsvZeTaZRjY6OjIz/9AufSGItb1vev5d0Ka2PPHqO4xXj6AJpvaV2IS4DDkmmnN+SNzQCL5cBDXuHrGY4mLY8ZUjoYBOU9A5YEjoFZTY06zZRpCZoHMouNNkAYSrI8dYp12mioN0+9bJuQUUraw6qAowIDAQAB";
            case 6: //Beardify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoZjjk+BtMzwn1SjO3TQGbjyNKOuNxaOijRQEJkmwWnx1XGyaPQHdvYiCP03F4AnvtNh7Io1BcV4GOGq1LnN5mZrblrNrhi2OLA4E9XbS7tjXEJ3zFai4ArkFYAjgvzkUS5dQCbmHj29U/JL7GcR6tW5VQzRE9xyy0BgjplTz1CDVAKlG7aBdXrME7jPpdxbkcf7IPOBmWy9rVrCFXWy7GTEjHn+fx8DJ9BN1w9ap4yhxOSP5GkmWfA/K8wlu+3LT8RI9lm7+abMNKE0Elfy/bjBCs1HI7KgrJkiMaXKFkibv2aDdAq46Jt7w3Vbz1OyZlqo3B0vFtWcpBRBM3E5lLwIDAQAB";
            case 17: // Smokerface
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlaOusNJrtnz4Sy5xXxoZpbP15H9EOGKiyVNXmE35LV7RJft9PKCbRVbVoVtmsMgYwXCZPEWXwpWnZQ1Q4e0c6hQVQtBEArvW7fHE6PCyzakTnRiNXmYgsqEGE4t0mdM0n5oGgXmMPK9v0YBTT1Xucyl+KjQUDIJ3JbR7KHo5z6q0Rq++hBf9Eb5hwVpOPtG8Wip9Dj2eWg7KGgEOER4socVRkzl1Xybjp1i2ZmylZqTNV3LG39v08aPpbnEENkKatpgQ9Ks1d8bP1vsBpg8IWn48nNudI/B4Z1r8Qa8I7hHMCNiDkh9e1puaEfdRM2qRTxfWjWunMdqWGZgAYxBZRQIDAQAB";
            case 15: //Robotify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqqcEiygHEBXbklrzKsrj48ei0DnVaVZu7SWMDGrk2VTEhtLfPgzGbqsvprBafBh7Dm656pn5+8ByS5s/sD5UjaWksJ1guUc1U81j5GRWoyhw1PhQeotzYgTghbDWH08bSat/dH1nOly/Frfp6AlaD4GL8ibUlb+gITuGBY3/XRchuPpoR2dNkl66z9Ugx65S/2LEPIVMOV/SA8O9PpBCqEEq5EoQkA6BqWLkEDQiUUmG7Jtc+qB2VHJ/kge85EgvWfa6e/qdRKL9Cyh8RFnLijkPkE7zpbJtpuUZc2+KHzKVaJeOd0nx8MZcAHoh9S1rnkpksg+5WuMECN1dEh2RbQIDAQAB";
            case 10: //Wolfify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlz3lzHLdaVd/yOreL8SgMM/cCfXskFykKNFPlomy1h3dnjSUk79uXgz0SgBhIGio9EcM8+3Vvyo1FFxwro5DXq/NsuOGu3GAHRqWztO6kFPsdCLlH/m7N/g4P+737ZJpdszUTK7dqEJzWzyYTV3wa0c131TQYa3cl8401NIqV4Yg+kqmn3awlyKhq9BiayUJn3QNk5e8LNZVEelJQ47B+4lNhCt+Gk4jJpSJgD3I1uhgO49KG6IzD31OuIs3Lc9PPf6nDWxhrbQEbibzl1xcCKPFqO2t53tk61wIVqLB56sR7ziGi6ddhFtOkp5LKbEBMWmfrY60BLNNMMOuUl+VCQIDAQAB";
            case 33: // Sunface
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiO6MzH61CfNy7Hu2j69udpsUW2mi2T3qT0zDTIMt35wM4qBRjVndt/udN3D/ElsXdeTwc7xoskYH/BpzkQ4Y24pvPrWbLAzgddRkKyn7xWmIEBDP9t7UGnYp4yA5QHXdC9OAxlvWneu/vYW4IvBEQmzFJkGlC81bzWAFsWm1/8xqxkdzLmJHPK+J2B5gvmiAanN/WD6ebddKW4YmE5/g9KyBjD053REPuSr7qnIsSN7JN1IRJvZBac/b4X1J05cINUuQI6kle2CmcwLcr4UWpEBDCSEof0UBRV1JcPbGEvjccSDPlWS1apHT180hiD5B7TGj9stCk1FJVyfcE0UVewIDAQAB";
            case 13: //Zombify
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjgAxvcHFaBqqsFE8Yn9wr1yLjatoA1GH98F7ldmXBr0oAs5C388nD4om0CC8k35u37pZHL2EjVBxiJI8z3k9bDIbSjSoVLRc8euB4uiIjOPr0+VYIavh6NEclEy2b4rSIhESe0URAbsFucgBux1qLhYmj+R922a/Ng7+IHsVnWMw7awUvPx+q9vr3tZyn0pM/znP9SmlhBUJ0RcaDaeHNmvvW9EWs2nqD4NzJuMlKP1FhoXZaUVxrV75RPbF5U+AzeUCsUxWUs30TAEXVYOQ+6eJoLbhDr3aw5ofUNYO5HxUcXviItHeMH5uUYm0oKWyaG3SQdUZ25tTtjhZS8V7DwIDAQAB";
        }

        // Reached for every mode without a case above, including -1, so callers must handle a null
        // result.
        return null;
    }

    /**
     * Chooses a contact address by mode. Smokerface and Sunface share one fixed address through
     * case fall-through, and Dead Yourself gets an empty string. Every other value, -1 included,
     * builds an address from getAppName lowercased with the default locale; for example "Wolfify"
     * becomes "wolfify" inside the template.
     */
    public static String getFeedbackEmailAddress() {
        int genMode = getGenMode();
        switch (genMode) {
            case Constants.SMOKERFACE:
            case Constants.SUNFACE:
                return "info@partner.example";
            case Constants.DEADYOURSELF:
                return "";
            default:
                // getAppName returns a string rather than null when it finds no match, so
                // toLowerCase here always has an object to work on.
                return "support+" + getAppName().toLowerCase() + "@vendor.example";
        }
    }

    /**
     * Only the modes listed below are checked. Monsterfy and Sunface have no case, so they
     * always report false, as does -1.
     */
    public static boolean isAppInstalled(int genMode) {
        // Returns false before the switch when the application context is unavailable, whatever
        // genMode is.
        Context context = ZaldatixApplication.context();
        if (context == null) {
            return false;
        }

        // This checks packages installed on the device, not the running package, so it can report
        // true for other apps in the family.
        switch (genMode) {
            case Constants.WOLFIFY:
                return isPackageInstalled(WOLFIFY_PACKAGE_NAME, context);
            case Constants.ZOMBIFY:
                return isPackageInstalled(ZOMBIFY_PACKAGE_NAME, context);
            case Constants.OLDIFY:
                return isPackageInstalled(OLDIFY_PACKAGE_NAME, context);
            case Constants.FATIFY:
                return isPackageInstalled(FATIFY_PACKAGE_NAME, context);
            case Constants.BALDIFY:
                return isPackageInstalled(BALDIFY_PACKAGE_NAME, context);
            case Constants.BEARDIFY:
                return isPackageInstalled(BEARDIFY_PACKAGE_NAME, context);
            case Constants.STACHEIFY:
                return isPackageInstalled(STACHEIFY_PACKAGE_NAME, context);
            case Constants.ROBOTIFY:
                return isPackageInstalled(ROBOTIFY_PACKAGE_NAME, context);
            case Constants.PRINCEIFY:
                return isPackageInstalled(PRINCEIFY_PACKAGE_NAME, context);
            case Constants.VAMPIFY:
                return isPackageInstalled(VAMPIFY_PACKAGE_NAME, context);
            case Constants.SMOKERFACE:
                return isPackageInstalled(SMOKERFACE_PACKAGE_NAME, context);
            case Constants.DEADYOURSELF:
                return isPackageInstalled(DEADYOURSELF_PACKAGE_NAME, context);
            default:
                return false;
        }
    }

    /**
     * Asks the PackageManager for the named package and discards the result, because the lookup
     * succeeding is enough to show the package is present. A missing package raises
     * NameNotFoundException, which is printed as a stack trace and turned into false.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends the suffix straight onto the package name with no separator, so ly.appt.wolfify
     * gives ly.appt.wolfifyamazon.iap. Unlike getSharedPreference it does not check for a null
     * context, so it must only be called once the application context exists.
     */
    public static String getAmazonSharedPreferenceName() {
        return ZaldatixApplication.context().getPackageName() + "amazon.iap";
    }

    public static boolean shouldShowZaldatixInstagramPage() {
        // There is no null check before getPackageName, so the application context must already
        // exist when this is called.
        String packageName = ZaldatixApplication.context().getPackageName();
        if (packageName.equals(ROBOTIFY_PACKAGE_NAME) || packageName.equals(VAMPIFY_PACKAGE_NAME)) {
            // Only Robotify and Vampify show the Instagram page
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the app's private preference file. The file is named by getAmazonSharedPreferenceName
     * when isAmazonApp is true and by the bare package name otherwise, so the two variants keep
     * their data in separate files. Returns null when no context exists.
     */
    public static SharedPreferences getSharedPreference() {
        Context context = ZaldatixApplication.context();
        if (context == null) {
            return null;
        }

        SharedPreferences sharedPreference;
        if (ZaldatixApplication.isAmazonApp()) {
            sharedPreference = context.getSharedPreferences(getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
        } else {
            sharedPreference = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        return sharedPreference;
    }

    /**
     * Adds addedNum, which may be negative, to the stored infection count, which reads as 0 when
     * absent. Requires getSharedPreference to return a file, so the context must exist before this
     * is called.
     */
    public static void addNumberOfInfections(int addedNum) {
        SharedPreferences sharedPreference = getSharedPreference();
        int numberOfInfections = sharedPreference.getInt("PREFERENCE_ZOMBIFY_INFECTION_NUM", 0);
        SharedPreferences.Editor editor = sharedPreference.edit();
        int sumNumber = numberOfInfections + addedNum;
        // Clamps at zero. For example, a stored 2 plus -5 gives -3, which is saved as 0. A sum
        // past Integer.MAX_VALUE wraps to a negative number and is also saved as 0.
        if (sumNumber < 0) {
            sumNumber = 0;
        }
        editor.putInt("PREFERENCE_ZOMBIFY_INFECTION_NUM", sumNumber);
        // commit writes to storage on the calling thread before returning, whereas apply would
        // write in the background.
        editor.commit();
    }

    /**
     * Returns true on Android 7.0 (API 24) and later without looking at the device. On older
     * releases it returns true only for devices whose reported name starts with one of the listed
     * prefixes; startsWith is case-sensitive, so each prefix must match exactly as
     * DeviceName.getDeviceName reports it.
     */
    public static boolean shouldLaunchDeviceCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }

        final String deviceName = DeviceName.getDeviceName();
        if (deviceName.startsWith("ryu") ||
                deviceName.startsWith("LG G3") ||
                deviceName.startsWith("Stylo") ||
                deviceName.startsWith("K540") ||
                deviceName.startsWith("LS775") ||
                deviceName.startsWith("SC-03G") ||
                deviceName.startsWith("SM-T70") ||
                deviceName.startsWith("Xperia Z2") ||
                deviceName.startsWith("GRA_") ||
                deviceName.startsWith("GRA-") ||
                deviceName.startsWith("R7") ||
                deviceName.startsWith("HTC One") ||
                deviceName.startsWith("Galaxy S4 Mini") ||
                deviceName.startsWith("Galaxy S7 Edge") ||
                deviceName.startsWith("B1-770")
                ) {
            return true;
        }
        return false;
    }

    /**
     * Unlike shouldLaunchDeviceCamera, this check ignores the SDK level and decides purely on
     * device-name prefixes. Because startsWith is case-sensitive, spellings that differ only in
     * case or separator are listed separately, such as the dash and underscore forms and the
     * mixed- and upper-case forms.
     */
    public static boolean shouldNotUseCamera2() {
        final String deviceName = DeviceName.getDeviceName();
        if (deviceName.startsWith("Galaxy S5") ||
                deviceName.startsWith("RCT6203W46L") ||
                deviceName.startsWith("HS_9DTB39") ||
                deviceName.startsWith("W109G") ||
                deviceName.startsWith("suntory") ||
                deviceName.startsWith("W909G") ||
                deviceName.startsWith("t801e") ||
                deviceName.startsWith("HS-") ||
                deviceName.startsWith("HS_") ||
                deviceName.startsWith("Hip") ||
                deviceName.startsWith("HIP") ||
                deviceName.startsWith("RCA")
                ) {
            return true;
        }
        return false;
    }

    /**
     * Reads the uuid kept in the "NordaroSDKUUID" preference file. When none is stored, string
     * concatenation appends the literal text "null".
     */
    public static String getWOMId() {
        // ZaldatixApplication.context() must be non-null here. The preference file name is fixed,
        // so it does not follow the variant choice made in getSharedPreference.
        Context context = ZaldatixApplication.context().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("NordaroSDKUUID", Context.MODE_PRIVATE);
        // A stored uuid "abc" yields "?__tswom_id=abc".
        return "?__tswom_id=" + prefs.getString("uuid", null);
    }
}
