/*
 * Holds the action an announcement offers; the constructor keeps the defaults for null type, data
 * and title, leaves dismissTitle null by default, and stores the colours exactly as given.
 */
package app.announcement;

public class AnnouncementAction {
    /**
     * This default maps to NoAction in Announcement.getActionType.
     */
    public String type = "announcement.action.no_action";
    public String title = "";
    public String data = "";
    public String dismissTitle;
    public String foregroundColor;
    public String backgroundColor;

    public AnnouncementAction() { }

    public AnnouncementAction(String type, String data, String title, String dismissTitle, String foregroundColor, String backgroundColor) {
        if(type != null) {
            this.type = type;
        }

        if(data != null) {
            this.data = data;
        }

        if(title != null) {
            this.title = title;
        }

        if(dismissTitle != null) {
            this.dismissTitle = dismissTitle;
        }

        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }
}
