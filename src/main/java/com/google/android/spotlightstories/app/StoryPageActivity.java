/*
 * Displays one story's page for a long id taken from the launching intent, and turns taps into
 * story manager calls: install, cancel, play or resume, claim free, buy, share, uninstall, plus
 * opening the credits screen. onCreate binds the views and a scroll listener that drives poster
 * parallax and a toolbar that slides away and turns opaque. Once the story manager is reachable,
 * onConnectedResume registers a status listener and calls updateStory, which paints the page in
 * the story's colours and hands off to updateStatus; onPause removes the listener. Theme colours
 * are used first and are replaced by the story's palette, which the toolbar and status bar then
 * reuse.
 */
package com.google.android.spotlightstories.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.spotlightstories.AnalyticsManager;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

/**
 * Shows the story information (description, size, etc.). Allows installation, buying, sharing and playing the story.
 */
public class StoryPageActivity extends StoryServiceActivity {
	/**
	 * Intent extra key for the story id, read in onCreate and passed on under the same key to the
	 * credits screen.
	 */
	public static final String ARG_STORY_ID = "storyId";

	private static final String TAG = StoryPageActivity.class.getSimpleName();

	private long mStoryId;
	private Button mRemoveButton;
	private ImageView mPoster;
	private ImageButton mActionButton;
	private Button mDownloadButton;
	private ProgressBar mProgressBar;
	private ImageView mAudioIcon;
	private View mShowInfo;
	private Toolbar mToolbar;

	/**
	 * mPrimaryColor is the opaque toolbar background and the start of the fade-out;
	 * mPrimaryDarkColor is the status bar colour; mOpaqueToolbar records which toolbar mode the
	 * scroll listener is in.
	 */
	private int mPrimaryColor;
	private int mPrimaryDarkColor;
	private boolean mOpaqueToolbar;
	private ViewTreeObserver.OnScrollChangedListener mScrollListener;
	private Button mGiftButton;
	private Button mShareButton;
	private TextView mPromoText;

	/**
	 * Set only at the end of onCreate, so it stays false when the activity finishes early for a
	 * missing id, and updateStatus then never touches unbound views.
	 */
	private boolean mViewCreated = false;

	// Tracks the current download icon so that we don't repeatedly set the same icon.
	private int mLastDownloadIcon;
	private String mTitle;
	/**
	 * Set by updateStory from DeviceFilter; read by updateStatus and the action button listener,
	 * which then show the alert icon and dialog instead of acting.
	 */
	private boolean mStoryIncompatible = false;

	/**
	 * Status changes are posted with runOnUiThread so that updateStatus, which edits views, runs
	 * on the UI thread whichever thread reports them.
	 */
	private StoryManager.StoryListener mStoryListener = new StoryManager.StoryListener() {
		@Override
		public void updateStatus(final Story story, final StoryManager.Status status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StoryPageActivity.this.updateStatus(story, status);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mStoryId = intent.getLongExtra(ARG_STORY_ID, 0);
		}
		// A missing extra reads as 0, so 0 means no story: the activity finishes without inflating
		// a layout or wiring any listener.
		if (mStoryId == 0) {
			if (StoryPlayer.DEBUG) Log.e(TAG, "Unspecified show id in the intent");
			finish();
		} else {
			setContentView(R.layout.story_page_activity);

			// Default colours from the theme.
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = getTheme();
			// The same TypedValue is reused for both attributes; with resolveRefs true, data holds
			// the final colour value.
			theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
			mPrimaryColor = typedValue.data;
			theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
			mPrimaryDarkColor = typedValue.data;

			// Enable translucent status bar.
			Window window = getWindow();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				} catch (Exception e) { }
			} else {
				window.getDecorView().setSystemUiVisibility(0);
			}
			// Lets content lay out under the status bar, so the poster shows behind the
			// translucent bar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			setStatusBarColor(mPrimaryDarkColor);

			final ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
			mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
				// mPreviousScrollY feeds the per-event scroll delta; mToolbarOffset is the toolbar
				// translation, kept between -toolbarHeight and 0.
				private int mPreviousScrollY = scroller.getScrollY();
				private int mToolbarOffset = 0;

				@Override
				public void onScrollChanged() {
					int scrollY = scroller.getScrollY();

					// Parallax effect on the poster and audio icon.
					mPoster.setTranslationY(-scrollY * 0.3f);
					mAudioIcon.setTranslationY(-scrollY * 0.3f);

					int scrollDiff = scrollY - mPreviousScrollY;

					int toolbarHeight = mToolbar.getHeight();

					// Calculate the desired toolbar offset.
					int showInfoPos = (int) mShowInfo.getY() - scrollY;
					// Negative once the info pane's top passes under the toolbar. With a 56 px
					// toolbar and the pane at 500: scrollY 400 gives 100, offset 0; scrollY 470
					// gives 30, offset -26; scrollY 520 gives -20, offset -76, past -56, so the
					// toolbar turns opaque.
					int toolbarOffsetY = Math.min(showInfoPos - toolbarHeight, 0);
					if (toolbarOffsetY < 0) {
						// Once opaque, the toolbar moves by the scroll delta, clamped to
						// [-toolbarHeight, 0], so scrolling back up reveals it again: offset -56
						// and 20 px upward scroll gives -36.
						if (mOpaqueToolbar) {
							// Open and compact the toolbar without animation.
							mToolbarOffset = Math.min(Math.max(mToolbarOffset - scrollDiff, -toolbarHeight), 0);
						} else {
							// While translucent, the toolbar is pushed up in step with the info
							// pane.
							mToolbarOffset = toolbarOffsetY;
							if (toolbarOffsetY < -toolbarHeight) {
								// If the toolbar is fully compact, then make the toolbar opaque.
								setOpaqueToolbar(true);
								// The translucent status flag must be cleared for the window's
								// status bar colour to be drawn; the fade-out below sets it again.
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							}
						}
					} else if (showInfoPos > toolbarHeight && mOpaqueToolbar) {
						mToolbarOffset = toolbarOffsetY;
						mOpaqueToolbar = false;
						// Fade the toolbar colour out to transparent.
						ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mPrimaryColor,
								mPrimaryColor & 0x00FFFFFF);
						colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int color = (int) animation.getAnimatedValue();
								mToolbar.setBackgroundColor((Integer) animation.getAnimatedValue());
								// At zero alpha the fade is done, and setOpaqueToolbar(false)
								// hides the title and sets the transparent background.
								if ((color & 0xFF000000) == 0) {
									setOpaqueToolbar(false);
								}
							}
						});
						colorAnimation.setDuration(200);
						colorAnimation.start();

						// Restores the translucent status flag cleared when the toolbar went
						// opaque.
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					} else {
						// Here toolbarOffsetY is 0, so the toolbar rests fully shown.
						mToolbarOffset = toolbarOffsetY;
					}

					// Set the toolbar's translationY property
					mToolbar.setTranslationY(mToolbarOffset);
					// Stored for the next event's delta, which the opaque branch needs.
					mPreviousScrollY = scrollY;
				}
			};
			scroller.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

			mPoster = (ImageView) findViewById(R.id.poster);

			mAudioIcon = (ImageView) findViewById(R.id.dvsAudioIcon);

			mShowInfo = findViewById(R.id.show_info);

			mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

			mActionButton = (ImageButton) findViewById(R.id.action_button);
			// Shared by the round action button and the download button; updateStatus shows only
			// one of them at a time.
			View.OnClickListener actionButtonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final StoryManager manager = getStoryManager();
					if (manager != null) {
						final Story story = manager.getStory(mStoryId);
						StoryManager.Status status = manager.getStatus(story);
						if (mStoryIncompatible) {
							new AlertDialog.Builder(StoryPageActivity.this)
									.setTitle(R.string.story_incompatible_title)
									.setMessage(R.string.story_incompatible_message)
									.setPositiveButton(android.R.string.ok, null)
									.show();
						} else if (status.owned) {
							// A tap while INSTALLING cancels; UNINSTALLING has no case, so a tap
							// then does nothing.
							switch(status.installation) {
							case UNINSTALLED:
								manager.installStory(story, StoryPageActivity.this);
								break;
							case INSTALLING:
								manager.cancelInstall(story);
								break;
							case INSTALLED:
								// Offer to resume if this story was left unfinished.
								 if (PlayerActivity.getLastUnfinishedStoryId(StoryPageActivity.this) ==
										 mStoryId) {
									 new AlertDialog.Builder(StoryPageActivity.this)
											 .setTitle(R.string.resume_story_dialog_title)
											 .setMessage(R.string.resume_story_dialog_message)
											 .setPositiveButton(R.string.resume_story_button,
													 new DialogInterface.OnClickListener() {
												 @Override
												 public void onClick(DialogInterface dialog, int which) {
													 playStory(mStoryId, true);
												 }
											 })
											 .setNegativeButton(R.string.dont_resume_label,
													 new DialogInterface.OnClickListener() {
														 @Override
														 public void onClick(DialogInterface dialogInterface, int i) {
															 playStory(mStoryId, false);
														 }
													 })
											 .show();
								 } else {
									 playStory(mStoryId, false);
								 }
								break;
							}
						} else if (story.free) {
							manager.ownFreeStory(story, StoryPageActivity.this);
						} else {
							manager.buyStory(story, StoryPageActivity.this);
						}
					}
				}
			};
			mActionButton.setOnClickListener(actionButtonListener);
			mDownloadButton = (Button) findViewById(R.id.download_button);
			mDownloadButton.setOnClickListener(actionButtonListener);

			mPromoText = (TextView) findViewById(R.id.promo_text);

			mGiftButton = (Button) findViewById(R.id.gift_button);
			mGiftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final StoryManager manager = getStoryManager();
				}
			});

			mShareButton = (Button) findViewById(R.id.share_button);
			mShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final StoryManager manager = getStoryManager();
					if (manager != null) {
						final Story story = manager.getStory(mStoryId);
						manager.shareStory(story, StoryPageActivity.this);
					}
				}
			});

			Button creditsButton = (Button) findViewById(R.id.credits_button);
			creditsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(StoryPageActivity.this, CreditsActivity.class);
					intent.putExtra(ARG_STORY_ID, mStoryId);
					startActivity(intent);
				}
			});

			mRemoveButton = (Button) findViewById(R.id.remove_button);
			mRemoveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final StoryManager manager = getStoryManager();
					if (manager != null) {
						final Story story = manager.getStory(mStoryId);
						manager.uninstallStory(story, StoryPageActivity.this);
					}
				}
			});

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			// Moves the toolbar to the end of its parent's child list, so it draws above the
			// scrolling content.
			mToolbar.bringToFront();
			setSupportActionBar(mToolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				// The title stays hidden until the toolbar is opaque; setOpaqueToolbar toggles it.
				actionBar.setDisplayShowTitleEnabled(false);
			}
			mTitle = "";
			setOpaqueToolbar(false);

			// Set last so status updates only reach fully bound views.
			mViewCreated = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		StoryPlayer.getInstance()
				.getAnalyticsManager()
				.sendView("UI_storyPageActivity");
	}

	/**
	 * Loads the story, logs a view event, checks device compatibility, paints text and backgrounds
	 * in the story's colours, then applies the install status.
	 */
	private void updateStory() {
		final StoryManager manager = getStoryManager();
		if (manager != null) {
			final Story story = manager.getStory(mStoryId);

			AnalyticsManager mgr = StoryPlayer.getInstance().getAnalyticsManager();
			mgr.sendEvent("UI", "View", story.packageName, 0);
			mStoryIncompatible = !DeviceFilter.canPlayStory(this, story.packageName);

			ImageView poster = (ImageView) findViewById(R.id.poster);
			poster.setImageResource(story.posterId);

			mPrimaryColor = story.colors.primary;
			// Computed darker primary color for status bar
			float[] hsv = new float[3];
			Color.colorToHSV(mPrimaryColor, hsv);
			// Scales the HSV value by 0.8 for a darker status bar with the same hue and
			// saturation, e.g. value 1.0 becomes 0.8.
			hsv[2] *= 0.8f;
			mPrimaryDarkColor = Color.HSVToColor(hsv);

			setStatusBarColor(mPrimaryDarkColor);

			View infoPane = findViewById(R.id.show_info);
			infoPane.setBackgroundColor(story.colors.primary);

			TextView title = (TextView) findViewById(R.id.show_title);
			title.setText(story.title);
			title.setTextColor(story.colors.text);

			TextView subTitle = (TextView) findViewById(R.id.show_subtitle);
			subTitle.setText(story.subTitle);
			subTitle.setTextColor(story.colors.text);

			TextView description = (TextView) findViewById(R.id.show_description);
			description.setText(story.description);
			description.setTextColor(story.colors.text);

			TextView sizeDesc = (TextView) findViewById(R.id.show_size_desc);
			sizeDesc.setText(getResources().getString(R.string.story_size_desc, getSizeDescription(story.totalAssetSize)));
			sizeDesc.setTextColor(story.colors.text);

			StoryManager.Status status = manager.getStatus(story);
			// mStoryIncompatible must already be set, since updateStatus reads it to choose the
			// alert state.
			updateStatus(story, status);

			if (story.promotion) {
				mPromoText.setText(story.promotionText);
			}

			mTitle = story.title;
			getSupportActionBar().setTitle(mTitle);
			// Reapplies the current mode so an opaque toolbar picks up the story's primary colour.
			setOpaqueToolbar(mOpaqueToolbar);
		}
	}

	/**
	 * Resets every control to a default, then adjusts per state; a downloadIcon other than -1
	 * swaps the action button for the download button showing that icon and a size label.
	 */
	private void updateStatus(Story story, StoryManager.Status status) {
		// Ignores updates for other stories and any arriving before onCreate finished binding
		// views.
		if (mViewCreated && story.id == mStoryId) {
			// -1 to disable, otherwise the drawable id.
			int downloadIcon = -1;
			String downloadSize = null;

			mActionButton.setVisibility(View.VISIBLE);
			mDownloadButton.setVisibility(View.INVISIBLE);
			mProgressBar.setIndeterminate(false);
			mGiftButton.setVisibility(View.GONE);
			mShareButton.setVisibility(View.VISIBLE);
			mRemoveButton.setVisibility(View.GONE);
			mAudioIcon.setVisibility(story.dvsAudio ? View.VISIBLE : View.GONE);
			mPromoText.setVisibility(View.GONE);


			if (mStoryIncompatible) {
				mProgressBar.setVisibility(View.GONE);
				setActionButtonBG(story.colors.highlight);
				mActionButton.setImageResource(R.drawable.icon_alert);
			} else if (status.owned) {
				switch (status.installation) {
				case INSTALLING:
					// Shows determinate progress with a pause icon; tapping then cancels the
					// install.
					updateInstallProgress(status.progress);
					mProgressBar.setVisibility(View.VISIBLE);
					downloadIcon = R.drawable.icon_pause;
					downloadSize = getSizeDescription(story.totalAssetSize);
					setActionButtonBG(story.colors.highlight);
					break;
				case UNINSTALLING:
				// An uninstall in progress looks the same as not installed.
				case UNINSTALLED:
					mProgressBar.setVisibility(View.GONE);
					downloadIcon = R.drawable.ic_cloud_download_white_24dp;
					downloadSize = getSizeDescription(story.totalAssetSize);
					setActionButtonBG(story.colors.highlight);
					break;
				case INSTALLED:
					mProgressBar.setVisibility(View.GONE);
					mRemoveButton.setVisibility(View.VISIBLE);
					mActionButton.setImageResource(R.drawable.icon_play);
					setActionButtonBG(story.colors.accent);
					break;
				}
			} else {
				mProgressBar.setVisibility(View.GONE);
				downloadSize = getSizeDescription(story.totalAssetSize);
				setActionButtonBG(story.colors.highlight);
				if (story.free) {
					downloadIcon = R.drawable.icon_download;
				} else {
					downloadIcon = R.drawable.icon_download;
					setActionButtonBG(story.colors.accent);
				}
				// A promotion shows its text on top and forces the accent background.
				if (story.promotion) {
					mPromoText.setVisibility(View.VISIBLE);
					mPromoText.bringToFront();
					setActionButtonBG(story.colors.accent);
				}
			}
			if (downloadIcon != -1) {
				// Loads the drawable only when the icon changes, since this runs on every status
				// callback.
				if (downloadIcon != mLastDownloadIcon) {
					mLastDownloadIcon = downloadIcon;
					mDownloadButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							ResourcesCompat.getDrawable(getResources(), downloadIcon, null), null, null);
				}
				mDownloadButton.setVisibility(View.VISIBLE);
				mActionButton.setVisibility(View.INVISIBLE);
				mDownloadButton.setText(downloadSize);
			}
		}
	}

	/**
	 * Integer division truncates: 1.5 GB gives "1 GB", exactly 1 GB is not greater than GB and
	 * gives "1024 MB", and 700 KB gives "0 MB".
	 */
	private String getSizeDescription(long bytes) {
		final long MB = 1024 * 1024;
		final long GB = 1024 * MB;

		return bytes > GB ? String.format("%d GB", bytes / GB) : String.format("%d MB", bytes / MB);
	}

	/**
	 * Colours both buttons alike; for a ripple background it tints the layer with id
	 * ripple_oval_shape, a plain GradientDrawable is tinted directly, and other drawable types are
	 * left as they are.
	 */
	private void setActionButtonBG(int color) {
		Drawable bg = mActionButton.getBackground();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bg instanceof RippleDrawable) {
			RippleDrawable ripple = (RippleDrawable) bg;
			bg = ripple.findDrawableByLayerId(R.id.ripple_oval_shape);
		}
		if (bg instanceof GradientDrawable) {
			((GradientDrawable) bg).setColor(color);
		}
		bg = mDownloadButton.getBackground();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bg instanceof RippleDrawable) {
			RippleDrawable ripple = (RippleDrawable) bg;
			bg = ripple.findDrawableByLayerId(R.id.ripple_oval_shape);
		}
		if (bg instanceof GradientDrawable) {
			((GradientDrawable) bg).setColor(color);
		}
	}

	/**
	 * A null progress leaves the bar unchanged. The float result is truncated when cast, e.g. 0.4
	 * becomes 1 and 57.9 becomes 57.
	 */
	private void updateInstallProgress(StoryManager.InstallProgress progress) {
		if (progress != null) {
			// Floors the value at 1, so a started install never looks empty.
			int percent = (int) Math.max(progress.percentInstalled, 1.f);
			mProgressBar.setProgress(percent);
		}
	}

	/**
	 * The listener is added before updateStory so that changes arriving later still reach
	 * updateStatus; the install notification is dismissed once the story is installed.
	 */
	@Override
	protected void onConnectedResume() {
		super.onConnectedResume();

		StoryManager manager = getStoryManager();
		if (manager != null) {
			manager.addStoryListener(mStoryListener);
			updateStory();
			Story story = manager.getStory(mStoryId);
			if (manager.getInstallStatus(story) == StoryManager.InstallStatus.INSTALLED) {
				getStoryManager().cancelNotification(mStoryId);
			}
		}
	}

	/**
	 * Balances the registration in onConnectedResume so no status callbacks arrive while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (getStoryManager() != null) {
			getStoryManager().removeStoryListener(mStoryListener);
		}
	}

	/**
	 * The Up arrow behaves like Back; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Starts playback of the story.
	 */
	private void playStory(long storyId, boolean autoResumeLast) {
		StoryManager manager = getStoryManager();
		if (manager != null) {
			// Indicate the startup by setting the progress bar to indeterminate.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setIndeterminate(true);
			mActionButton.setImageDrawable(null);

			manager.playStory(storyId, autoResumeLast, StoryPageActivity.this);
		}
	}

	private void setStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				getWindow().setStatusBarColor(color);
			} catch (Exception e) { }
		}
	}

	/**
	 * Opaque shows the title over mPrimaryColor; otherwise the title is hidden and the background
	 * is fully transparent.
	 */
	private void setOpaqueToolbar(boolean opaque) {
		mOpaqueToolbar = opaque;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(opaque);
		}
		mToolbar.setBackgroundColor(opaque ? mPrimaryColor : 0x00000000);
	}
}
