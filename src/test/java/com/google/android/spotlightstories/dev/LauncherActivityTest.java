/*
 * Exercises the developer launcher: listing downloaded story zips and unpacked stories, installing
 * and ejecting zips, launching FullscreenActivity with a built command line, making shortcuts and
 * cleaning data from the debug tab. Each test lays out files, then start() builds the activity,
 * asks it to refresh and lays out the list so its rows exist as child views. row() finds a row by
 * the location it shows and status() reads its colour. Installs run on AsyncTask's serial
 * executor, so waitForInstalls() queues a marker behind them. cleanUp destroys the activity and
 * removes only files that carry this run's tag.
 */
package com.google.android.spotlightstories.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.util.StreamUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The developer launcher as LauncherActivity, StoryListFragment and StoryInstaller run it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Status colours read from a row's statusColor background; the assertions show RED for not
     * installed, BLUE for queued after a click, and GREEN for installed.
     */
    private static final int RED = 0xffaa0000, BLUE = 0xff0000aa, GREEN = 0xff00aa00;
    private final Application app = RuntimeEnvironment.getApplication();
    // The code reads these fixed paths, which test runs on one machine share: each test's files
    // there have names of their own, and it removes them.
    private final String tag = "t" + System.nanoTime();
    /**
     * The tag in the file name shows up in the row's name, e.g. "windyday (t123)" for tag t123.
     */
    private final File zip = new File("/sdcard/Download/package-windyday-" + tag + ".zip");
    /**
     * Zips install into content/ below this folder.
     */
    private final File sdcardAppDir = new File("/sdcard/" + app.getPackageName());
    private final File dataDir = new File(app.getApplicationInfo().dataDir);
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;

    @After
    public void cleanUp() {
        // controller stays null when a test fails before start().
        if (controller != null) controller.pause().stop().destroy();
        zip.delete();
        // listFiles gives null when the content folder does not exist yet, which the loop treats
        // as empty.
        File[] made = new File(sdcardAppDir, "content").listFiles();
        for (File file : made == null ? new File[0] : made) {
            // Install folders ("package-windyday-<tag>-...") and fixtures ("d-<tag>") carry the
            // tag; other runs' files are left alone.
            if (file.getName().contains(tag)) StreamUtil.deleteRecursively(file);
        }
    }

    /**
     * Creates missing parent folders, writes the text as UTF-8 and returns the same file so
     * callers can keep it.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Each entry's content is "-- " followed by its own name, so every entry is a small non-empty
     * file.
     */
    private void makeZip(String... entries) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("-- " + entry).getBytes("UTF-8"));
            }
        }
    }

    /** An unpacked story as the main app installs it: content/D/S/app.lua. */
    private File makeUnpacked(String name) throws Exception {
        // makeUnpacked("buggynight") writes content/buggynight-dir/buggynight/app.lua and
        // content/buggynight-dir/lib/libmoxie.so and returns content/buggynight-dir, which becomes
        // the -root of the launch command line.
        write(new File(dataDir, "content/" + name + "-dir/" + name + "/app.lua"), "-- app");
        write(new File(dataDir, "content/" + name + "-dir/lib/libmoxie.so"), "elf");
        return new File(dataDir, "content/" + name + "-dir");
    }

    private ListView start() {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher = controller.get();
        // The list is filled from work posted to the main looper, which idle() then runs.
        LauncherActivity.refresh(launcher);
        return idle();
    }

    private ListView idle() {
        // Runs the adapter updates posted so far before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) launcher.findViewById(android.R.id.list);
        // A 480x4000 layout gives room for enough rows to exist as children; row() searches only
        // children, so a row laid out past that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Waits for the installs queued so far on AsyncTask's serial executor and shows their results. */
    private void waitForInstalls() throws InterruptedException {
        // The serial executor runs tasks one at a time in order, so the latch opens only after
        // every install queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Ten seconds is the limit; a hung install fails the test here instead of blocking it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Install results are posted back to the main looper; idling shows them in the rows.
        idle();
    }

    /** The row of the package at that location (other runs' packages may be listed too). */
    private static View row(ListView list, File location) {
        // Returns null when no row shows that location, which the debug-tab test relies on after a
        // story is removed.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textLocation).equals(location.getPath())) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int status(View row) {
        // The cast fails if the status view's background is anything but a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.statusColor).getBackground()).getColor();
    }

    @Test
    public void listsDownloadedZipsAndUnpackedStoriesNewestFirst() throws Exception {
        makeZip("windyday/app.lua");
        // The zip is made an hour older than the unpacked story, so the unpacked story must be
        // listed first.
        zip.setLastModified(System.currentTimeMillis() - 3600000);
        makeUnpacked("buggynight");

        ListView list = start();

        View first = row(list, new File(dataDir, "content/buggynight-dir")), second = row(list, zip);
        assertTrue(list.indexOfChild(first) < list.indexOfChild(second));
        assertEquals("buggynight", text(first, R.id.textName));
        assertEquals(GREEN, status(first));
        assertEquals("windyday (" + tag + ")", text(second, R.id.textName));
        assertEquals(RED, status(second));
    }

    @Test
    public void installsAZipWithProgressRemovesItAndCancelsAQueuedInstall() throws Exception {
        makeZip("windyday/app.lua", "windyday/scene.lua");
        ListView list = start();
        View row = row(list, zip), action = row.findViewById(R.id.buttonAction);
        // The package object is taken now so its installPath can be read after the install.
        StoryPackage story = (StoryPackage) list.getItemAtPosition(list.getPositionForView(row));
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the serial executor, so the first click's install stays queued and cannot start.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            // An interrupt only ends the wait early; the latch is opened in finally anyway.
            try { busy.await(); } catch (InterruptedException e) { }
        });
        try {
            action.performClick(); // queued behind the busy task
            assertEquals(BLUE, status(row));
            // The second click cancels the queued install, and the row must turn red again even
            // though the task never ran.
            action.performClick(); // cancel: must come back although the task never ran
            assertEquals(RED, status(row));
            action.performClick();
            assertEquals(BLUE, status(row));
        } finally {
            // Opened in finally so a failed assertion still frees the executor; otherwise
            // waitForInstalls would time out.
            busy.countDown();
        }
        waitForInstalls();

        assertEquals(GREEN, status(row));
        File installDir = new File(story.installPath);
        // The install folder sits in content/ under the app's sdcard folder and is named after the
        // zip plus a suffix.
        assertEquals(new File(sdcardAppDir, "content").getPath(), installDir.getParent());
        assertTrue(installDir.getName().startsWith("package-windyday-" + tag + "-"));
        assertTrue(new File(installDir, "windyday/scene.lua").isFile());
        // The ".incomplete" sibling must be gone once the install has finished.
        assertFalse(new File(story.installPath + ".incomplete").exists());

        // Ejecting deletes the install folder but keeps the zip, so the row turns red and can be
        // installed again.
        action.performClick(); // eject
        assertFalse(installDir.exists());
        assertTrue(zip.exists());
        assertEquals(RED, status(row));
    }

    @Test
    public void aZipGoneBeforeItsInstallIsReportedAndStaysUninstalled() throws Exception {
        makeZip("windyday/app.lua");
        View row = row(start(), zip);
        // The zip vanishes after it was listed but before its install runs.
        zip.delete();
        row.findViewById(R.id.buttonAction).performClick();
        waitForInstalls();
        assertEquals("Failed to install " + zip + "!", ShadowToast.getTextOfLatestToast());
        assertEquals(RED, status(row));
    }

    @Test
    public void launchStartsFullscreenWithTheSelectedStorysCommandLine() throws Exception {
        File root = makeUnpacked("buggynight");
        ListView list = start();
        View launch = launcher.findViewById(R.id.buttonLaunch);
        // With no story selected, Launch only shows a toast and starts nothing.
        launch.performClick();
        assertEquals("Choose an installed story.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) launcher).getNextStartedActivity());

        row(list, root).performClick();
        ((CheckBox) launcher.findViewById(R.id.checkBoxRecord)).setChecked(true);
        ((EditText) launcher.findViewById(R.id.cmdlineParamText)).setText("-scene intro");
        launch.performClick();

        Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // The options are built in this order: shared folder, root, package, reason, record file,
        // then the user's text.
        assertEquals("-shared " + new File(dataDir, "shared") + " -root " + root
                + " -package buggynight -reason browser_play -record replay.rec -scene intro",
            started.getStringExtra(TestReceiver.EXTRA_OPTIONS));
        File lib = new File(started.getStringExtra(TestReceiver.EXTRA_NATIVE_LIB_PATH));
        // The native library path is a folder inside libcache that holds a copy of the story's
        // libmoxie.so.
        assertEquals(new File(dataDir, "libcache").getPath(), lib.getParent());
        assertTrue(new File(lib, "libmoxie.so").isFile());
    }

    @Test
    public void aNativeLibraryThatCannotBeCachedIsNotHandedOn() throws Exception {
        File root = makeUnpacked("buggynight");
        // A plain file where the libcache folder belongs means the library cannot be copied; the
        // launch still goes ahead, with no library path.
        write(new File(dataDir, "libcache"), "a file where the cache folder goes");
        row(start(), root).performClick();
        launcher.findViewById(R.id.buttonLaunch).performClick();
        assertEquals("Launching \"buggynight\"!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) launcher).getNextStartedActivity().getStringExtra(TestReceiver.EXTRA_NATIVE_LIB_PATH));
    }

    @Test
    public void replayAndRecordExcludeEachOther() throws Exception {
        File root = makeUnpacked("buggynight");
        row(start(), root).performClick();
        CheckBox record = (CheckBox) launcher.findViewById(R.id.checkBoxRecord);
        record.setChecked(true);
        ((CheckBox) launcher.findViewById(R.id.checkBoxPlayback)).setChecked(true);
        // Checking playback clears record.
        assertFalse(record.isChecked());
        launcher.findViewById(R.id.buttonLaunch).performClick();
        String options = shadowOf((Activity) launcher).getNextStartedActivity().getStringExtra(TestReceiver.EXTRA_OPTIONS);
        // The text field is empty here, so the options end with a trailing space after the replay
        // file.
        assertTrue(options.endsWith(" -reason browser_play -replay replay.rec "));
    }

    @Test
    public void makeShortcutBroadcastsAShortcutThatShortcutActivityOpens() throws Exception {
        File root = makeUnpacked("buggynight");
        row(start(), root).performClick();
        ((EditText) launcher.findViewById(R.id.cmdlineParamText)).setText("-scene intro");
        launcher.findViewById(R.id.buttonMakeShortcut).performClick();

        // Making a shortcut finishes the launcher.
        assertTrue(launcher.isFinishing());
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut request is the last broadcast sent.
        Intent add = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        // With "-scene intro" the shortcut is named "buggynight-intro".
        assertEquals("buggynight-intro", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon resource name resolves back to R.drawable.linehat.
        assertEquals(R.drawable.linehat, app.getResources().getIdentifier(icon.resourceName, null, null));
        Intent shortcut = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());

        // create() alone is enough: ShortcutActivity starts FullscreenActivity and finishes.
        ShortcutActivity trampoline = Robolectric.buildActivity(ShortcutActivity.class, shortcut).create().get();
        Intent started = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra(TestReceiver.EXTRA_OPTIONS).endsWith("-package buggynight -reason browser_play -scene intro"));
        // The native library path is passed on from the shortcut unchanged.
        assertEquals(shortcut.getStringExtra(TestReceiver.EXTRA_NATIVE_LIB_PATH),
            started.getStringExtra(TestReceiver.EXTRA_NATIVE_LIB_PATH));
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void debugTabCleansPersistedDataAndAfterConfirmingAllShows() throws Exception {
        // Shared data in the data folder and on the sdcard, plus one story in each place.
        File shared = write(new File(dataDir, "shared/state"), "1");
        File sdShared = write(new File(sdcardAppDir, "shared/state-" + tag), "1");
        File unpacked = makeUnpacked("buggynight");
        File sdStory = write(new File(sdcardAppDir, "content/d-" + tag + "/windyday/app.lua"), "-- app");
        start();
        // Tab 1 is the debug tab.
        launcher.getTabHost().setCurrentTab(1);

        launcher.findViewById(R.id.buttonCleanPersist).performClick();
        assertFalse(shared.exists());
        assertFalse(sdShared.exists());
        // Cleaning persisted data removes both shared folders but leaves installed stories.
        assertTrue(unpacked.exists());

        launcher.findViewById(R.id.buttonCleanShows).performClick();
        // Cleaning shows asks first; nothing is deleted before the dialog is confirmed.
        assertTrue(unpacked.exists());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes, and its toast appears, only after work posted to the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertFalse(unpacked.exists());
        assertFalse(sdStory.exists());
        launcher.getTabHost().setCurrentTab(0);
        // Back on the list tab, the removed story has no row.
        assertNull(row(idle(), unpacked));
    }
}
