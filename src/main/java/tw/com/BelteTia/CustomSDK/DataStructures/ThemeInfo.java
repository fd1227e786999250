package tw.com.BelteTia.CustomSDK.DataStructures;

/**
 * A package's theme: its sub-folder of the external Pictures folder (starts with "/").
 */
public class ThemeInfo {
    public String directory;

    public ThemeInfo(String directory) {
        this.directory = directory;
    }
}
