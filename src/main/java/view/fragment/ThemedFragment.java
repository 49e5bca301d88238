/*
 * Holds a shared multiply blend-mode constant and an empty callback interface.
 */
package view.fragment;

import android.app.Fragment;
import android.graphics.PorterDuff;

public class ThemedFragment extends Fragment {

	public final static PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY;

	public interface ThemedCallback {

	}
}
