package ca.syvito.SyviTo.FloridaKeys2;

public final class BuildConfig {

    public static final String APPLICATION_ID = "ca.syvito.SyviTo.FloridaKeys2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public final static int VERSION_CODE = 70401;
    public final static String VERSION_NAME = "7.4.1";
}
