package app.announcement;

/**
 * The analytics section of an announcement. Its ids are read while parsing but not kept.
 */
public class Analytics {

    public Analytics() { }
}
