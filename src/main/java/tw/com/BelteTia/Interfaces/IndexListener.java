/*
 * Callback invoked with the integer id of the chosen index.
 */
package tw.com.BelteTia.Interfaces;

public interface IndexListener {
    void onIndexSelected(int id);
}
