/*
 * Holds an announcement's display content: a layout string, headline, description and three
 * optional image URLs; null strings keep their defaults while URLs are stored as given.
 */
package app.announcement;

import java.net.URL;

public class AnnouncementAd {
    /**
     * Announcement.fromJson passes an empty string rather than null for a missing layoutType, so
     * this default survives only through the no-arg constructor.
     */
    public String layoutType = "announcement.layout.headline_image_text";
    public String headline = "";
    public String description = "";
    public URL imageUrl1x = null;
    public URL imageUrl2x = null;
    public URL imageUrl3x = null;

    public AnnouncementAd() { }

    public AnnouncementAd(String layoutType, String headline, String description, URL imageUrl1x, URL imageUrl2x, URL imageUrl3x) {
        if (layoutType != null) {
            this.layoutType = layoutType;
        }
        if (headline != null) {
            this.headline = headline;
        }
        if (description != null) {
            this.description = description;
        }

        this.imageUrl1x = imageUrl1x;
        this.imageUrl2x = imageUrl2x;
        this.imageUrl3x = imageUrl3x;
    }

    public String getLayoutType() {
        return layoutType;
    }
}
