/*
 * Mutable wrapper around one string value, set at construction.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class ValueHolder {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
