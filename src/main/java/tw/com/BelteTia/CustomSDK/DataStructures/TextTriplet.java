/*
 * Mutable holder of a source, a target and a label string.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class TextTriplet {
    public String source;
    public String target;
    public String label;

    /**
     * Only the label is given; source and target start empty.
     */
    public TextTriplet(String label) {
        this("", "", label);
    }

    public TextTriplet(String source, String target, String label){
        this.source = source;
        this.target = target;
        this.label = label;
    }
}
