package config;

public final class AppSettings {

    /**
     * Lists the authors from the bottom up when true.
     */
    public static Boolean reverseLayout = false;

    private AppSettings() {
    }
}
