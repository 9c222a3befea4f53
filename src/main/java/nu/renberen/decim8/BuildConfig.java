package nu.renberen.decim8;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
