/*
 * Holder of four strings set once in the constructor and read back through getters, with no
 * setters; nothing is checked, so any of them may be null.
 */
package tw.com.BelteTia.CustomSDK;

public class FourStrings {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public FourStrings(String f1, String f2, String f3, String f4) {
        this.first = f1;
        this.second = f2;
        this.third = f3;
        this.fourth = f4;
    }

    public String getThird() {
        return third;
    }

    public String getFirst() {
        return first;
    }

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }
}
