/*
 * Renders one tutorial page from public fields set through its setters: an image, a title, a
 * description and a single button with a caller-supplied click listener. Every value is read once
 * in onCreateView, so the setters must be called before the view is created; later calls only
 * change the fields. On extra-high-density screens shorter than 560 dp, the image is hidden and
 * the text block gets a fixed top margin instead. An accessibility click action is attached only
 * when a button label is set.
 */
package app.location.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t11.skyview.R;

/**
 * Fragment used to make up a single page in the pager
 */
public class TutorialPageFragment extends android.support.v4.app.Fragment {

    public void setImage(Drawable image) {
        this.image = image;
    }

    public Drawable image;

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setAccessibilityLabel(String accessibilityLabel) {
        this.accessibilityLabel = accessibilityLabel;
    }

    public String accessibilityLabel;

    public View.OnClickListener buttonClickListener;

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String buttonLabel;

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String contentDescription;

    public void setDescription(String description) {
        this.description = description;
    }

    public String description;

    public void setTitle(String title) {
        this.title = title;
    }

    public String title;

    public View rootView;
    public ImageView imageView;
    public Button button;

    /**
     * Passes no arguments; all page content comes from the setters called afterwards.
     */
    public static final TutorialPageFragment newInstance() {

        return new TutorialPageFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        imageView = (ImageView) rootView.findViewById(2131296674);
        imageView.setImageDrawable(image);

        // For smaller screens we hide the image view
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;

        // For example 1080 px at density 2.0 gives 540 dp, below 560, so on an extra-high-density
        // screen the image is hidden; 1280 px at 2.0 gives 640 dp and keeps it.
        double heightDp = displayMetrics.heightPixels/displayMetrics.density;
        if(dpi >= DisplayMetrics.DENSITY_XHIGH && heightDp < 560) {
            imageView.setVisibility(View.GONE);

            RelativeLayout relative = (RelativeLayout)rootView.findViewById(2131296679);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relative.getLayoutParams();
            // Margins are in pixels: 90 on top, and the left, right and bottom margins are reset
            // to 0.
            params.setMargins(0, 90, 0, 0);
            relative.setLayoutParams(params);
        }

        button = (Button) rootView.findViewById(2131296675);
        // A null listener leaves the button with no click handler.
        button.setOnClickListener(buttonClickListener);

        // Without a label the button keeps the text from its layout and gets no accessibility
        // action, so accessibilityLabel is only used when buttonLabel is set.
        if(buttonLabel != null) {
            button.setText(buttonLabel);
            button.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    AccessibilityNodeInfo.AccessibilityAction clickAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, accessibilityLabel);
                    info.addAction(clickAction);
                }
            });
        }

        TextView titleView = (TextView)rootView.findViewById(2131296678);
        titleView.setText(title);
        // Focus starts on the title so it is the first thing reached on the page.
        titleView.requestFocus();
        ((TextView)rootView.findViewById(2131296677)).setText(description);

        imageView.setContentDescription(contentDescription);

        return rootView;
    }
}
