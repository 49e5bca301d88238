package app.quavanix;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

/**
 * Loads the previous quavanix for the currently selected body, shows it in the tray fragment and
 * keeps it as pendingQuavanix.
 */
public class QuavanixFetcher implements Runnable {

    public final QuavanixTrayFragment host;

    public QuavanixFetcher(QuavanixTrayFragment host) {
        this.host = host;
    }

    @Override
    public void run() {

        BodyInfo body = SceneViewController.getInstance().getSelectedBody();
        String quavanix = DBAccess.getPreviousQuavanixForBody(body);

        host.setDescription(quavanix);
        host.pendingQuavanix = quavanix;
    }
}
