/*
 * Stand-in for the ByteDance app-log SDK's init config (obfuscated name n): app id and channel,
 * plus the settings the app turns on. It keeps what it is given.
 */
package e.c.a;

public class n {

    final String appId;
    final String channel;
    int uriConfig;
    Boolean autoTrack;
    Boolean logEnabled;
    Boolean reportCrash;

    public n(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void v1(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void X0(Boolean autoTrack) {
        this.autoTrack = autoTrack;
    }

    public void B0(Boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void C0(Boolean reportCrash) {
        this.reportCrash = reportCrash;
    }
}
