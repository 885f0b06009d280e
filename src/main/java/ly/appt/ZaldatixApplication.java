package ly.appt;

import android.app.Application;
import android.content.Context;

/**
 * The application. Gives the rest of the app its context and tells which store installed it.
 */
public class ZaldatixApplication extends Application {
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context context() {
        return sContext;
    }

    /**
     * True only when the Amazon Appstore installed this app; any other installer, or none, takes
     * the Google Play paths.
     */
    public static boolean isAmazonApp() {
        String installer = sContext.getPackageManager().getInstallerPackageName(sContext.getPackageName());
        return AMAZON_INSTALLER.equals(installer);
    }
}
