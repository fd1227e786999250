/*
 * Supplies game ids whose value depends on whether the running app's package name contains
 * ".test". Each constant is computed once when the class is first loaded, so MyApplication must
 * already have an instance by then, and the choice stays fixed for the life of the process.
 */
package com.dalvevio.solvalix.test.consts;

import com.dalvevio.solvalix.test.MyApplication;

/**
 * Game ids that differ between the test build and the production build.
 */
@SuppressWarnings("unused")
public class AppKeys {
    /**
     * Several test values repeat: the first four ids share one and the eighth to eleventh share
     * another, while ninthId and eleventhId also share a production value.
     */
    public static final String firstId = isTestEnvironment() ? "24534e1901884e398f1253216226017e" : "8ed8b2650c3f4e2f854a1d252e33be92";

    public static final String secondId = isTestEnvironment() ? "24534e1901884e398f1253216226017e" : "5246c1b212414b8e8bd7559925cb8fe6";

    public static final String thirdId = isTestEnvironment() ? "24534e1901884e398f1253216226017e" : "f40b20982d6043f68b4aa3fcad813e7a";

    public static final String fourthId = isTestEnvironment() ? "24534e1901884e398f1253216226017e" : "b00c4e8b6abc49bf8e65b3fe2593ceab";

    public static final String fifthId = isTestEnvironment() ? "11a17b188668469fb0412708c3d16813" : "53cee2808a9e443a9377e12e9d3a2dfc";

    public static final String sixthId = isTestEnvironment() ? "920b6145fb1546cf8b5cf2ac34638bb7" : "f4dfab4dfd9a4a1e9e4c6f3a40196ae5";

    public static final String seventhId = isTestEnvironment() ? "8a80854b6a90b5bc016ad81ca1336534" : "8a80854b6c1d3808016c463c2570097f";

    public static final String eighthId = isTestEnvironment() ? "8a80854b75ab2b0101761cfb968d71c7" : "8a80854b83357af001835f1ab40c4137";

    public static final String ninthId = isTestEnvironment() ? "8a80854b75ab2b0101761cfb968d71c7" : "8a80854b6c1d3808016c702b38667bb0";

    public static final String tenthId = isTestEnvironment() ? "8a80854b75ab2b0101761cfb968d71c7" : "8a80854b6c1d3808016c46318bdf097c";

    public static final String eleventhId = isTestEnvironment() ? "8a80854b75ab2b0101761cfb968d71c7" : "8a80854b6c1d3808016c702b38667bb0";


    /**
     * A plain substring check, so ".test" anywhere in the package name, not only as a suffix,
     * selects the test values.
     */
    public static boolean isTestEnvironment(){
        String packageName = MyApplication.getInstance().getPackageName();
        return packageName.contains(".test");
    }
}
