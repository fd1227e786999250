/*
 * Mutable bean that describes one purchase-related entry: display texts, image and action URLs, a
 * code and message, visibility and readiness flags, a channel and an integer status.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class PurchaseInfo {
    /**
     * Source of the entry; every instance starts as GAME_CENTER.
     */
    public enum Channel {
        GAME_CENTER,
        GAME_GOODIES
    }

    /**
     * Every string field starts empty rather than null, so its getter returns "" until it is set.
     */
    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String actionUrl = "";
    private String category = "";
    private String code = "";
    private String message = "";
    private String link = "";
    private String footer = "";
    private boolean visible = false;
    private boolean ready = false;
    private Channel channel = Channel.GAME_CENTER;
    /**
     * getStatus returns -99 until setStatus is called.
     */
    private int status = -99;
    private String remark = "";

    public String getCode() { return code; }

    public String getMessage() { return message; }

    public String getTitle() { return title; }

    public String getRemark() { return remark; }

    public int getStatus() { return status; }

    public String getSubtitle() { return subtitle; }

    public String getImageUrl() { return imageUrl; }

    public String getCategory() { return category; }

    public Channel getChannel() { return channel; }

    public String getActionUrl() { return actionUrl; }

    public String getLink() { return link; }

    /**
     * No setter in this class changes footer or channel, so getFooter returns "" and getChannel
     * returns GAME_CENTER as initialised.
     */
    public String getFooter() { return footer; }

    public boolean isVisible() { return visible; }

    public void setCode(String code) { this.code = code; }

    public void setMessage(String message) { this.message = message; }

    public void setTitle(String title) { this.title = title; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setStatus(int status) { this.status = status; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setCategory(String category) { this.category = category; }

    public void setVisible(boolean visible) {this.visible = visible; }

    public void setActionUrl(String actionUrl) { this.actionUrl = actionUrl; }

    public void setLink(String link) {this.link = link; }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
    /**
     * Returns the boxed form of ready, while isVisible returns a primitive boolean.
     */
    public Boolean isReady() {
        return ready;
    }
}
