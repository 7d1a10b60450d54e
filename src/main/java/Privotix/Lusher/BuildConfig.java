package Privotix.Lusher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
