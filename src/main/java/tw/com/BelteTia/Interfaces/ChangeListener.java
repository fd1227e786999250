/*
 * Callback that receives one string response per change.
 */
package tw.com.BelteTia.Interfaces;

public interface ChangeListener {
    void onChange(String response);
}
