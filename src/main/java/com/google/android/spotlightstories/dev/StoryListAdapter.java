/*
 * Shows one list row per story package, with its name and tag, source path, modified time, a
 * status colour, a spinning "installing" icon, a progress bar and an action button. getView binds
 * each row and sets a fresh ItemInfo as the row's tag; the click listeners and updateItemUI read
 * that tag back to find the row's story. Depending on the story's current status, the action
 * button installs, cancels or uninstalls through StoryInstaller, and install progress callbacks
 * post row updates. The selection is kept as a position and reported to the Owner, which is also
 * asked to refresh after a confirmed removal.
 */
package com.google.android.spotlightstories.dev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.spotlightstories.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoryListAdapter extends BaseAdapter {
    private static final String TAG = StoryListAdapter.class.getSimpleName();
    /**
     * ARGB colours: the selected colour is black at alpha 0x1a, and the unselected colour is fully
     * transparent.
     */
    public static final int SelectedColor = 0x1a000000;
    public static final int UnselectedColor = 0x00000000;

    /**
     * Created anew on each bind, so even a recycled row view's tag always matches the story it
     * currently shows.
     */
    private class ItemInfo {
        final int position;
        final StoryPackage story;
        float percentInstalled = 0.0f;
        ItemInfo( int _position, StoryPackage _story ) {
            position = _position;
            story = _story;
        }
    }

    /** What the adapter calls back: dev.StoryListFragment, or its older copy debug.StoryListFragment. */
    public interface Owner {
        void refresh();
        void onSelectStory( int position, StoryPackage story );
    }

    private Owner mOwner;
    private Context mContext;
    private LayoutInflater mInflater = null;
    private ArrayList<StoryPackage> mItems = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;
    /**
     * Kept so that the next click can clear this row's highlight.
     */
    private View mSelectedView;
    private RotateAnimation mSpinAnim;

    public StoryListAdapter( Owner owner, Context context ) {
        mOwner = owner;
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // One shared animation that turns its view from 359° down to 0° about the view's centre,
        // once per second, repeating forever.
        mSpinAnim = new RotateAnimation( 359.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
        mSpinAnim.setRepeatCount(Animation.INFINITE);
        mSpinAnim.setRepeatMode( Animation.RESTART);
        mSpinAnim.setDuration(1000);
    }

    public ArrayList<StoryPackage> getItems() {
        return mItems;
    }

    public void setSelectedPosition( int position ) {
        mSelectedPosition = position;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem( int position ) {
        return mItems.get( position );
    }

    public long getItemId( int position ) {
        // The id comes from the story's hashCode, so it follows the story rather than its
        // position.
        return mItems.get(position).hashCode();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate( R.layout.launcher_story_list_row, null );
        }

        // Start the spin animation on the status image view
        final ImageView statusImage = (ImageView)v.findViewById( R.id.imageStatus );
        // Every row spins, but rows that aren't installing show the empty drawable, so nothing
        // visible turns.
        statusImage.startAnimation( mSpinAnim );

        // Get details about the story package at this row
        final StoryPackage story = mItems.get( position );
        final ItemInfo itemInfo = new ItemInfo( position, story );
        v.setTag( itemInfo );

        // Story name and tag, optionally
        final TextView name = (TextView)v.findViewById(R.id.textName);
        name.setText(story.storyName + (story.tag.isEmpty() ? "" : " (" + story.tag + ")"));

        // Story location
        final TextView location = (TextView)v.findViewById(R.id.textLocation);
        location.setText(story.sourcePath);

        // Story last modified time
        final TextView lastModifiedTime = (TextView)v.findViewById(R.id.textLastModifiedTime);
        final DateFormat dateFormat = DateFormat.getDateTimeInstance();
        lastModifiedTime.setText(dateFormat.format(new Date(story.timeLastModified)));

        // Set up the button
        final ImageButton actionButton = (ImageButton)v.findViewById( R.id.buttonAction );
        // The button's tag is its row, so the action listener reaches the row's ItemInfo through
        // two getTag calls.
        actionButton.setTag( v );
        actionButton.setOnClickListener( mActionListener );

        // Listen for clicks on the main view as well
        v.setOnClickListener( mSelectListener );

        // Set our selected background color
        v.setBackgroundColor( mSelectedPosition == position ? SelectedColor : UnselectedColor );

        updateItemUI( v );

        return v;
    }

    /**
     * Installed UNPACKED stories are deleted only after confirmation, and the owner then refreshes
     * the list. Other installed stories are uninstalled at once. Installing ones are cancelled,
     * since uninstall blocks until the task exits. Anything else starts an install whose progress
     * callbacks update the row and show error messages as toasts.
     */
    private View.OnClickListener mActionListener = new View.OnClickListener() {
        @Override public void onClick( View v ) {
            final View parentView = (View)v.getTag();
            final ItemInfo info = (ItemInfo)parentView.getTag();
            final StoryInstaller.Status installStatus = StoryInstaller.getStatus( info.story );
            if (installStatus == StoryInstaller.Status.INSTALLED) {
                if (info.story.location == StoryPackage.Location.UNPACKED) {
                    // Show a confirmation dialog, and wipe this one out if confirmed...
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Please confirm...")
                            .setMessage("If you continue, this story will be permanently removed. Are you sure you want to do that?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    StoryInstaller.uninstall( info.story );
                                    mOwner.refresh();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
                else {
                    StoryInstaller.uninstall( info.story );
                }
            }
            else if (installStatus == StoryInstaller.Status.INSTALLING) {
                StoryInstaller.uninstall( info.story );
            }
            else {
                StoryInstaller.install(v.getContext(), info.story, new StoryInstaller.ProgressListener() {
                    @Override
                    public boolean onProgressUpdate( final StoryInstaller.Progress progress ) {
                        // Report progress, fire and forget...
                        parentView.post( new Runnable() {
                            @Override public void run() {
                                if (progress.error) {
                                    Toast.makeText( mContext, progress.comment, Toast.LENGTH_SHORT ).show();
                                }
                                updateItemUI(parentView);
                            }
                        });
                        return true;
                    }
                });
            }
            // Redraws at once so that the button and colour show the new state, such as
            // INSTALLING, without waiting for a callback.
            updateItemUI( parentView );
        }
    };

    private View.OnClickListener mSelectListener = new View.OnClickListener() {
        @Override public void onClick( View v ) {
            final ItemInfo info = (ItemInfo)v.getTag();
                if (mSelectedView != null) {
                    mSelectedView.setBackgroundColor( UnselectedColor );
                }
                v.setBackgroundColor( SelectedColor );
                mSelectedPosition = info.position;
                mSelectedView = v;
                mOwner.onSelectStory( info.position, info.story );
            }
    };

    private void updateItemUI( View v ) {
        final ItemInfo info = (ItemInfo)v.getTag();
        final StoryInstaller.Status installStatus = StoryInstaller.getStatus( info.story );

        // Set the status image view to the appropriate 'installing' icon
        final ImageView statusImage = (ImageView)v.findViewById( R.id.imageStatus );
        // The loop drawable appears only while installing, which makes the shared spin visible.
        statusImage.setImageResource( installStatus == StoryInstaller.Status.INSTALLING ? R.drawable.loop : R.drawable.empty );

        // Set the UI according to the status
        final ImageButton actionButton = (ImageButton)v.findViewById( R.id.buttonAction );
        final View statusColor = v.findViewById( R.id.statusColor );

        if (installStatus == StoryInstaller.Status.INSTALLED) {
            actionButton.setImageResource( info.story.location == StoryPackage.Location.UNPACKED ? R.drawable.trash : R.drawable.eject );
            // Opaque green for installed, blue for installing and red for not installed.
            statusColor.setBackgroundColor(0xff00aa00);
        }
        else if (installStatus == StoryInstaller.Status.INSTALLING) {
            actionButton.setImageResource( R.drawable.close );
            statusColor.setBackgroundColor( 0xff0000aa );
        }
        else {
            actionButton.setImageResource(R.drawable.download);
            statusColor.setBackgroundColor( 0xffaa0000 );
        }

        // Set the install progress
        float progress = StoryInstaller.getPercentInstalled(info.story) / 100;
        progress = (progress >= 1 ? 0 : progress);
        v.findViewById(R.id.progress).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, progress));
        v.findViewById(R.id.progressInv).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1 - progress));
    }
}
