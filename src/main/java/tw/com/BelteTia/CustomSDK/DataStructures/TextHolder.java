/*
 * Mutable wrapper around one string, set at construction.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
