/*
 * Holds a review's title, body and footer, each starting as an empty string.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class ReviewText {
    public String title = "";
    public String body = "";
    public String footer = "";
}
