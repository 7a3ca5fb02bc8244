// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), not served: a share target known by name.
package cn.sharesdk.framework;

public class Platform {
    /** Action code of a share, as reported to PlatformActionListener. */
    public static final int SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
