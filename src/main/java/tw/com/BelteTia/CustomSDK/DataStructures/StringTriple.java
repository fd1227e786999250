/*
 * Mutable holder of three strings.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    /**
     * The two-argument form fills second and third and leaves first empty.
     */
    public StringTriple(String second, String third) {
        this("", second, third);
    }

    public StringTriple(String first, String second, String third){
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
