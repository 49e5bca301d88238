/*
 * Drives a tray over the sky scene that shows the selected body in one of three states: collapsed
 * to a name and caption strip, expanded with a short quavanix text, or maximized into a scrolling
 * page with a data table, description, image and favorite toggle. Selection, targeting, scrubber,
 * reticle and sensor events arrive from the SceneViewController singleton through the listener
 * interfaces, and each handler that touches views runs that work through runOnUiThread or a view
 * post. collapse, expand and maximize set visibility, accessibility labels and animations for
 * their state, then record trayState, which the first layout pass, onActivityCreated and a drag
 * release in onTouch read back to reapply or choose a state. pendingQuavanix holds the last loaded
 * quavanix so expand can show it again, and collapse clears it. The host activity must implement
 * TrayListener, which receives the previous, next and camera button actions.
 */
package app.quavanix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.t11.skyview.R;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.custom.AutoResizeTextView;
import com.t11.skyview.view.custom.TEImageButton;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import view.gesture.SwipeTouchListener;

public class QuavanixTrayFragment extends Fragment
    implements SceneViewController.BodySelectionListener, View.OnTouchListener, SceneViewController.ScrubberTrackListener, SceneViewController.ReticleAttitudeListener, SharedPreferences.OnSharedPreferenceChangeListener, SceneViewController.SensorStatusListener {
  public static final String SIMPLE_NAME = QuavanixTrayFragment.class.getSimpleName();
  public View handleView;
  public View rootView;
  public ImageView bodyImage;
  /**
   * Animation length in milliseconds, read from an integer resource in onCreateView; every state
   * change passes 0 instead when called with animated false.
   */
  public int animDuration;
  /**
   * Fades the scrubber time label 1500 ms after the scrubber leaves a track; it is cancelled when
   * the scrubber enters again and in onActivityCreated.
   */
  public Timer hideTimer;
  public RelativeLayout trayLayout;
  public RelativeLayout footerLayout;
  public LinearLayout headerLayout;
  public RelativeLayout descriptionLayout;
  public ScrollView scrollView;
  public TEImageButton settingsButton;
  public TEImageButton searchButton;
  public TEImageButton cameraButton;
  public TEImageButton secondaryButton;
  public TEImageButton closeButton;
  public TEImageButton toggleButton;
  public TEImageButton favoriteButton;
  public LinearLayout infoContainer;
  public TextView timeText;
  public TextView raText;
  public TextView decText;
  public TextView descriptionText;
  public TextSwitcher descriptionSwitcher;
  public AutoResizeTextView nameText;
  public TextSwitcher captionSwitcher;
  /**
   * The host activity, cast in onAttach; the button handlers check it for null before forwarding.
   */
  public TrayListener listener;
  /**
   * Last quavanix text from loadNextQuavanix; expand and onActivityCreated show it again, and
   * collapse sets it to null.
   */
  public String pendingQuavanix;
  /**
   * One Date reused by the scrubber handlers, created on first use and then updated with setTime.
   */
  public Date scrubDate;
  /**
   * Set from the target readout preference; when both flags are false, onReticleAttitudeChanged
   * formats nothing.
   */
  public boolean showHorizontal;
  public boolean showEquatorial;
  /**
   * Whether the tray tutorial flag is stored; maximize writes it once and onActivityCreated reads
   * it back.
   */
  public boolean tutorialShown;
  /**
   * The open calibration dialog, or null; READY dismisses it and clears the field.
   */
  public Dialog sensorDialog;
  /**
   * Last vertical fling speed in pixels per second from ACTION_MOVE; screen y grows downward, so
   * negative means the finger moves up.
   */
  public int velocity;
  public VelocityTracker velocityTracker;
  /**
   * Distance from the tray's top edge to the finger at ACTION_DOWN, kept so the tray does not jump
   * to the finger while dragged.
   */
  public int touchOffset;
  public Activity activity;

  /**
   * Current tray state; it is updated last in each of collapse, expand and maximize, after
   * announceStateChange has compared it with the new state.
   */
  public QuavanixTrayFragment.TrayState trayState = TrayState.QUAVANIX_TRAY_COLLAPSED;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no container the fragment has no UI, and none of the view fields are filled.
    if (container == null) {
      return null;
    } else {
      this.animDuration = this.getResources().getInteger(17694720);
      this.rootView = inflater.inflate(R.layout.fragment_quavanix_tray, container, false);
      this.footerLayout = (RelativeLayout) this.rootView.findViewById(2131296648);
      this.trayLayout = (RelativeLayout) this.rootView.findViewById(2131296382);
      // Drags on the tray are handled by onTouch below.
      this.trayLayout.setOnTouchListener(this);
      this.headerLayout = (LinearLayout) this.rootView.findViewById(2131296649);
      this.scrollView = (ScrollView) this.rootView.findViewById(2131296379);
      this.bodyImage = (ImageView) this.rootView.findViewById(2131296387);
      this.favoriteButton = (TEImageButton) this.rootView.findViewById(2131296383);
      // Reads the stored favorite flag, writes its inverse for the selected body, then redraws the
      // button from the new value.
      this.favoriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int bodyId = SceneViewController.getInstance().getSelectedBody().getBodyId();
          boolean favoriteStatus = !DBAccess.isBodyFavorite(bodyId);
          DBAccess.setBodyFavorite(bodyId, favoriteStatus);
          QuavanixTrayFragment.this.updateFavoriteButton(favoriteStatus);
        }
      });
      this.infoContainer = (LinearLayout) this.rootView.findViewById(2131296380);
      this.descriptionText = (TextView) this.rootView.findViewById(2131296388);
      this.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
      this.timeText = (TextView) this.rootView.findViewById(2131296566);
      this.raText = (TextView) this.rootView.findViewById(2131296553);
      this.decText = (TextView) this.rootView.findViewById(2131296375);
      this.settingsButton = (TEImageButton) this.rootView.findViewById(2131296409);
      // Both navigation buttons start dimmed at 0.65 alpha.
      this.settingsButton.setAlpha(0.65F);
      // The settings button forwards onPrevious(true) to the host, and the search button below
      // forwards onNext(true).
      this.settingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (QuavanixTrayFragment.this.listener != null) {
            QuavanixTrayFragment.this.listener.onPrevious(true);
          }

        }
      });
      // The delegate gives the button's click action a spoken label from a string resource, so
      // accessibility services announce that label.
      this.settingsButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, QuavanixTrayFragment.this.getString(2131755285)));
        }
      });
      this.searchButton = (TEImageButton) this.rootView.findViewById(2131296572);
      this.searchButton.setAlpha(0.65F);
      this.searchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (QuavanixTrayFragment.this.listener != null) {
            QuavanixTrayFragment.this.listener.onNext(true);
          }

        }
      });
      this.searchButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, QuavanixTrayFragment.this.getString(2131755287)));
        }
      });
      this.secondaryButton = (TEImageButton) this.rootView.findViewById(2131296518);
      // Hidden and not clickable at first; expand and maximize change its visibility, but nothing
      // here makes it clickable.
      this.secondaryButton.setVisibility(View.GONE);
      this.secondaryButton.setClickable(false);
      this.secondaryButton.setFocusable(false);
      this.closeButton = (TEImageButton) this.rootView.findViewById(2131296698);
      this.closeButton.setVisibility(View.GONE);
      // In the expanded state the selection is cleared, which reaches onSelectionCleared and so
      // collapses the tray; in the maximized state the tray steps back to expanded; in the
      // collapsed state the button is hidden.
      this.closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (QuavanixTrayFragment.this.trayState == TrayState.QUAVANIX_TRAY_EXPANDED) {
            SceneViewController.getInstance().clearSelection();
          } else if (QuavanixTrayFragment.this.trayState == TrayState.QUAVANIX_TRAY_MAXIMIZED) {
            QuavanixTrayFragment.this.expand(true);
          }

        }
      });
      this.toggleButton = (TEImageButton) this.rootView.findViewById(2131296415);
      // The toggle does not take clicks; updateToggleIcon only swaps its icon to show the state.
      this.toggleButton.setClickable(false);
      this.toggleButton.setFocusable(false);
      this.cameraButton = (TEImageButton) this.rootView.findViewById(2131296600);
      this.cameraButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (QuavanixTrayFragment.this.listener != null) {
            QuavanixTrayFragment.this.listener.onTakePicture();
          }

        }
      });
      this.nameText = (AutoResizeTextView) this.rootView.findViewById(2131296644);
      // The name shrinks from its layout size down to 14 to fit long names.
      this.nameText.setMaxTextSize(this.nameText.getTextSize());
      this.nameText.setMinTextSize(14.0F);
      // Both text switchers share these two fade animations.
      Animation tbInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
      Animation tbOutAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
      this.handleView = this.rootView.findViewById(2131296587);
      this.handleView.setClickable(true);
      // With nothing selected, a tap selects the body under the reticle; otherwise it switches
      // between expanded and maximized, so a tap while expanded maximizes and a tap while
      // maximized expands.
      this.handleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (SceneViewController.getInstance().getSelectedBody() == null) {
            SceneViewController.getInstance().selectTargetedBody();
          } else if (QuavanixTrayFragment.this.trayState == TrayState.QUAVANIX_TRAY_MAXIMIZED) {
            QuavanixTrayFragment.this.expand(true);
          } else {
            QuavanixTrayFragment.this.maximize(true);
          }

        }
      });
      // While collapsed, the handle and its children are hidden from accessibility; expand and
      // maximize set it back to important.
      this.handleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      this.captionSwitcher = (TextSwitcher) this.rootView.findViewById(2131296642);
      // The factory must be set before setText is called on the switcher, since setText reuses the
      // views it made.
      this.captionSwitcher.setFactory(this.captionViewFactory);
      this.captionSwitcher.setInAnimation(tbInAnimation);
      this.captionSwitcher.setOutAnimation(tbOutAnimation);
      this.captionSwitcher.setClickable(false);
      this.descriptionSwitcher = (TextSwitcher) this.rootView.findViewById(2131296645);
      this.descriptionSwitcher.setFactory(this.descriptionViewFactory);
      this.descriptionSwitcher.setInAnimation(tbInAnimation);
      this.descriptionSwitcher.setOutAnimation(tbOutAnimation);
      this.descriptionSwitcher.setClickable(false);
      this.descriptionSwitcher.setFocusable(false);
      this.descriptionLayout = (RelativeLayout) this.rootView.findViewById(2131296647);
      this.descriptionLayout.setClickable(true);
      this.descriptionLayout.setFocusable(true);
      // The description area stays hidden and unlabelled until expand shows it and setDescription
      // labels it.
      this.descriptionLayout.setContentDescription(null);
      this.descriptionLayout.setVisibility(View.INVISIBLE);
      // Each new view hierarchy starts out collapsed.
      this.trayState = TrayState.QUAVANIX_TRAY_COLLAPSED;
      // Tapping the description area loads the next quavanix.
      this.descriptionLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          QuavanixTrayFragment.this.loadNextQuavanix();
        }
      });
      // The night filter mode is read once here and applied to the buttons; the camera button gets
      // one of three drawables, the default one for no filter and for any mode other than green or
      // red.
      SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      this.toggleButton.setNightFilterMode(filterMode);
      this.closeButton.setNightFilterMode(filterMode);
      this.secondaryButton.setNightFilterMode(filterMode);
      this.settingsButton.setNightFilterMode(filterMode);
      this.searchButton.setNightFilterMode(filterMode);
      this.favoriteButton.setNightFilterMode(filterMode);
      int cameraImageResource = 2131230857;
      if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
        if (filterMode == SceneViewController.NightFilterMode.GREEN_FILTER) {
          cameraImageResource = 2131230858;
        } else if (filterMode == SceneViewController.NightFilterMode.RED_FILTER) {
          cameraImageResource = 2131230859;
        }
      }

      this.cameraButton.setImageDrawable(this.getResources().getDrawable(cameraImageResource));
      // Runs after the first layout, when view heights are known, to place the tray for trayState
      // without animation, then removes itself so later layouts do not move the tray again.
      this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        @TargetApi(16)
        public void onGlobalLayout() {
          switch(QuavanixTrayFragment.this.trayState) {
            case QUAVANIX_TRAY_COLLAPSED:
              QuavanixTrayFragment.this.collapse(false);
              break;
            case QUAVANIX_TRAY_EXPANDED:
              QuavanixTrayFragment.this.expand(false);
              break;
            case QUAVANIX_TRAY_MAXIMIZED:
              QuavanixTrayFragment.this.maximize(false);
          }

          QuavanixTrayFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
      return this.rootView;
    }
  }

  /**
   * Reads the target readout preference, with the none value as its default, and sets the flags
   * and the visibility of the RA and DEC labels to match.
   */
  @Override
  public void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    String showSetting = sharedPreferences.getString(this.activity.getString(2131755253), this.activity.getString(2131755255));
    String target_readout_none = this.activity.getString(2131755255);
    String target_readout_horizontal = this.activity.getString(2131755254);
    String target_readout_equatorial = this.activity.getString(2131755256);
    // A stored value that matches none of the three options leaves the flags and labels as they
    // were.
    if (showSetting.equalsIgnoreCase(target_readout_none)) {
      this.showHorizontal = false;
      this.showEquatorial = false;
      this.decText.setVisibility(View.GONE);
      this.raText.setVisibility(View.GONE);
    } else if (showSetting.equalsIgnoreCase(target_readout_horizontal)) {
      this.showHorizontal = true;
      this.showEquatorial = false;
      this.decText.setVisibility(View.VISIBLE);
      this.raText.setVisibility(View.VISIBLE);
    } else if (showSetting.equalsIgnoreCase(target_readout_equatorial)) {
      this.showHorizontal = false;
      this.showEquatorial = true;
      this.decText.setVisibility(View.VISIBLE);
      this.raText.setVisibility(View.VISIBLE);
    }

    // Real metrics include system bars, so the tray is as tall as the whole physical screen and
    // still covers it when maximize moves it to the top.
    DisplayMetrics metrics = new DisplayMetrics();
    this.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    int physicalWidth = metrics.widthPixels;
    int physicalHeight = metrics.heightPixels;
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.trayLayout.getLayoutParams();
    params.height = physicalHeight;
    this.trayLayout.setLayoutParams(params);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The id of the pointer behind this event is used to read that pointer's velocity on
    // ACTION_MOVE.
    int pointerIndex = event.getActionIndex();
    int maskedAction = event.getActionMasked();
    int pointerId = event.getPointerId(pointerIndex);
    if (view == this.trayLayout) {
      // With no selection the touch is not consumed and the tray cannot be dragged.
      if (SceneViewController.getInstance().getSelectedBody() == null) {
        return false;
      } else {
        // The usable display height is only used for the half-screen test on release.
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;
        int rawY = (int) event.getRawY();
        // Raw y is clamped at 0 so a finger above the screen edge gives no negative position.
        if (rawY < 0) {
          rawY = 0;
        }

        // Where the tray's top would be if it follows the finger with the grab offset kept.
        int relativeY = rawY - this.touchOffset;
        // The lowest top a drag may reach, the same spot expand moves to; for example a view
        // bottom of 1800 with a 200 footer and a 300 description gives 1300, or 1340 in landscape.
        int dropBarrier = this.getView().getBottom() - this.footerLayout.getHeight() - this.descriptionLayout.getHeight();
        if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          dropBarrier += 40;
        }

        switch(maskedAction & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            // For example, a tray top at 1300 and a touch at 1350 give an offset of 50, so moving
            // the finger to 900 puts the tray top at 850.
            this.touchOffset = (int) (rawY - this.trayLayout.getY());
            // A tracker is obtained on the first touch and cleared on later ones, so velocity only
            // counts this gesture.
            if (this.velocityTracker == null) {
              this.velocityTracker = VelocityTracker.obtain();
            } else {
              this.velocityTracker.clear();
            }

            this.velocityTracker.addMovement(event);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            // An upward fling, or a slow release in the upper half of the screen, maximizes the tray
            int currentVelocity = this.velocity;
            // For example, a downward speed of 400 expands; a speed of -5 released at y 1200 on a
            // 1920 display also expands since 1200 > 960; the same speed at y 500 maximizes, as
            // does a speed of -300 anywhere.
            if (currentVelocity >= -10 && (currentVelocity > 10 || rawY > displayHeight / 2)) {
              this.expand(true);
            } else {
              this.maximize(true);
            }

            // The tracker goes back to the pool and the next ACTION_DOWN obtains a new one.
            this.velocityTracker.recycle();
            this.velocityTracker = null;
            break;
          case MotionEvent.ACTION_MOVE:
            int newOffset = relativeY > dropBarrier ? dropBarrier : relativeY;
            // Moving the tray upward is not limited; moving it downward stops at dropBarrier, and
            // a zero duration makes it follow the finger at once.
            this.trayLayout.animate().y(newOffset).setDuration(0L);
            this.velocityTracker.addMovement(event);
            // Units of 1000 give velocity in pixels per second.
            this.velocityTracker.computeCurrentVelocity(1000);
            this.velocity = (int) this.velocityTracker.getYVelocity(pointerId);
            break;
          default:
            break;
        }

        // Every event is consumed while a body is selected, including those this switch ignores.
        return true;
      }
    } else {
      return false;
    }
  }


  /**
   * The maximized state gets one toggle icon and both other states get the other; the close
   * button's night filter is set again as well.
   */
  public final void updateToggleIcon(QuavanixTrayFragment.TrayState st) {
    SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
    if (st == TrayState.QUAVANIX_TRAY_MAXIMIZED) {
      this.toggleButton.setImageResource(2131231213);
    } else {
      this.toggleButton.setImageResource(2131231211);
    }

    this.closeButton.setNightFilterMode(filterMode);
  }

  /**
   * The checks run in order: any move to collapsed, collapsed to expanded, any move to maximized,
   * then maximized to expanded; with three states every real change gets an announcement, and no
   * change announces nothing.
   */
  public final void announceStateChange(QuavanixTrayFragment.TrayState from, QuavanixTrayFragment.TrayState to) {
    if (from == to) {
      return;
    } else {
      String announcementText = null;
      if (to == TrayState.QUAVANIX_TRAY_COLLAPSED) {
        announcementText = this.getResources().getString(2131755367);
      } else if (from == TrayState.QUAVANIX_TRAY_COLLAPSED && to == TrayState.QUAVANIX_TRAY_EXPANDED) {
        announcementText = this.getResources().getString(2131755368);
      } else if (to == TrayState.QUAVANIX_TRAY_MAXIMIZED) {
        announcementText = this.getResources().getString(2131755371);
      } else if (from == TrayState.QUAVANIX_TRAY_MAXIMIZED && to == TrayState.QUAVANIX_TRAY_EXPANDED) {
        announcementText = this.getResources().getString(2131755366);
      }

      if (announcementText != null) {
        this.getView().announceForAccessibility(announcementText);
      }

    }
  }

  /**
   * The description area carries the text as its content description, so accessibility reads it as
   * one node; null text is passed through as it stands, for example by expand before any quavanix
   * is loaded.
   */
  public final void setDescription(String text) {
    this.descriptionLayout.setContentDescription(text);
    this.descriptionSwitcher.setText(text);
    this.descriptionSwitcher.setFocusable(false);
    this.descriptionSwitcher.setClickable(false);
    // After setText the current view is the one just switched in, so both views of the switcher
    // end up unfocusable after two calls.
    this.descriptionSwitcher.getCurrentView().setFocusable(false);
    this.descriptionSwitcher.getCurrentView().setClickable(false);
    String label = this.getResources().getString(2131755372);
    // A new delegate is set on each call so the click action keeps its spoken label.
    this.descriptionLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label));
      }
    });
  }

  /**
   * Moves the tray down until only the header and caption strip show, hides the expanded and
   * maximized controls and clears the texts.
   */
  public void collapse(boolean animated) {
    // For example, a view bottom of 1800 with a 120 header and a 60 caption gives a top of 1620.
    int collapsedTop = this.getView().getBottom() - (this.headerLayout.getHeight() + this.captionSwitcher.getHeight());
    long duration = animated ? this.animDuration : 0L;
    this.announceStateChange(this.trayState, TrayState.QUAVANIX_TRAY_COLLAPSED);
    this.setSceneVisibility(View.VISIBLE);
    this.settingsButton.setVisibility(View.VISIBLE);
    this.searchButton.setVisibility(View.VISIBLE);
    this.toggleButton.setVisibility(View.GONE);
    this.closeButton.setVisibility(View.GONE);
    this.descriptionLayout.setVisibility(View.INVISIBLE);
    this.secondaryButton.setVisibility(View.GONE);
    this.scrollView.setVisibility(View.GONE);
    this.handleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    // The tray is invisible while it slides down; the end callback then removes its background and
    // makes it opaque again.
    this.trayLayout.setAlpha(0.0F);
    // The view's animator keeps one listener for all its animations, so clearing it stops an
    // earlier end callback from firing on this animation; expand and maximize clear it too, so
    // this callback cannot strip their background.
    this.trayLayout.animate().setListener(null);
    this.trayLayout.animate().y(collapsedTop).setDuration(duration).setListener(new Animator.AnimatorListener() {
      @Override
      @SuppressLint({"NewApi"})
      public void onAnimationEnd(Animator animator) {
        QuavanixTrayFragment.this.trayLayout.setBackground(null);
        QuavanixTrayFragment.this.trayLayout.setAlpha(1.0F);
      }

      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    this.toggleButton.animate().alpha(0.0F).setDuration(duration);
    this.closeButton.animate().alpha(0.0F).setDuration(duration);
    this.secondaryButton.animate().alpha(0.0F).setDuration(duration);
    // The caption, name and description are emptied while the tray is down.
    this.captionSwitcher.setText(null);
    this.descriptionSwitcher.animate().alpha(0.0F).setDuration(duration);
    this.nameText.setText(null);
    this.setDescription("");
    this.trayState = TrayState.QUAVANIX_TRAY_COLLAPSED;
    // Dropped so a later expand() shows no stale quavanix until loadNextQuavanix stores a new one.
    this.pendingQuavanix = null;
  }

  /**
   * Shows the selected body's name, caption and stored quavanix, with the close and toggle
   * buttons, and moves the tray so its footer and description sit at the bottom.
   */
  @SuppressLint({"NewApi"})
  public void expand(boolean animated) {
    BodyInfo body = SceneViewController.getInstance().getSelectedBody();
    // Without a selection nothing changes, including trayState.
    if (body == null) {
      return;
    } else {
      Resources res = this.getResources();
      this.announceStateChange(this.trayState, TrayState.QUAVANIX_TRAY_EXPANDED);
      this.setSceneVisibility(View.VISIBLE);
      this.settingsButton.setVisibility(View.VISIBLE);
      this.searchButton.setVisibility(View.VISIBLE);
      this.toggleButton.setVisibility(View.VISIBLE);
      this.closeButton.setVisibility(View.VISIBLE);
      this.descriptionLayout.setVisibility(View.VISIBLE);
      this.secondaryButton.setVisibility(View.VISIBLE);
      this.scrollView.setVisibility(View.GONE);
      this.handleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      // The handle's and close button's spoken click labels include the body's short name.
      String label = String.format(res.getString(2131755370), body.getDisplayShortName());
      this.handleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label));
        }
      });
      String closeLabel = String.format(res.getString(2131755289), body.getDisplayShortName());
      this.closeButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, closeLabel));
        }
      });
      long duration = animated ? this.animDuration : 0L;
      // The expanded and maximized states show this background, and collapse removes it when its
      // animation ends.
      this.trayLayout.setBackground(this.getResources().getDrawable(2131230879));
      this.updateToggleIcon(TrayState.QUAVANIX_TRAY_EXPANDED);
      int viewTop = this.getView().getTop();
      // The top is computed in the parent's coordinates, which y() takes, so the footer and
      // description sit at the bottom of this fragment's view. Landscape adds 40 px, matching
      // dropBarrier in onTouch.
      float expandedTop = viewTop + this.getView().getHeight() - this.footerLayout.getHeight() - this.descriptionLayout.getHeight();
      if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        expandedTop += 40.0F;
      }

      // Clears collapse's end callback before starting, as in collapse.
      this.trayLayout.animate().setListener(null);
      this.trayLayout.animate().y(expandedTop).setDuration(duration);
      this.trayLayout.animate().alpha(0.99F).setDuration(duration);
      this.toggleButton.animate().alpha(1.0F).setDuration(duration);
      this.closeButton.animate().alpha(1.0F).setDuration(duration);
      this.secondaryButton.animate().alpha(0.5F).setDuration(duration);
      // Caption and name are looked up in DBAccess by body id, while the spoken labels use the
      // name carried by the selection.
      String caption = DBAccess.bodyCaptionTextForBodyID(body.getBodyId());
      this.captionSwitcher.setText(caption);
      this.descriptionSwitcher.animate().alpha(1.0F).setDuration(duration);
      // Shows the stored quavanix instead of fetching a new one, so returning from the maximized
      // view keeps the same text.
      this.setDescription(this.pendingQuavanix);
      this.descriptionLayout.animate().alpha(0.95F).setDuration(duration);
      this.secondaryButton.animate().alpha(0.95F).setDuration(duration);
      this.scrollView.animate().alpha(0.0F).setDuration(duration);
      String name = DBAccess.getBodyForBodyID(body.getBodyId()).getDisplayShortName();
      this.nameText.setText(name);
      this.nameText.animate().alpha(1.0F).setDuration(duration);
      // Set last, so announceStateChange above compared against the earlier state.
      this.trayState = TrayState.QUAVANIX_TRAY_EXPANDED;
    }
  }

  /**
   * Moves the tray to the top of this fragment's view, hides the scene and the other buttons, and
   * fills the scrolling page for the selected body.
   */
  public void maximize(boolean animated) {
    this.announceStateChange(this.trayState, TrayState.QUAVANIX_TRAY_MAXIMIZED);
    this.setSceneVisibility(View.GONE);
    this.settingsButton.setVisibility(View.GONE);
    this.searchButton.setVisibility(View.GONE);
    this.toggleButton.setVisibility(View.VISIBLE);
    this.closeButton.setVisibility(View.GONE);
    this.descriptionLayout.setVisibility(View.GONE);
    this.secondaryButton.setVisibility(View.GONE);
    this.scrollView.setVisibility(View.VISIBLE);
    this.handleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    // Unlike expand there is no null check, so callers must only call this with a body selected.
    BodyInfo body = SceneViewController.getInstance().getSelectedBody();
    String label = String.format(this.getResources().getString(2131755369), body.getDisplayShortName());
    this.handleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label));
      }
    });
    SharedPreferences sharedPreferences;
    // The tutorial flag is committed to preferences once per fragment, under the key that
    // onActivityCreated reads.
    if (!this.tutorialShown) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
      sharedPreferences.edit().putBoolean(this.getString(2131755248), true).commit();
      this.tutorialShown = true;
    }

    long duration = animated ? this.animDuration : 0L;
    this.trayLayout.animate().setListener(null);
    // The tray's top goes to the fragment view's top, in the same parent coordinates that expand
    // uses.
    this.trayLayout.animate().y(0.0F + this.getView().getTop()).setDuration(duration);
    this.toggleButton.animate().alpha(1.0F).setDuration(duration);
    this.updateToggleIcon(TrayState.QUAVANIX_TRAY_MAXIMIZED);
    this.descriptionLayout.animate().alpha(0.0F).setDuration(duration);
    this.secondaryButton.animate().alpha(0.0F).setDuration(duration);
    int selectedBodyID = body.getBodyId();
    ArrayList<String[]> dataTable = DBAccess.bodyDescriptionDataTableForBodyID(selectedBodyID);
    String bodyDescription = DBAccess.bodyDescriptionTextForBodyID(selectedBodyID);
    // Rows from an earlier body are removed before new ones are added.
    this.infoContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this.getActivity());

    // One key/value row per entry of the body's data table
    LinearLayout dataView;
    // Each entry of the data table becomes one inflated row, added to the container in the loop's
    // update step; an entry needs at least two strings, the key and the value.
    for (Iterator rowIterator = dataTable.iterator(); rowIterator.hasNext(); this.infoContainer.addView(dataView)) {
      String[] row = (String[]) rowIterator.next();
      dataView = (LinearLayout) inflater.inflate(R.layout.quavanix_tray_data_row, null);
      TextView keyTextView = (TextView) dataView.findViewById(2131296385);
      TextView valTextView = (TextView) dataView.findViewById(2131296386);
      keyTextView.setText(row[0]);
      valTextView.setText(row[1]);
    }

    // The description is parsed as HTML, and links in it can be followed because of the movement
    // method set in onCreateView.
    this.descriptionText.setText(Html.fromHtml(bodyDescription));
    String name = DBAccess.getBodyForBodyID(body.getBodyId()).getDisplayShortName();
    this.nameText.setText(name);
    String caption = DBAccess.bodyCaptionTextForBodyID(selectedBodyID);
    this.captionSwitcher.setText(caption);
    // The image is shown only for a non-empty path to an existing file; otherwise it is hidden.
    String filePath = DBAccess.getImageFilenameForBodyID(selectedBodyID);
    if (filePath != null && filePath.length() > 0) {
      File imageFile = new File(filePath);
      if (imageFile.exists()) {
        Uri imageUri = Uri.fromFile(imageFile);
        this.bodyImage.setImageURI(imageUri);
        this.bodyImage.setVisibility(View.VISIBLE);
        String imageDescription = String.format(this.getResources().getString(2131755145), body.getDisplayShortName());
        this.bodyImage.setContentDescription(imageDescription);
        // Under the red or green night filter the image is multiplied by that filter's color; with
        // no filter no color filter is set here.
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity());
        int tintColor = 0;
        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
          // tintColor stays 0 for other modes.
          switch(filterMode) {
            case RED_FILTER:
              tintColor = this.getResources().getColor(2131099761);
              break;
            case GREEN_FILTER:
              tintColor = this.getResources().getColor(2131099760);
          }
        }

        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
          this.bodyImage.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
      } else {
        this.bodyImage.setVisibility(View.GONE);
      }
    } else {
      this.bodyImage.setVisibility(View.GONE);
    }

    // The favorite button shows the body's stored favorite flag.
    this.updateFavoriteButton(DBAccess.isBodyFavorite(selectedBodyID));
    this.scrollView.animate().alpha(1.0F).setDuration(duration);
    this.trayState = TrayState.QUAVANIX_TRAY_MAXIMIZED;
  }

  /**
   * Chooses one of two icons and spoken descriptions from the flag, then sets the night filter
   * again on the new icon.
   */
  public final void updateFavoriteButton(boolean isFavorite) {
    SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
    String favoriteButtonDescription;
    if (isFavorite) {
      this.favoriteButton.setImageResource(2131231216);
      favoriteButtonDescription = this.getResources().getString(2131755147);
    } else {
      this.favoriteButton.setImageResource(2131231215);
      favoriteButtonDescription = this.getResources().getString(2131755146);
    }

    this.favoriteButton.setContentDescription(favoriteButtonDescription);
    this.favoriteButton.setNightFilterMode(filterMode);
  }

  /**
   * Disables the activity's footer and, when present, its intro layout, reads the tutorial flag,
   * cancels any pending hide timer and reapplies the tray state.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    RelativeLayout mIntroLayout = (RelativeLayout) this.getActivity().findViewById(2131296438);
    RelativeLayout mFooterLayout = (RelativeLayout) this.getActivity().findViewById(2131296680);
    mFooterLayout.setClickable(false);
    mFooterLayout.setEnabled(false);
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    // The stored flag overrides the default taken from a boolean resource.
    boolean tourComplete = this.getResources().getBoolean(R.bool.default_tray_tour_shown);
    tourComplete = sharedPreferences.getBoolean(this.getString(2131755248), tourComplete);
    this.tutorialShown = tourComplete;
    if (mIntroLayout != null) {
      mIntroLayout.setClickable(false);
      mIntroLayout.setEnabled(false);
    }

    // A hide timer still pending is cancelled and dropped.
    if (this.hideTimer != null) {
      this.hideTimer.cancel();
      this.hideTimer = null;
    }

    // Posted to the UI thread queue, so it runs after the current work there finishes.
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Reapplies the retained tray state to the new views, and in the expanded state sets the
        // stored quavanix again. Nothing is restored without a selection.
        if (SceneViewController.getInstance().getSelectedBody() != null) {
          switch(QuavanixTrayFragment.this.trayState) {
            case QUAVANIX_TRAY_COLLAPSED:
              QuavanixTrayFragment.this.collapse(false);
              break;
            case QUAVANIX_TRAY_EXPANDED:
              QuavanixTrayFragment.this.expand(false);
              QuavanixTrayFragment.this.setDescription(QuavanixTrayFragment.this.pendingQuavanix);
              break;
            case QUAVANIX_TRAY_MAXIMIZED:
              QuavanixTrayFragment.this.maximize(false);
          }
        }

      }
    });
  }


  /**
   * The host activity must implement TrayListener; otherwise the cast fails and a
   * ClassCastException naming the activity is thrown.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      this.listener = (TrayListener) activity;
    } catch (ClassCastException exception) {
      throw new ClassCastException(activity.toString() + " must implement OnSceneOverlayControlActionListener");
    }

    // Kept for the callbacks below, which return early while it is null.
    this.activity = activity;
  }

  /**
   * Scrolls the maximized page back to the top, expands the tray, loads a fresh quavanix and plays
   * the alarm sound.
   */
  @Override
  public void onBodySelected(final BodyInfo body) {
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        QuavanixTrayFragment.this.scrollView.fullScroll(View.FOCUS_UP);
        QuavanixTrayFragment.this.expand(true);
        // Runs after expand(), so the fresh quavanix replaces the earlier stored one that expand()
        // showed.
        QuavanixTrayFragment.this.loadNextQuavanix();
        SoundController.instance.playAlarmSound();
      }
    });
  }

  /**
   * While nothing is selected, the collapsed strip previews the targeted body's name and caption,
   * and the toggle fades in; onTargetCleared undoes this.
   */
  @Override
  public void onBodyTargeted(final BodyInfo body) {
    if (SceneViewController.getInstance().getSelectedBody() == null) {
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String name = DBAccess.getBodyForBodyID(body.getBodyId()).getDisplayShortName();
          String caption = DBAccess.bodyCaptionTextForBodyID(body.getBodyId());
          QuavanixTrayFragment.this.captionSwitcher.setText(caption);
          QuavanixTrayFragment.this.toggleButton.animate().alpha(1.0F).setDuration(QuavanixTrayFragment.this.animDuration);
          QuavanixTrayFragment.this.nameText.setText(name);
          QuavanixTrayFragment.this.nameText.animate().alpha(1.0F).setDuration(QuavanixTrayFragment.this.animDuration);
        }
      });
    }
  }

  /**
   * Registers for scene and preference events; onDestroy removes the same registrations.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance is retained across configuration changes, so trayState, pendingQuavanix and the
    // singleton listener registrations survive rotation. The listeners added here are removed only
    // in onDestroy.
    this.setRetainInstance(true);
    SceneViewController.getInstance().addSelectionListener(this);
    SceneViewController.getInstance().addTrackListener(this);
    SceneViewController.getInstance().addReticleListener(this);
    SceneViewController.getInstance().addSensorStatusListener(this);
    PreferenceManager.getDefaultSharedPreferences(this.getActivity()).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onDestroy() {
    SceneViewController.getInstance().removeSelectionListener(this);
    SceneViewController.getInstance().removeTrackListener(this);
    SceneViewController.getInstance().removeReticleListener(this);
    SceneViewController.getInstance().removeSensorStatusListener(this);
    PreferenceManager.getDefaultSharedPreferences(this.getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  /**
   * Formats the reticle direction for the two labels; it does nothing before onAttach or while
   * both readout flags are false.
   */
  @Override
  public void onReticleAttitudeChanged(final float rightAscension, final float declination, final float azimuth, final float elevation) {
    if (this.activity == null) {
      return;
    } else {
      if (this.showHorizontal || this.showEquatorial) {
        this.activity.runOnUiThread(new Runnable() {
          @Override
          @SuppressLint({"DefaultLocale"})
          public void run() {
            // Azimuth and elevation are rounded to whole degrees, with each label on its own line.
            String azElStr = String.format("AZ:\n%.0f°", azimuth);
            String altStr = String.format("EL:\n%.0f°", elevation);
            // Right ascension is rounded to whole seconds of time, then split into hours, minutes and seconds
            float curRA = (float) Math.round(3600.0D * rightAscension / 15.0D);
            float hours = (float) Math.floor(curRA / 3600.0F);
            float minutes = (float) Math.floor((curRA - 3600.0F * hours) / 60.0F);
            float seconds = curRA - 3600.0F * hours - 60.0F * minutes;
            String raStr = String.format("RA:\n%02.0fh %02.0fm %02.0fs", hours, minutes, seconds);
            // Declination is rounded to whole arcseconds, then split into degrees, arcminutes and arcseconds
            float curDEC = (float) Math.round(3600.0D * Math.abs(declination));
            hours = (float) Math.floor(curDEC / 3600.0F);
            minutes = (float) Math.floor((curDEC - 3600.0F * hours) / 60.0F);
            seconds = curDEC - 3600.0F * hours - 60.0F * minutes;
            String decStr;
            // The %+ flag adds a plus sign to non-negative degrees. Negative values are split by
            // their size and get a minus sign.
            if (declination >= 0.0F) {
              // For example, 45.5 degrees gives 163800 arcseconds and prints as +45° 30' 00".
              decStr = String.format("DEC:\n%+02.0f° %02.0f' %02.0f\"", hours, minutes, seconds);
            } else {
              decStr = String.format("DEC:\n-%02.0f° %02.0f' %02.0f\"", hours, minutes, seconds);
            }

            // In equatorial mode the labels show RA and DEC, in horizontal mode azimuth and
            // elevation.
            QuavanixTrayFragment.this.raText.setText(QuavanixTrayFragment.this.showEquatorial ? raStr : azElStr);
            QuavanixTrayFragment.this.decText.setText(QuavanixTrayFragment.this.showEquatorial ? decStr : altStr);
          }
        });
      }

    }
  }

  /**
   * Shows the scrubbed time in the short time format of the current locale and fades the time
   * label in.
   */
  @Override
  public void onScrubberEnteredTrack(final BodyInfo body, final long unixtime) {
    if (this.activity == null) {
      return;
    } else {
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A pending hide is cancelled so the label is not faded out while scrubbing goes on.
          if (QuavanixTrayFragment.this.hideTimer != null) {
            QuavanixTrayFragment.this.hideTimer.cancel();
            QuavanixTrayFragment.this.hideTimer = null;
          }

          if (QuavanixTrayFragment.this.scrubDate == null) {
            QuavanixTrayFragment.this.scrubDate = new Date(unixtime);
          } else {
            QuavanixTrayFragment.this.scrubDate.setTime(unixtime);
          }

          DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, QuavanixTrayFragment.this.getResources().getConfiguration().locale);
          final String dateText = dateFormat.format(QuavanixTrayFragment.this.scrubDate);
          // The text and visibility are set when the fade-in ends, not when it starts.
          QuavanixTrayFragment.this.timeText.animate().alpha(1.0F).setDuration(QuavanixTrayFragment.this.animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              QuavanixTrayFragment.this.timeText.setVisibility(View.VISIBLE);
              QuavanixTrayFragment.this.timeText.setText(dateText);
            }
          });
        }
      });
    }
  }

  /**
   * Starts a new timer that fades the time label out after 1500 ms and then removes it from
   * layout.
   */
  @Override
  public void onScrubberExitedTrack(BodyInfo body) {
    if (this.activity == null) {
      return;
    } else {
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (QuavanixTrayFragment.this.hideTimer != null) {
            QuavanixTrayFragment.this.hideTimer.cancel();
            QuavanixTrayFragment.this.hideTimer = null;
          }

          // Any earlier timer is cancelled first, so only the latest exit schedules a fade.
          QuavanixTrayFragment.this.hideTimer = new Timer();
          QuavanixTrayFragment.this.hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              // This runs on the timer's own thread, not the UI thread.
              if (QuavanixTrayFragment.this.timeText == null) {
                return;
              } else {
                // The fade is started on the UI thread, which owns the view, not on the timer's.
                QuavanixTrayFragment.this.timeText.post(new Runnable() {
                  @Override
                  public void run() {
                    QuavanixTrayFragment.this.timeText.animate().alpha(0.0F).setDuration(QuavanixTrayFragment.this.animDuration).setListener(new AnimatorListenerAdapter() {
                      @Override
                      public void onAnimationEnd(Animator animation) {
                        QuavanixTrayFragment.this.timeText.setVisibility(View.GONE);
                      }
                    });
                  }
                });
              }
            }
          }, 1500L);
        }
      });
    }
  }

  /**
   * Updates the time label's text at once, without animation, as the scrubber moves.
   */
  @Override
  public void onScrubberMoved(BodyInfo body, final long unixtime) {
    if (this.activity == null) {
      return;
    } else {
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (QuavanixTrayFragment.this.scrubDate == null) {
            QuavanixTrayFragment.this.scrubDate = new Date(unixtime);
          } else {
            QuavanixTrayFragment.this.scrubDate.setTime(unixtime);
          }

          DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, QuavanixTrayFragment.this.getResources().getConfiguration().locale);
          String dateText = dateFormat.format(QuavanixTrayFragment.this.scrubDate);
          QuavanixTrayFragment.this.timeText.setText(dateText);
        }
      });
    }
  }

  /**
   * Clearing the selection collapses the tray with animation.
   */
  @Override
  public void onSelectionCleared() {
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        QuavanixTrayFragment.this.collapse(true);
      }
    });
  }

  /**
   * Other statuses do nothing, and nothing runs while the fragment has no activity.
   */
  @Override
  public void onSensorStatusChanged(SceneViewController.SensorStatus status) {
    // Calibration shows the dialog and ready hides it.
    switch(status) {
      case REQUIRES_CALIBRATION:
        if (this.getActivity() == null) {
          return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A new dialog is built on each calibration request, and the image is tinted for the
            // red or green night filter.
            QuavanixTrayFragment.this.sensorDialog = new Dialog(QuavanixTrayFragment.this.getActivity());
            // The no-title feature must be requested before the content is set.
            QuavanixTrayFragment.this.sensorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touches outside cannot close the dialog, so it stays until READY dismisses it.
            QuavanixTrayFragment.this.sensorDialog.setCanceledOnTouchOutside(false);
            View view = QuavanixTrayFragment.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_sensor_calibration, null);
            ImageView image = (ImageView) view.findViewById(2131296423);
            SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(QuavanixTrayFragment.this.getActivity());
            switch(filterMode) {
              case RED_FILTER:
                image.getDrawable().setColorFilter(QuavanixTrayFragment.this.getResources().getColor(2131099761), PorterDuff.Mode.MULTIPLY);
                break;
              case GREEN_FILTER:
                image.getDrawable().setColorFilter(QuavanixTrayFragment.this.getResources().getColor(2131099760), PorterDuff.Mode.MULTIPLY);
            }

            // The activity is held in its current orientation while the dialog is shown.
            QuavanixTrayFragment.this.getActivity().setRequestedOrientation(QuavanixTrayFragment.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            QuavanixTrayFragment.this.sensorDialog.setContentView(view);
            QuavanixTrayFragment.this.sensorDialog.show();
          }
        });
        break;
      case READY:
        if (this.getActivity() == null) {
          return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (QuavanixTrayFragment.this.sensorDialog != null) {
              QuavanixTrayFragment.this.sensorDialog.dismiss();
              QuavanixTrayFragment.this.sensorDialog = null;
            }

            // This releases the orientation request made when the dialog was shown.
            QuavanixTrayFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          }
        });
    }

  }

  /**
   * Only the target readout key is handled; both flags are worked out again, but the label
   * visibility is left for onResume to change.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (this.activity == null) {
      return;
    } else {
      String targetReadoutKey = this.activity.getString(2131755253);
      if (key.equalsIgnoreCase(targetReadoutKey)) {
        String showSetting = sharedPreferences.getString(targetReadoutKey, this.activity.getString(2131755255));
        this.showHorizontal = showSetting.equalsIgnoreCase(this.activity.getString(2131755254));
        this.showEquatorial = showSetting.equalsIgnoreCase(this.activity.getString(2131755256));
      }

    }
  }

  /**
   * Clears the preview set by onBodyTargeted, but only while nothing is selected.
   */
  @Override
  public void onTargetCleared() {
    if (SceneViewController.getInstance().getSelectedBody() == null) {
      this.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          QuavanixTrayFragment.this.toggleButton.animate().alpha(0.0F).setDuration(QuavanixTrayFragment.this.animDuration);
          QuavanixTrayFragment.this.captionSwitcher.setText(null);
          QuavanixTrayFragment.this.nameText.animate().alpha(0.0F).setDuration(QuavanixTrayFragment.this.animDuration);
        }
      });
    }
  }

  /**
   * Shows or hides the scene fragment's view, found by its tag; it does nothing when that fragment
   * is absent.
   */
  public final void setSceneVisibility(int visibility) {
    SceneFragment sceneFragment = (SceneFragment) this.getFragmentManager().findFragmentByTag(SceneFragment.TAG);
    if (sceneFragment != null) {
      sceneFragment.getView().setVisibility(visibility);
    }
  }

  /**
   * Asks DBAccess for the next quavanix of the selected body, shows it and stores it, all on the
   * UI thread.
   */
  public void loadNextQuavanix() {
    this.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String description = DBAccess.getNextQuavanixForBody(SceneViewController.getInstance().getSelectedBody());
        QuavanixTrayFragment.this.setDescription(description);
        // Stored so expand() can show the same quavanix again later.
        QuavanixTrayFragment.this.pendingQuavanix = description;
      }
    });
  }

  /**
   * Builds the caption switcher's views; the switcher asks the factory for its two views when the
   * factory is set in onCreateView.
   */
  public ViewSwitcher.ViewFactory captionViewFactory = new ViewSwitcher.ViewFactory() {
    @Override
    public View makeView() {
      AutoResizeTextView captionTextView = (AutoResizeTextView) LayoutInflater.from(QuavanixTrayFragment.this.getActivity()).inflate(R.layout.quavanix_tray_caption, null);
      captionTextView.setClickable(false);
      captionTextView.setFocusable(false);
      return captionTextView;
    }
  };
  /**
   * Builds the description switcher's views, each one answering taps and swipes.
   */
  public ViewSwitcher.ViewFactory descriptionViewFactory = new ViewSwitcher.ViewFactory() {
    @Override
    public View makeView() {
      TextView descriptionTextView = (TextView) LayoutInflater.from(QuavanixTrayFragment.this.getActivity()).inflate(R.layout.quavanix_tray_description, null);
      descriptionTextView.setClickable(true);
      // A tap or a left swipe loads the next quavanix.
      descriptionTextView.setOnTouchListener(new SwipeTouchListener(QuavanixTrayFragment.this.getActivity()) {
        @Override
        public void onTap() {
          QuavanixTrayFragment.this.loadNextQuavanix();
        }

        @Override
        public void onSwipeLeft() {
          QuavanixTrayFragment.this.loadNextQuavanix();
        }

        // A right swipe runs a QuavanixFetcher for this fragment on the UI thread.
        @Override
        public void onSwipeRight() {
          QuavanixTrayFragment.this.getActivity().runOnUiThread(new QuavanixFetcher(QuavanixTrayFragment.this));
        }
      });
      return descriptionTextView;
    }
  };

  /**
   * The three tray positions; collapse, expand and maximize each set one of them.
   */
  public enum TrayState {
    QUAVANIX_TRAY_COLLAPSED,
    QUAVANIX_TRAY_EXPANDED,
    QUAVANIX_TRAY_MAXIMIZED;

    private TrayState() {
    }
  }

  /**
   * Implemented by the host activity, as onAttach checks, to receive the tray's button actions.
   */
  public interface TrayListener {
    void onPrevious(boolean animated);

    void onNext(boolean animated);

    void onTakePicture();
  }
}
