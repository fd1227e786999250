/*
 * Pair of callbacks through which a mission submission reports its one outcome.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

public interface DalveVioNotifier {
    public void connectSuccess();
    public void connectFailure();
}
