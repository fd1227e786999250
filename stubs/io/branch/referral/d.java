// Stand-in for Branch's BranchError, under the obfuscated names the code calls (a = code, b = message).
package io.branch.referral;

public class d {
    private final int code;
    private final String message;

    public d(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /** getErrorCode */
    public int a() {
        return code;
    }

    /** getMessage */
    public String b() {
        return message;
    }
}
