// Stand-in for the old Vpon "Vpadn" SDK's banner sizes (width and height in dp; -1 fills the width).
package com.vpadn.ads;

public final class VpadnAdSize {
    public static final VpadnAdSize BANNER = new VpadnAdSize(320, 50);
    public static final VpadnAdSize IAB_MRECT = new VpadnAdSize(300, 250);
    public static final VpadnAdSize IAB_BANNER = new VpadnAdSize(468, 60);
    public static final VpadnAdSize IAB_LEADERBOARD = new VpadnAdSize(728, 90);
    public static final VpadnAdSize SMART_BANNER = new VpadnAdSize(-1, 50);

    final int width;
    final int height;

    private VpadnAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
