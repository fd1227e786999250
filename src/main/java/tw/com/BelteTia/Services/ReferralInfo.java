/*
 * Holds referral attribution values given to its constructor: four package-private strings, a
 * public referrer URL and extra string, and an enabled flag that starts false.
 */
package tw.com.BelteTia.Services;

public class ReferralInfo {
    String campaign;
    String source;
    String medium;
    String content;

    public String referrerUrl;
    public String extra;

    public ReferralInfo(String campaign, String source, String medium, String content, String referrerUrl, String extra) {
        this.campaign = campaign;
        this.source = source;
        this.medium = medium;
        this.content = content;
        this.referrerUrl = referrerUrl;
        this.extra = extra;
    }

    Boolean enabled = false;
}
