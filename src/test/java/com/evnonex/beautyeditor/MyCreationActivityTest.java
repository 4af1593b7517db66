/*
 * Tests My Creation and the screens around it: the grid of saved pictures, selection with delete
 * and share, the viewer it opens, and the Save and Share screens. setUp fills the SelfieCamera
 * folder on external storage with red, green and blue pictures, plus files the grid must skip.
 * Screens are checked by colour: drawn() renders the window and reads the colour at a view's
 * centre, and color() gives the colour a file was made in from its name. Shares are compared with
 * the provider URIs that uri() builds, read from the chooser's wrapped intent or from the started
 * intent itself. idleUntil() sleeps and advances the main looper until a condition holds.
 */
package com.evnonex.beautyeditor;

import static com.evnonex.beautyeditor.MyCreationActivity.imagePaths;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.qcamera.photolab.R;
import com.qcamera.photolab.host.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** My Creation, the viewer it opens, and the Save and Share screens. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    /**
     * The folder the app lists, under external storage.
     */
    File dir = new File(Environment.getExternalStorageDirectory(), "SelfieCamera");
    /**
     * The three pictures the grid should show; the first letter of each name is its colour.
     */
    List<File> files = Arrays.asList(new File(dir, "r.jpg"), new File(dir, "g.jpeg"), new File(dir, "b.png"));

    /** Red r.jpg, green g.jpeg, blue b.png in the app folder; beside them a .JPG, a .txt and a subfolder's .png. */
    @Before
    public void setUp() throws Exception {
        // The selection is a static list, so it is cleared before each test.
        MyCreationActivity.selectedPositions.clear();
        // FileProvider keeps the external folder of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        for (int i = 0; i < 3; i++) {
            Pictures.save(Pictures.plain(30, 30, new int[]{Color.RED, Color.GREEN, Color.BLUE}[i]), files.get(i));
        }
        // An upper-case .JPG, a .txt and a picture in a subfolder, all black; the three-tile
        // checks require the grid to show none of them.
        for (String name : new String[]{"k.JPG", "k.txt", "sub/k.png"}) {
            Pictures.save(Pictures.plain(30, 30, Color.BLACK), new File(dir, name));
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms real sleep plus 10 ms of looper clock, so both other threads
        // and delayed main-thread posts can advance.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The colour (R, G, B, else ?) in the view's middle, drawn as a screen would: Robolectric draws nothing. */
    static char drawn(View view) {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's top left in the root bitmap, so the sample falls at
        // the view's centre.
        int pixel = bitmap.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        // The top bit of each channel forms an index: pure red 255, 0, 0 gives 4 and 'R', green
        // gives 2 and 'G', blue gives 1 and 'B'. Black gives 0 and '?', so the black extras never
        // pass for a picture.
        return "?BG?R???".charAt((Color.red(pixel) >> 7) * 4 + (Color.green(pixel) >> 7) * 2 + (Color.blue(pixel) >> 7));
    }

    /** The colour a file was made in: its name's first letter. */
    static char color(String path) {
        // "r.jpg" gives 'R'.
        return new File(path).getName().toUpperCase().charAt(0);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MyCreationActivity open() throws InterruptedException {
        // My Creation is started with no intent.
        MyCreationActivity screen = start(MyCreationActivity.class, null);
        // Waits for the latest dialog to close before tiles are read.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    static View tile(MyCreationActivity screen, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // the tile must be on screen.
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** One character a tile, e.g. "BGR". */
    static String tiles(MyCreationActivity screen, Function<View, Object> look) {
        String tiles = "";
        // One look per adapter item, in adapter order.
        for (int i = 0; i < ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            tiles += look.apply(tile(screen, i));
        }
        return tiles;
    }

    static Menu menu(Activity screen, int toolbar) {
        return ((Toolbar) screen.findViewById(toolbar)).getMenu();
    }

    /**
     * Presses a button on the latest dialog, then idles so the work its handler posted runs.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    static Intent sent(Activity screen) {
        // The intent actually sent rides in EXTRA_INTENT of the started one, as a chooser carries
        // it.
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Uri uri(String path) {
        // The URI the app's FileProvider gives for a file in the SelfieCamera folder.
        return Uri.parse("content://com.qcamera.photolab.provider/external/SelfieCamera/" + new File(path).getName());
    }

    /** Installs the app, taking images sent to it. */
    static void install(String app) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(packages.addActivityIfNotPresent(new ComponentName(app, "Share")).getComponentName(), filter);
    }

    @Test
    public void listsTheFolderImagesInLoadOrderInAThreeColumnGrid() throws Exception {
        MyCreationActivity screen = open();
        // The dir.listFiles order, limited to the three pictures; the reduce puts each letter in
        // front, reversing the order, so r, g, b read as "BGR".
        String order = Arrays.stream(dir.listFiles()).filter(files::contains).map(f -> "" + color(f.getPath())).reduce("", (a, b) -> b + a);
        // Waits until every tile has drawn its picture in that order.
        idleUntil(() -> tiles(screen, MyCreationActivityTest::drawn).equals(order));
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rlNoImage).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheNoImageLayout() throws Exception {
        // Only the three pictures are deleted; the skipped files stay, yet the folder is still
        // shown as empty.
        files.forEach(File::delete);
        MyCreationActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void tapOpensTheViewerAtThatImage() throws Exception {
        MyCreationActivity screen = open();
        tile(screen, 1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(imagePaths.get(1), intent.getStringExtra("img_path"));
        // The viewer gets the index and isFromMain set to true, and My Creation finishes behind
        // it.
        assertTrue(intent.getIntExtra("id", -1) == 1 && intent.getBooleanExtra("isFromMain", false) && screen.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndBackLeavesSelectionFirst() throws Exception {
        MyCreationActivity screen = open();
        Menu menu = menu(screen, R.id.toolbar_myCreation);
        // 1 where a tile's selection mark shows, else 0.
        Function<View, Object> marked = tile -> tile.findViewById(R.id.selectionMark).getVisibility() == View.VISIBLE ? 1 : 0;
        assertFalse(menu.findItem(R.id.action_Detele).isVisible());
        // A long press starts selection mode with tile 0 selected and brings up delete and share.
        tile(screen, 0).performLongClick();
        assertTrue(menu.findItem(R.id.action_Detele).isVisible() && menu.findItem(R.id.action_Share).isVisible());
        tile(screen, 2).performClick();
        // Tapping 2 adds it and tapping 0 again removes it, leaving only tile 2 marked.
        tile(screen, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("001", tiles(screen, marked));
        // The first back only clears the selection and hides the actions.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000", tiles(screen, marked));
        assertFalse(menu.findItem(R.id.action_Share).isVisible() || screen.isFinishing());
        // With nothing selected, back leaves for the camera.
        screen.onBackPressed();
        assertEquals(SelfiCamera.class.getName(), started(screen));
        assertTrue(screen.isFinishing());

        // a selection does not outlive its screen
        tile(screen, 1).performLongClick();
        // A fresh screen shows no marks, although a tile was long-pressed on the old one.
        assertEquals("000", tiles(open(), marked));
    }

    @Test
    public void deleteRemovesTheSelectedFilesAfterYes() throws Exception {
        MyCreationActivity screen = open();
        File first = new File(imagePaths.get(0)), last = new File(imagePaths.get(2));
        String left = "" + color(imagePaths.get(1));
        tile(screen, 0).performLongClick();
        tile(screen, 2).performClick();
        menu(screen, R.id.toolbar_myCreation).performIdentifierAction(R.id.action_Detele, 0);
        // No keeps both files.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && last.exists());
        menu(screen, R.id.toolbar_myCreation).performIdentifierAction(R.id.action_Detele, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || last.exists());
        // Only the middle picture remains in the grid, and selection mode ends.
        idleUntil(() -> tiles(screen, MyCreationActivityTest::drawn).equals(left));
        assertFalse(menu(screen, R.id.toolbar_myCreation).findItem(R.id.action_Detele).isVisible());
    }

    @Test
    public void shareSendsAProviderUriPerSelectedFile() throws Exception {
        MyCreationActivity screen = open();
        tile(screen, 0).performLongClick();
        tile(screen, 2).performClick();
        menu(screen, R.id.toolbar_myCreation).performIdentifierAction(R.id.action_Share, 0);
        Intent send = sent(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // One provider URI per selected file, in tile order.
        assertEquals(Arrays.asList(uri(imagePaths.get(0)), uri(imagePaths.get(2))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** Taps the image at position in My Creation and opens the viewer. */
    static CreationViewerActivity view(int position) throws Exception {
        MyCreationActivity screen = open();
        tile(screen, position).performClick();
        return start(CreationViewerActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** The file the pager shows, once its page has settled and its image has loaded. */
    String onScreen(CreationViewerActivity viewer) throws Exception {
        ViewPager pager = viewer.findViewById(R.id.pager);
        char[] seen = {'-', '-'};
        // Each poll moves the last sample into seen[0] and draws a new one; it stops when two
        // polls in a row agree on R, G or B and no layout is pending. The '-' start can never
        // match a drawn letter, so at least two polls run.
        idleUntil(() -> (seen[0] = seen[1]) == (seen[1] = drawn(pager)) && seen[1] != '?' && !pager.isLayoutRequested());
        // "RGB".indexOf picks red, green or blue as files index 0, 1 or 2.
        return files.get("RGB".indexOf(seen[1])).getPath();
    }

    @Test
    public void viewerShowsTheImagesFollowsSwipesMoreSharesAndBackOpensTheCamera() throws Exception {
        CreationViewerActivity viewer = view(1);
        assertEquals(imagePaths.get(1), onScreen(viewer));
        ViewPager pager = viewer.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        // y is the pager's middle and step is a twelfth of its width.
        int y = pager.getHeight() / 2, step = pager.getWidth() / 12;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 30 ms apart move left from the right edge in ten steps, ending at a
            // sixth of the width; on 480 pixels the step is 40 and x runs from 480 to 80. The
            // swipe moves to the next image.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, pager.getWidth() - step * i, y, 0));
        }
        String path = imagePaths.get(2);
        assertEquals(path, onScreen(viewer));
        viewer.findViewById(R.id.imgMoreShare).performClick();
        Intent send = sent(viewer);
        // More share names no package, leaving the choice of app open.
        assertNull(send.getPackage());
        assertEquals(uri(path), send.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.onBackPressed();
        // Back from the viewer opens the camera.
        assertEquals(SelfiCamera.class.getName(), started(viewer));
    }

    @Test
    public void viewerAppButtonsShareToAnInstalledAppElseAskToInstallIt() throws Exception {
        // Only WhatsApp is installed; Facebook stays missing.
        install("com.whatsapp");
        CreationViewerActivity viewer = view(0);
        viewer.findViewById(R.id.imgWhatsAppShare).performClick();
        Intent send = sent(viewer);
        // The WhatsApp button targets that package with the shown picture's URI.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uri(imagePaths.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.imgFbShare).performClick();
        // With Facebook missing, nothing starts and a toast asks for it to be installed.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Please Install Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerShowsTheNextImageAfterDeletingTheFirst() throws Exception {
        CreationViewerActivity viewer = view(0);
        String next = imagePaths.get(1);
        onScreen(viewer);
        menu(viewer, R.id.toolbar_viewPager).performIdentifierAction(R.id.action_delete, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the first image is deleted, the pager shows the one that had been second.
        assertEquals(next, onScreen(viewer));
    }

    @Test
    public void viewerDeletesTheShownFileAfterOkUntilNoneAreLeft() throws Exception {
        CreationViewerActivity viewer = view(1);
        // Starting at the middle of three, each round deletes whatever is shown; left counts the
        // pages that remain.
        for (int left = 2; left >= 0; left--) {
            File shown = new File(onScreen(viewer));
            menu(viewer, R.id.toolbar_viewPager).performIdentifierAction(R.id.action_delete, 0);
            // Cancel keeps the file.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(shown.exists());
            menu(viewer, R.id.toolbar_viewPager).performIdentifierAction(R.id.action_delete, 0);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(shown.exists());
            assertEquals(left, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
            // The viewer finishes only when the last page is gone.
            assertEquals(left == 0, viewer.isFinishing());
        }
        // With no images left, the viewer opens My Creation.
        assertEquals(MyCreationActivity.class.getName(), started(viewer));
    }

    @Test
    public void saveScreenShowsTheImageSharesItAndDeletesItAfterYes() throws Exception {
        File file = files.get(2);
        SaveActivity save = start(SaveActivity.class, new Intent().putExtra("path", file.getPath()));
        // The Save screen shows the picture given in "path", blue here.
        idleUntil(() -> drawn(save.findViewById(R.id.ivImageView)) == 'B');
        save.findViewById(R.id.ivShare).performClick();
        assertEquals(uri(file.getPath()), sent(save).getParcelableExtra(Intent.EXTRA_STREAM));
        save.findViewById(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        save.findViewById(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // After deleting, Save opens My Creation and finishes.
        assertEquals(MyCreationActivity.class.getName(), started(save));
        assertTrue(save.isFinishing());
        SaveActivity again = start(SaveActivity.class, new Intent().putExtra("path", files.get(0).getPath()));
        // The back button on its own just finishes the screen.
        again.findViewById(R.id.ivBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareScreenShowsSharesToTheInstalledAppElseSaysNotInstalledAndBackOpensMyCreationAlone() throws Exception {
        String path = files.get(1).getPath();
        // The Share screen shows the picture given in "imageSaveLocation".
        ShareImageActivity share = start(ShareImageActivity.class, new Intent().putExtra("imageSaveLocation", path));
        assertEquals('G', drawn(share.findViewById(R.id.imgFinalImg)));
        share.findViewById(R.id.btnMore).performClick();
        assertEquals(uri(path), sent(share).getParcelableExtra(Intent.EXTRA_STREAM));
        install("com.whatsapp");
        // From here Robolectric checks that each started intent resolves, so the WhatsApp intent
        // must match the filter install() added.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.btnWhatsapp).performClick();
        // The WhatsApp intent is started directly, not inside a chooser.
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uri(path), send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.btnFacebook).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        // With Facebook missing, the screen shows the not-installed string and starts nothing.
        assertEquals(share.getString(R.string.facebook_doesnt_installed), ShadowToast.getTextOfLatestToast());
        share.onBackPressed();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are exactly these three, so My Creation starts in a new task cleared of the
        // screens before it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(share.isFinishing());
    }
}
