/*
 * Shows one story's detail page: a poster, a colored info panel, and buttons to play, download,
 * cancel, remove or share the story, which change with the story's install status. onCreate reads
 * a story id or package name from the intent, finds the views, sets the click handlers and sets
 * ready. When onConnectedResume runs with a story manager present, it registers status and catalog
 * listeners, resolves the story, tints the cancel button's animated layer and calls bindStory,
 * which fills the views and then calls updateButtons. Listener callbacks move to the UI thread and
 * act only while the activity is started. Scrolling moves the poster in parallax and slides the
 * toolbar in or out.
 */
package com.google.android.spotlightstories.app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.spotlightstories.AnalyticsManager;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.PlayerActivity;
import com.google.android.spotlightstories.app.StoryServiceActivity;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryManager.CatalogListener;
import com.google.android.spotlightstories.app.service.StoryManager.InstallProgress;
import com.google.android.spotlightstories.app.service.StoryManager.Status;
import com.google.android.spotlightstories.app.service.StoryManager.StoryListener;

public class StoryPageActivity extends StoryServiceActivity {
  private static final String logTag = "StoryPageActivity";
  /**
   * Intent extra keys. A caller passes either a nonzero story id or a package name; onCreate
   * finishes the activity when neither is present.
   */
  private static final String STORY_ID_EXTRA = "storyId";
  private static final String STORY_PACKAGE_EXTRA = "storyPackage";
  private String storyPackage;
  /**
   * Zero means the id is not known yet; onConnectedResume and the play and download handlers fill
   * it in from the package lookup.
   */
  private long storyId;
  /**
   * Set by bindStory from DeviceFilter. When true, play and download show an alert dialog instead
   * of acting, and updateButtons shows the alert icon.
   */
  private boolean incompatible = false;
  /**
   * Set near the end of onCreate; until then updateButtons returns at once and touches no view.
   */
  private boolean ready = false;
  private ImageView posterImage;
  private TextView promoText;
  private ImageView promoCarrot;
  private ImageButton actionButton;
  private Button shareButton;
  private LinearLayout showButtons;
  private Button downloadButton;
  private ImageView audioIcon;
  private View emptySpace;
  private ProgressBar downloadProgress;
  private Button removeButton;
  private Button offlineButton;
  private Button cancelButton;
  /**
   * Created with the looper of the thread that constructs the activity; it drives animRunnable.
   */
  private Handler handler = new Handler();
  /**
   * Guards against posting animRunnable a second time while it is already cycling.
   */
  private boolean animating = false;

  /**
   * True between onStart and onStop; the listeners ignore callbacks that arrive while it is false.
   */
  private boolean started = false;
  private View rootView;
  /**
   * Steps the clip level of animLayer every 150 ms and reposts itself, so it runs until
   * updateButtons sees INSTALLED or onPause removes it.
   */
  private Runnable animRunnable = new Runnable() {
    @Override
    public final void run() {
      if (animLayer != null) {
        int lvl = animLayer.getLevel();
        // The level goes 0, 2000, 4000, 6000, 8000, 10000, then back to 0, because (10000 + 2000)
        // % 12000 is 0. That is six steps, or 900 ms per cycle.
        lvl = (lvl + 2000) % 12000;
        animLayer.setLevel(lvl);
      }
      handler.postDelayed(this, 150);
    }
  };

  private ViewTreeObserver.OnScrollChangedListener scrollListener;

  /**
   * Starts as the theme's colorPrimary and is replaced by the story's primary color in bindStory.
   * The toolbar uses it as its opaque background.
   */
  private int primaryColor;
  private int primaryDarkColor;
  /**
   * Whether the toolbar currently shows its title on an opaque background; the scroll listener
   * reads it to choose between sliding and fading.
   */
  private boolean toolbarVisible;
  private Toolbar toolbar;
  private String title;

  private View showInfo;

  /**
   * Exits early when the intent names no story. Otherwise it builds the layout, wires the scroll,
   * layout and click listeners and sets up the toolbar.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent i = getIntent();
    if (i != null) {
      storyId = i.getLongExtra(STORY_ID_EXTRA, 0);
      storyPackage = i.getStringExtra(STORY_PACKAGE_EXTRA);
    }
    // Neither extra was given, so there is nothing to show. The return is needed because finish()
    // does not stop the rest of onCreate from running.
    if (storyId == 0 && storyPackage == null) {
      if (StoryPlayer.DEBUG) {
        Log.e(logTag, "Unspecified show id in the intent");
      }
      finish();
      return;
    }

    // Kept in rootView so onStart can hide the whole page and bindStory can show it once the story
    // is found.
    rootView = getLayoutInflater().inflate(R.layout.story_page_activity, null);
    setContentView(rootView);

    // Theme colors used until bindStory replaces them with the story's colors.
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = getTheme();
    theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
    primaryColor = typedValue.data;
    theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
    primaryDarkColor = typedValue.data;

    Window window = getWindow();
    // On Lollipop and later the window draws behind a translucent status bar; any exception from
    // the flag call is swallowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      } catch (Exception e) {
      }
    } else {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
    // Lays the content out under the status bar, so the poster reaches the top edge.
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    setStatusBarColor(primaryDarkColor);

    ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
    if (scroller != null)
    {
      // Applies parallax to the poster and icon and moves the toolbar on each scroll change.
      scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        // The scroll position at the last callback, used to get the scroll delta.
        private int lastY = scroller.getScrollY();
        private int toolbarOffset = 0;

        @Override
        public void onScrollChanged() {
          int scrollY = scroller.getScrollY();

          // The poster and audio icon move at 30% of the scroll speed: a scroll of 100 px shifts
          // them up by 30 px.
          posterImage.setTranslationY(-0.3f * scrollY);
          audioIcon.setTranslationY(-0.3f * scrollY);

          int scrollDelta = scrollY - lastY;
          int toolbarHeight = toolbar.getHeight();
          // yNotHidden is the info panel's top edge on screen. heightLeft, clamped to at most 0,
          // is how far that edge has passed above the toolbar's bottom.
          int yNotHidden = (int)showInfo.getY() - scrollY;
          int heightLeft = yNotHidden - toolbarHeight;
          heightLeft = Math.min(heightLeft, 0);

          // Example: toolbar height 56, info panel at y 400, scroll 420. Then yNotHidden is -20
          // and heightLeft is -76, so the panel is under the toolbar.
          if (heightLeft < 0) {
            if (toolbarVisible) {
              // While the toolbar is shown, it slides by the scroll delta, clamped to the range
              // -toolbarHeight to 0. Scrolling down by 30 from offset 0 gives -30; scrolling back
              // up brings it back.
              toolbarOffset = Math.max(toolbarOffset - scrollDelta, -toolbarHeight);
              toolbarOffset = Math.min(toolbarOffset, 0);
            } else {
              // The hidden toolbar follows the panel's edge. Once the panel has passed more than a
              // full toolbar height beyond it, the toolbar turns opaque and shows its title. The
              // status bar also stops being translucent.
              toolbarOffset = heightLeft;
              if (heightLeft < -toolbarHeight) {
                setToolbarVisible(true);
              }
              getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
          } else {
            // The panel is below the toolbar again, so the toolbar fades out instead of vanishing
            // at once.
            if (yNotHidden > toolbarHeight && toolbarVisible) {
              toolbarOffset = heightLeft;
              toolbarVisible = false;

              // Fade the toolbar background out, then hide the title once fully transparent
              ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                primaryColor, primaryColor & 0xFFFFFF);

              valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                  int updatedValue = (Integer)valueAnimator.getAnimatedValue();
                  toolbar.setBackgroundColor((Integer)valueAnimator.getAnimatedValue());
                  // Masking with ~0xFFFFFF keeps only the alpha byte. When it reaches zero, the
                  // title is hidden and the background is set to transparent.
                  if ((~0xFFFFFF & updatedValue) == 0) setToolbarVisible(false);
                }
              });
              valueAnimator.setDuration(200L);
              valueAnimator.start();

              getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
              // In this branch heightLeft was clamped to exactly 0, so the toolbar returns to its
              // resting offset.
              toolbarOffset = heightLeft;
            }
          }

          // Applied on every callback. lastY is updated last so that the next delta is measured
          // from this position.
          toolbar.setTranslationY(toolbarOffset);
          lastY = scrollY;
        }

      };
      scroller.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    posterImage = (ImageView)findViewById(R.id.poster);
    audioIcon = (ImageView) findViewById(R.id.dvsAudioIcon);
    emptySpace = findViewById(R.id.empty_space);
    if (emptySpace != null) {
      // Pushes the audio icon down by the laid-out height of empty_space; a zero height leaves the
      // icon where it is.
      emptySpace.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
          int height = bottom - top;
          if (height > 0) {
            audioIcon.setTranslationY(height);
          }
        }
      });
    }
    showInfo = findViewById(R.id.show_info);
    downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    actionButton = (ImageButton)findViewById(R.id.action_button);
    // Resolves the story by id, or by package name when no id is known yet, and stores its id.
    // Incompatible stories get a dialog. If PlayerActivity reports this story as unfinished, the
    // user chooses between resuming and starting over; otherwise the story plays from the start.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        Story s;
        if (storyId != 0)
          s = storyService.getStory(storyId);
        else
          s = storyService.getStory(storyPackage);

        storyService.getStatus(s);
        if (storyId == 0)
          storyId = s.id;

        if (incompatible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StoryPageActivity.this);
            builder.setTitle(R.string.story_incompatible_title)
             .setMessage(R.string.story_incompatible_message)
             .setPositiveButton(android.R.string.ok, null)
             .show();
          return;
        }

        // Only the story that was left unfinished gets the resume choice; any other story starts
        // over.
        if (PlayerActivity.getLastUnfinishedStoryId(StoryPageActivity.this) == storyId) {
          AlertDialog.Builder builder = new AlertDialog.Builder(StoryPageActivity.this);
          builder.setTitle(R.string.resume_story_dialog_title)
              .setMessage(R.string.resume_story_dialog_message)
              .setPositiveButton(R.string.resume_story_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  playStory(StoryPageActivity.this, storyId, true);
                }
              })
              .setNegativeButton(R.string.dont_resume_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  playStory(StoryPageActivity.this, storyId, false);
                }
              }).show();
          return;
        }
        playStory(StoryPageActivity.this, storyId, false);
      }
    });

    downloadButton = (Button)findViewById(R.id.download_button);
    // Acts as a toggle by install status: UNINSTALLED starts a download and INSTALLING cancels it,
    // each with an analytics event. Other states do nothing.
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        Story s;
        if (storyId != 0)
          s = storyService.getStory(storyId);
        else
          s = storyService.getStory(storyPackage);

        // The story is not in the catalog yet, so the tap is ignored.
        if (s == null)
          return;

        Status installStatus = storyService.getStatus(s);

        if (storyId == 0)
          storyId = s.id;

        if (incompatible) {
          AlertDialog.Builder builder = new AlertDialog.Builder(StoryPageActivity.this);
          builder.setTitle(R.string.story_incompatible_title)
              .setMessage(R.string.story_incompatible_message)
              .setPositiveButton(android.R.string.ok, null)
              .show();
          return;
        }

        AnalyticsManager analytics = StoryPlayer.getInstance().getAnalyticsManager();

        switch (installStatus.installation) {
          case UNINSTALLED:
            analytics.logEvent("ui", "download_start", s.packageName, "", 0);
            storyService.download(s, StoryPageActivity.this);
            break;

          case INSTALLING:
            analytics.logEvent("ui", "download_cancel", s.packageName, "", 0);
            storyService.cancelInstall(s);
            break;

          default:
            break;
        }
      }
    });

    promoText = (TextView) findViewById(R.id.promo_text);
    promoCarrot = (ImageView) findViewById(R.id.promo_carrot);

    shareButton = (Button)findViewById(R.id.share_button);
    // Shares the story's own shareURI, or the fallback string resource when shareURI is null or
    // empty, in a plain-text ACTION_SEND chooser.
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        Story s = storyService.getStory(storyId);
        if (s != null) {
          StoryPlayer.getInstance().getAnalyticsManager().logEvent("ui", "share_story", s.packageName, "", 0);
          Resources resources = getResources();
          String shareUrl = s.shareURI;
          String url = shareUrl == null || shareUrl.isEmpty()
              ? resources.getString(R.string.share_story_urls) : shareUrl;
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_SUBJECT,
              resources.getString(R.string.share_story_subject, s.title));
          shareIntent.putExtra(Intent.EXTRA_TEXT,
              resources.getString(R.string.share_story_message, s.title, url));
          // When no installed app handles ACTION_SEND, the tap does nothing rather than starting
          // an activity that cannot be resolved.
          if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, null));
          }
        }
      }
    });

    Button credits = (Button)findViewById(R.id.credits_button);
    credits.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The credits screen gets the same story id extra that this page reads.
        Intent creditsIntent = new Intent(StoryPageActivity.this, CreditsActivity.class);
        creditsIntent.putExtra(STORY_ID_EXTRA, storyId);
        startActivity(creditsIntent);
      }
    });

    removeButton = (Button)findViewById(R.id.remove_button);
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        // Disabled to block repeated taps. updateButtons enables it again when a status comes.
        removeButton.setEnabled(false);
        Story s = storyService.getStory(storyId);
        // The install status that follows through stateListener shows the next buttons.
        storyService.uninstallStory(s, StoryPageActivity.this);
      }
    });

    offlineButton = (Button)findViewById(R.id.offline_button);
    // Starts an offline download. The button is disabled only when download returns true, so a
    // call that returns false leaves it tappable.
    offlineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        Story story = storyService.getStory(storyId);

        StoryPlayer.getInstance().getAnalyticsManager().logEvent("ui", "download_start", story.packageName, "", 0);

        if (storyService.download(story, StoryPageActivity.this)) {
          offlineButton.setEnabled(false);
        }
      }
    });

    cancelButton = (Button)findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoryManager storyService = getStoryManager();
        if (storyService == null) {
          return;
        }
        // Disabled to block repeated taps. The next INSTALLING status re-enables it in
        // updateButtons, and other statuses hide it.
        cancelButton.setEnabled(false);
        Story s = storyService.getStory(storyId);
        StoryPlayer.getInstance().getAnalyticsManager().logEvent("ui", "download_cancel", s.packageName, "", 0);
        storyService.cancelInstall(s);
      }
    });

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // Raised above the scroll content so the poster never covers it.
    toolbar.bringToFront();
    setSupportActionBar(toolbar);
    ActionBar ab = getDelegate().getSupportActionBar();
    if (ab != null) {
      ab.setDisplayShowHomeEnabled(true);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowTitleEnabled(false);
    }
    title = "";
    // The page starts with a transparent toolbar and no title; the scroll listener brings them in.
    setToolbarVisible(false);

    // Set once the views that updateButtons uses have been assigned.
    ready = true;

    Resources resources = getResources();
    // Large and extra-large screen layouts count as tablets.
    boolean isTablet = (resources.getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    // On phones in portrait, the poster area is made as tall as the screen is wide, giving a
    // square.
    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
      !isTablet) {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      findViewById(R.id.poster_space).getLayoutParams().height = metrics.widthPixels;
    }

    showButtons = (LinearLayout) findViewById(R.id.show_buttons);
  }

  /**
   * Fills the page from the story in the manager's catalog and makes it visible; it does nothing
   * when the manager or the story is missing. It runs again on each catalog update, so the view
   * event is logged each time.
   */
  private void bindStory() {
    StoryManager storyService = getStoryManager();
    if (storyService != null) {

      final Story story = storyService.getStory(storyId);
      if (story == null) return;

      rootView.setVisibility(View.VISIBLE);

      StoryPlayer.getInstance().getAnalyticsManager().logEvent("ui", "view", story.packageName, "", 0);

      incompatible = !DeviceFilter.canPlayStory(this, story.packageName);
      // The story's poster resource, else the placeholder.
      Bitmap b = BitmapFactory.decodeResource(getResources(), story.posterId);
      if (b != null) {
        posterImage.setImageBitmap(b);
      } else {
        posterImage.setImageResource(R.drawable.placeholder);
      }

      // The status bar color is the story color with its HSV value scaled by 0.8. For example, a
      // value of 1.0 becomes 0.8.
      primaryColor = story.colors.primary;
      float[] hsv = new float[3];
      Color.colorToHSV(primaryColor, hsv);
      hsv[2] *= 0.8f; // Status bar color is 20% darker than actionbar
      primaryDarkColor = Color.HSVToColor(hsv);

      setStatusBarColor(primaryDarkColor);
      findViewById(R.id.show_info).setBackgroundColor(story.colors.primary);

      TextView t = (TextView) findViewById(R.id.show_title);
      t.setText(story.title);
      t.setTextColor(story.colors.text);

      t = (TextView)findViewById(R.id.show_subtitle);
      t.setText(story.subTitle);
      t.setTextColor(story.colors.text);

      t = (TextView)findViewById(R.id.show_description);
      t.setText(story.description);
      t.setTextColor(story.colors.text);

      t = (TextView)findViewById(R.id.show_size_desc);
      t.setText(getResources().getString(R.string.story_size_desc, formatSize(story.totalAssetSize)));
      t.setTextColor(story.colors.text);

      // Called after incompatible is set, so the buttons reflect it.
      updateButtons(story, storyService.getStatus(story));

      Bitmap posterBmp = ((BitmapDrawable) posterImage.getDrawable()).getBitmap();
      // The icon colour is picked from the poster pixel underneath it.
      {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The icon's on-screen position is scaled to bitmap coordinates by the screen size. For
        // example, x 540 on a 1080 px wide screen with a 512 px wide bitmap gives column 256. When
        // the icon is not laid out yet, the top-left pixel is used.
        int x = audioIcon.getLeft();
        int y = audioIcon.getTop();

        int c;
        if (x > 0 && y > 0) {
          int posterBmpX = x * posterBmp.getWidth() / metrics.widthPixels;
          int posterBmpY = y * posterBmp.getHeight() / metrics.heightPixels;

          c = posterBmp.getPixel(posterBmpX, posterBmpY);
        } else {
          c = posterBmp.getPixel(0, 0);
        }

        // Luma from the red, green and blue weights 0.299, 0.587 and 0.114, scaled to 0..1. Pure
        // white gives 1.0, which is outside the range above 0.2 up to 0.8, so the icon is
        // multiplied by light gray. Values in that range get white.
        double lum = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 0xFF;
        boolean mid = lum > 0.2 && lum <= 0.8;
        if (!mid) {
          audioIcon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        } else {
          audioIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
      }

      // The download button's label is the story's total download size.
      downloadButton.setText(formatSize(story.totalAssetSize));
      title = story.title;
      ActionBar ab = getDelegate().getSupportActionBar();
      if (ab != null) {
        ab.setTitle(title);
      }
      // Applied again so the toolbar picks up the story's primary color if it is already visible.
      setToolbarVisible(toolbarVisible);

      // In portrait the poster view is made square, with both sides equal to the screen width.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.widthPixels;
        posterImage.getLayoutParams().height = height;
        posterImage.getLayoutParams().width = height;
      }

      showButtons.setBackgroundColor(primaryDarkColor);
    }
  }

  private Drawable animLayer;
  private int lastIconRes;

  /**
   * Sizes above 1 GiB get one decimal in GB, and smaller sizes get whole MB, rounded down. For
   * example, 1610612736 bytes gives "1.5 GB", 5000000 gives "4 MB", and exactly 1073741824 gives
   * "1024 MB". The default locale sets the decimal mark.
   */
  private static String formatSize(long size) {
    String result;
    if (size > 1024*1024*1024) {
      float s = size / (float) (1024.0 * 1024 * 1024);
      result = String.format("%.1f GB", s);
    } else {
      long s = size / (1024 * 1024);
      result = String.format("%d MB", s);
    }
    return result;
  }

  /**
   * Colors the oval shape behind the action and download buttons. On Lollipop and later a ripple
   * background is searched for the ripple_oval_shape layer; other drawable types are left
   * unchanged.
   */
  private void tintButtons(int color) {
    Drawable normalButtonShape = actionButton.getBackground();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && normalButtonShape instanceof RippleDrawable) {
      normalButtonShape = ((RippleDrawable) normalButtonShape).findDrawableByLayerId(R.id.ripple_oval_shape);
    }
    if (normalButtonShape instanceof GradientDrawable) {
      ((GradientDrawable)normalButtonShape).setColor(color);
    }

    Drawable progressButtonShape = downloadButton.getBackground();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && progressButtonShape instanceof RippleDrawable) {
      progressButtonShape = ((RippleDrawable) progressButtonShape).findDrawableByLayerId(R.id.ripple_oval_shape);
    }

    if (progressButtonShape instanceof GradientDrawable) {
      ((GradientDrawable)progressButtonShape).setColor(color);
    }
  }

  /**
   * Resets every control to a base state and then shows those for the current status. Updates for
   * a different story, or before ready, are ignored. An incompatible story shows the alert icon.
   * UNINSTALLED and UNINSTALLING show the offline button; INSTALLING shows progress and cancel and
   * starts the animation; INSTALLED shows remove and stops the animation.
   */
  private void updateButtons(Story story, Status installStatus) {
    if (!ready)
      return;

    if (story == null || story.id != storyId)
      return;

    // -1 means no download icon applies, so the download button stays hidden and the action button
    // stays shown.
    int newImageResource = -1;

    actionButton.setVisibility(View.VISIBLE);
    downloadButton.setVisibility(View.GONE);
    downloadProgress.setIndeterminate(false);
    shareButton.setVisibility(View.VISIBLE);
    removeButton.setVisibility(View.GONE);
    offlineButton.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
    audioIcon.setVisibility(story.dvsAudio ? View.VISIBLE : View.GONE);
    promoText.setVisibility(View.INVISIBLE);
    promoCarrot.setVisibility(View.INVISIBLE);

    actionButton.setImageResource(R.drawable.icon_play);

    tintButtons(story.colors.highlight);

    if (incompatible) {
      downloadProgress.setVisibility(View.GONE);
      tintButtons(story.colors.highlight);
      actionButton.setImageResource(R.drawable.icon_alert);
    } else {
      switch (installStatus.installation) {
        case UNINSTALLED:
        case UNINSTALLING:
          downloadProgress.setVisibility(View.GONE);
          offlineButton.setVisibility(View.VISIBLE);
          offlineButton.setEnabled(true);

          // Only stories with package assets swap the play button for the download button.
          if (story.packageAssets.length > 0)
            newImageResource = R.drawable.icon_download;

          tintButtons(story.colors.highlight);
          break;
        case INSTALLING:
          InstallProgress progress = installStatus.progress;
          updateProgress(progress);
          downloadProgress.setVisibility(View.VISIBLE);
          cancelButton.setVisibility(View.VISIBLE);
          cancelButton.setEnabled(true);
          if (!animating) {
            animating = true;
            handler.post(animRunnable);
          }
          if (story.packageAssets.length > 0)
            newImageResource = R.drawable.icon_cancel_download;
          tintButtons(story.colors.accent);
          break;
        case INSTALLED:
          downloadProgress.setVisibility(View.VISIBLE);
          downloadProgress.setProgress(100);

          // An installed story is the offline copy.
          removeButton.setVisibility(View.VISIBLE);
          removeButton.setEnabled(true);
          downloadProgress.setVisibility(View.GONE);
          animating = false;
          handler.removeCallbacks(animRunnable);
          break;
        default:
          break;
      }
    }
    if (newImageResource != -1) {
      // lastIconRes starts at 0, so the first icon is always loaded; after that, the drawable is
      // loaded again only when the icon changes.
      if (newImageResource != lastIconRes) {
        lastIconRes = newImageResource;
        downloadButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
          ResourcesCompat.getDrawable(getResources(), newImageResource, null), null, null);
      }
      downloadButton.setVisibility(View.VISIBLE);
      actionButton.setVisibility(View.INVISIBLE);
    }
  }

  private void updateProgress(InstallProgress progress) {
    if (progress != null) {
      // Shows at least 1% once progress is known, so the bar is never empty during a download.
      int percent = Math.max(progress.percentInstalled, 1);
      // For example, a reported 0 shows as 1 and a reported 40 shows as 40. A null progress leaves
      // the bar as it was.
      downloadProgress.setProgress(percent);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Hidden on every start until bindStory finds the story and shows it again.
    rootView.setVisibility(View.GONE);
    started = true;
    StoryPlayer.getInstance().getAnalyticsManager().setCurrentScreen(this, "UI_StoryPageActivity");
  }

  @Override
  public void onStop() {
    super.onStop();
    started = false;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Forwards install status changes to updateButtons on the UI thread, but only while the activity
   * is started.
   */
  private StoryListener stateListener = new StoryListener() {
    @Override
    public void updateStatus(final Story story,
                                 final Status newState) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (started)
            updateButtons(story, newState);
        }
      });
    }
  };

  /**
   * Rebinds the whole page on the UI thread when the catalog changes, so a story missing at first
   * appears once it is loaded.
   */
  private CatalogListener catalogListener = new CatalogListener() {
    @Override
    public void updateCatalog(StoryManager storyService) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (started)
            bindStory();
        }
      });
    }
  };

  /**
   * Registers both listeners, then resolves the story by id or else by package name and stores its
   * id. It tints the cancel button's anim_layer, found in the LayerDrawable drawn above its text,
   * with the story's primary color and resets it to level 0. Then it binds the page.
   */
  @Override
  protected final void onConnectedResume() {
    super.onConnectedResume();

    StoryManager storyService = getStoryManager();
    if (storyService != null) {
      storyService.addStoryListener(stateListener);
      storyService.addCatalogListener(catalogListener);

      Story story = storyService.getStory(storyId);

      if (story == null && storyPackage != null) {
        story = storyService.getStory(storyPackage);
        if (story != null) storyId = story.id;
      }

      if (story == null) {
        return;
      }

      int colorToFilter = story.colors.primary;
      PorterDuffColorFilter filter;
      filter = new PorterDuffColorFilter(colorToFilter, PorterDuff.Mode.SRC_IN);
      LayerDrawable layers = (LayerDrawable)cancelButton.getCompoundDrawables()[1];
      animLayer = layers.findDrawableByLayerId(R.id.anim_layer);
      if (animLayer instanceof ClipDrawable) {
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // users of the same resource.
        animLayer.mutate();
        animLayer.setColorFilter(filter);
      }
      animLayer.setLevel(0);

      bindStory();
    }
  }

  /**
   * Unregisters the listeners that onConnectedResume added and stops the animation, so no
   * callbacks reach a paused page.
   */
  @Override
  public void onPause() {
    super.onPause();
    StoryManager storyService = getStoryManager();
    if (storyService != null) {
      storyService.removeStoryListener(stateListener);
      storyService.removeCatalogListener(catalogListener);
    }
    handler.removeCallbacks(animRunnable);
    animating = false;
  }

  /**
   * The toolbar's up arrow acts like Back, with a key-press haptic.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Status bar color can only be set on Lollipop and later; any exception is swallowed.
   */
  private void setStatusBarColor(int statusBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        getWindow().setStatusBarColor(statusBarColor);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Records the state and switches the toolbar between an opaque primaryColor background with its
   * title and a transparent background without one.
   */
  private void setToolbarVisible(boolean visible) {

    toolbarVisible = visible;
    if (getDelegate().getSupportActionBar() != null)
      getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(visible);

    toolbar.setBackgroundColor(visible ? primaryColor : Color.TRANSPARENT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are passed to the superclass only while a story manager is available.
    if (getStoryManager() != null) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * @param resume true plays on from where the story was left, false starts it over.
   */
  private static void playStory(StoryPageActivity activity, long storyId, boolean resume) {
    StoryManager storyService = activity.getStoryManager();
    if (storyService != null) {
      // The story is looked up by the activity's stored id only to get the package name for the
      // play analytics event, which is logged after playback is requested.
      Story s = storyService.getStory(activity.storyId);
      AnalyticsManager analytics = StoryPlayer.getInstance().getAnalyticsManager();
      storyService.playStory(storyId, resume, activity);
      analytics.logEvent("ui", "play", s.packageName, "", 0);
    }
  }

}
