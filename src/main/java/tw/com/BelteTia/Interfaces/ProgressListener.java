/*
 * One callback that receives a position as an int.
 */
package tw.com.BelteTia.Interfaces;

public interface ProgressListener {
    void onProgress(int position);
}
