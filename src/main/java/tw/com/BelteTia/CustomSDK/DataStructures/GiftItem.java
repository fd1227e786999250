/*
 * Plain mutable record of one gift entry: its title, quantity, selection flag, description and a
 * min/max value pair.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class GiftItem {

    public String title;
    public int quantity;
    public boolean selected;
    /**
     * Starts empty because neither constructor sets it.
     */
    public String description = "";
    public int minValue;
    public int maxValue;

    /**
     * This form starts the item unselected.
     */
    public GiftItem(String title, int quantity, int minValue, int maxValue) {
        this(title, quantity, false, minValue, maxValue);
    }

    public GiftItem(String title, int quantity, boolean selected, int minValue, int maxValue) {
        this.title = title;
        this.quantity = quantity;
        this.selected = selected;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
