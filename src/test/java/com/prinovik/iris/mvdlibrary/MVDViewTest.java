/*
 * Robolectric tests for MVDView, the singleton that inserts its own SurfaceView layouts into a
 * Unity game's view tree around the game's SurfaceView. setUp clears the singleton and
 * GameVideoSurfaceCallback's current instance by reflection and resets MVDView's static switches.
 * It then builds a GameActivity whose UnityPlayer holds the game's SurfaceView. Tests install a
 * mode with hostEmbeddedActivity and drain the main looper so posted work runs. They then compare
 * child order, layout params and what a RecordingHolder captured. Some tests call setUp again
 * partway through to start over with other static switches.
 */
package com.prinovik.iris.mvdlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The display view's jobs in a game's view tree: content, then a UnityPlayer, then the game's SurfaceView. */
@RunWith(RobolectricTestRunner.class)
public class MVDViewTest {
    /** A Unity game's Activity: the engine's player view is its content. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setUp depends on this UnityPlayer placing the game's SurfaceView as its first child,
            // and casts that child.
            setContentView(new UnityPlayer(this));
        }
    }

    /** Another class naming an Activity in a static currentActivity. */
    public static class Host {
        /**
         * getInstance checks that MVDView, given this class's name, reports the Activity stored
         * here.
         */
        public static Activity currentActivity;
    }

    /** Records the buffer size and the colour drawn, where Robolectric's holder keeps neither. */
    static class RecordingHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Last size passed to setFixedSize; it stays 0 until MVDView sizes the buffer.
         */
        int width;
        int height;
        /**
         * Colour of the last drawColor on any canvas this holder returned; null while nothing was
         * drawn.
         */
        Integer color;

        @Override
        public void setFixedSize(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public Canvas lockCanvas() {
            // A new Canvas per lock that records only the two drawColor overloads; other drawing
            // goes unrecorded.
            return new Canvas() {
                @Override
                public void drawColor(int c) {
                    color = c;
                }

                @Override
                public void drawColor(int c, PorterDuff.Mode mode) {
                    color = c;
                }
            };
        }
    }

    private Activity mActivity;
    private ViewGroup mContent;
    private ViewGroup mPlayer;
    private SurfaceView mGame;

    @Before
    public void setUp() {
        // MVDView keeps its singleton in a static field. Clearing it makes each test, and each
        // repeated setUp, get a freshly built instance.
        ReflectionHelpers.setStaticField(MVDView.class, "instance", null);
        ReflectionHelpers.setStaticField(GameVideoSurfaceCallback.class, "sCurrent", null);
        // Defaults for every test: cover mode and the under-view on, toasts off, and the game view
        // found by the class name SurfaceView.
        MVDView.mbEnableUnderView = true;
        MVDView.bMVDCover = true;
        MVDView.mbEnableShowToast = false;
        MVDView.mGameViewName = "SurfaceView";
        // setup() runs create, start and resume, so the content view and the player's children
        // exist before any test code.
        mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        mContent = mActivity.findViewById(android.R.id.content);
        mPlayer = (ViewGroup) mContent.getChildAt(0);
        // Kept so tests can check that these exact objects end up where expected after MVDView
        // rearranges the tree.
        mGame = (SurfaceView) mPlayer.getChildAt(0);
    }

    private MVDView install(int mode) {
        MVDView view = MVDView.getInstance(null);
        // MVDView adds its layouts through posted work, so the main looper is drained before any
        // tree check.
        assertTrue(view.hostEmbeddedActivity(mode));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static View layoutOf(MVDView view, String field) {
        // The layout MVDView wraps the named SurfaceView in. Calling getParent on the result shows
        // whether that layout is attached.
        return (View) ((View) ReflectionHelpers.getField(view, field)).getParent();
    }

    private static RecordingHolder recordOn(MVDView view, String field) {
        RecordingHolder holder = new RecordingHolder();
        // Replaces the shadow's fake holder, so later setFixedSize and lockCanvas calls on that
        // SurfaceView are recorded. It must run after install, once the field holds a view.
        ReflectionHelpers.setField(shadowOf((SurfaceView) ReflectionHelpers.getField(view, field)), "fakeSurfaceHolder", holder);
        return holder;
    }

    private List<View> mvdViews() {
        // Searches the whole window from the root; tests use the list's size as the number of
        // MVDView surfaces present.
        return MVDView.getSubView((ViewGroup) mActivity.getWindow().getDecorView().getRootView(), "", new ArrayList<>());
    }

    private static int nativeLogs(String prefix) {
        // Counts MVDNative log lines that start with the prefix; Robolectric clears the log
        // between tests, so counts start at 0.
        return (int) ShadowLog.getLogsForTag("MVDNative").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private void closeSystemDialogs(String reason) {
        // The broadcast the system sends when Home or Recents is pressed; the reason extra tells
        // the two apart.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getInstance() {
        // Set before getInstance so MVDView can find the Activity through the named class.
        Host.currentActivity = new Activity();
        MVDView first = MVDView.getInstance(Host.class.getName());
        assertSame(Host.currentActivity, MVDView.getActivity());

        // A later getInstance(null) returns the same object and keeps the earlier class name, and
        // initJNILib is still logged only once.
        assertSame(first, MVDView.getInstance(null));
        assertEquals(Host.class.getName(), MVDView.mUnityPlayerClassName);
        assertEquals(1, nativeLogs("initJNILib"));
    }

    @Test
    public void hostEmbeddedActivityMode0() {
        MVDView view = install(0);
        View mvdLayout = layoutOf(view, "mMVDSurfaceView");
        View videoLayout = layoutOf(view, "mVideoSurfaceView");
        // Mode 0 places two layouts in content after the UnityPlayer: the MVD layout first, then
        // the video layout.
        assertEquals(Arrays.asList(mPlayer, mvdLayout, videoLayout), MVDView.getChildView(mContent, new ArrayList<>()));
        // The game surface asks for a translucent format, so its transparent pixels can show the
        // layers under it.
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(mGame).getFakeSurfaceHolder().getRequestedFormat());
        assertEquals(1, mPlayer.getChildCount());

        // A second install still reports true but adds nothing: content keeps 3 children and the
        // window holds 2 MVD surfaces.
        assertTrue(view.hostEmbeddedActivity(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mContent.getChildCount());
        assertEquals(2, mvdViews().size());

        setUp();
        // Hidden through showMVDView(false): the order is unchanged, but the game surface no
        // longer asks for a translucent format.
        MVDView.showMVDView(false);
        view = install(0);
        assertEquals(Arrays.asList(mPlayer, layoutOf(view, "mMVDSurfaceView"), layoutOf(view, "mVideoSurfaceView")),
                MVDView.getChildView(mContent, new ArrayList<>()));
        assertNotEquals(PixelFormat.TRANSLUCENT, shadowOf(mGame).getFakeSurfaceHolder().getRequestedFormat());

        // A game view that is no SurfaceView, without cover mode: the layout goes just before it.
        setUp();
        MVDView.bMVDCover = false;
        MVDView.mGameViewName = "UnityPlayer";
        MVDView.showToast(true);
        view = install(0);
        // Only the MVD layout is added in this case, with no video layout, and the toast names the
        // embedded mode.
        assertEquals(Arrays.asList(layoutOf(view, "mMVDSurfaceView"), mPlayer), MVDView.getChildView(mContent, new ArrayList<>()));
        assertEquals("Embedded UI, Embedded Mode Activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostEmbeddedActivityMode1() {
        MVDView view = install(1);
        // Mode 1 places both layouts inside the UnityPlayer before the game surface and widens the
        // game surface to MATCH_PARENT.
        assertEquals(Arrays.asList(layoutOf(view, "mMVDSurfaceView"), layoutOf(view, "mVideoSurfaceView"), mGame),
                MVDView.getChildView(mPlayer, new ArrayList<>()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mGame.getLayoutParams().width);
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(mGame).getFakeSurfaceHolder().getRequestedFormat());

        setUp();
        MVDView.showMVDView(false);
        view = install(1);
        // Hidden, the same two layouts go after the game surface instead of before it.
        assertEquals(Arrays.asList(mGame, layoutOf(view, "mMVDSurfaceView"), layoutOf(view, "mVideoSurfaceView")),
                MVDView.getChildView(mPlayer, new ArrayList<>()));
    }

    @Test
    public void hostEmbeddedActivityMode2() {
        MVDView view = install(2);
        SurfaceView video = ReflectionHelpers.getField(view, "mVideoSurfaceView");
        // Mode 2 adds only the video layout after the game surface and makes it translucent. The
        // MVD layout is built but never attached, so its parent is null.
        assertEquals(Arrays.asList(mGame, video.getParent()), MVDView.getChildView(mPlayer, new ArrayList<>()));
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(video).getFakeSurfaceHolder().getRequestedFormat());
        assertNull(layoutOf(view, "mMVDSurfaceView").getParent());
    }

    @Test
    public void updateMVDViewLayout() {
        MVDView view = install(0);
        RecordingHolder buffer = recordOn(view, "mMVDSurfaceView");
        View mvd = ReflectionHelpers.getField(view, "mMVDSurfaceView");
        // Rows of rotation, expected left and expected top for a 100 x 50 view in the 320 x 470
        // area. Rotation 0 is the top-left corner, 90 bottom-left (top 470 - 50 = 420), 180
        // bottom-right (left 320 - 100 = 220) and 270 top-right.
        int[][] corners = {{0, 0, 0}, {90, 0, 420}, {180, 220, 420}, {270, 220, 0}};
        for (int[] corner : corners) {
            view.updateMVDViewLayout(corner[0], 100, 50);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mvd.getLayoutParams();
            // Buffer and view always get the requested size; only the margins follow the rotation.
            assertEquals(Arrays.asList(100, 50, 100, 50, corner[1], corner[2]),
                    Arrays.asList(buffer.width, buffer.height, lp.width, lp.height, lp.leftMargin, lp.topMargin));
        }

        // A zero size fills the whole area: 320 x 470 for both the buffer and the layout params.
        view.updateMVDViewLayout(0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(320, 470, 320, 470),
                Arrays.asList(buffer.width, buffer.height, mvd.getLayoutParams().width, mvd.getLayoutParams().height));

        // A 1 x 1 request also stays at full size, and the top margin is 0, where 90 degrees with
        // height 1 would give 469.
        view.updateMVDViewLayout(90, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(320, 470, 0), Arrays.asList(buffer.width, mvd.getLayoutParams().height,
                ((ViewGroup.MarginLayoutParams) mvd.getLayoutParams()).topMargin));
    }

    @Test
    public void updateUIViewLayout() {
        MVDView view = install(0);
        RecordingHolder buffer = recordOn(view, "mVideoSurfaceView");
        View video = ReflectionHelpers.getField(view, "mVideoSurfaceView");

        // The buffer takes the requested 200 x 100 while the view keeps the full 320 x 470, so the
        // system scales the content to fill it.
        view.updateUIViewLayout(90, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(200, 100, 320, 470),
                Arrays.asList(buffer.width, buffer.height, video.getLayoutParams().width, video.getLayoutParams().height));

        // A negative width falls back to the full 320 while the valid height 5 is used for both
        // the buffer and the view.
        view.updateUIViewLayout(0, -1, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(320, 5, 320, 5),
                Arrays.asList(buffer.width, buffer.height, video.getLayoutParams().width, video.getLayoutParams().height));
    }

    @Test
    public void homeAndRecentAppsKeys() {
        MVDView view = install(0);
        SurfaceView video = ReflectionHelpers.getField(view, "mVideoSurfaceView");
        RecordingHolder surface = new RecordingHolder();
        // Calling every registered callback with a RecordingHolder stands for the surface being
        // created; the video surface is then cleared to transparent.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        assertEquals(Integer.valueOf(Color.TRANSPARENT), surface.color);

        // Home counts as one exit and paints the video surface black; Recents counts as a second
        // exit.
        closeSystemDialogs("homekey");
        assertEquals(1, view.mExited);
        assertEquals(Integer.valueOf(Color.BLACK), surface.color);

        closeSystemDialogs("recentapps");
        assertEquals(2, view.mExited);
    }

    @Test
    public void removeMVDView() {
        MVDView view = install(0);
        view.removeMVDView();
        shadowOf(Looper.getMainLooper()).idle();
        // Removal takes both surfaces out of the window and leaves only the player under content.
        assertEquals(0, mvdViews().size());
        assertEquals(Arrays.asList(mPlayer), MVDView.getChildView(mContent, new ArrayList<>()));

        // Once the views are removed, the home broadcast no longer increments mExited.
        closeSystemDialogs("homekey");
        assertEquals(0, view.mExited);
    }

    @Test
    public void reset() {
        MVDView view = install(0);
        // reset releases the native renderer and removes the surfaces; the next getInstance builds
        // a new object and runs initJNILib a second time.
        view.reset();
        assertEquals(1, nativeLogs("uninitJNILib: renderer released"));
        assertEquals(0, mvdViews().size());

        assertNotSame(view, MVDView.getInstance(null));
        assertEquals(2, nativeLogs("initJNILib"));
    }

    @Test
    public void showToast() {
        // Set before install, so the toast appears when mode 0 is installed.
        MVDView.showToast(true);
        install(0);
        assertEquals("Embedded UI, Embedded Mode Activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enableDualChannel() {
        MVDView.bMVDCover = false;
        // Without cover mode, dual channel enabled on the instance before install still yields two
        // surfaces.
        MVDView.getInstance(null).enableDualChannel(MVDView.mCoverLayerId);
        install(0);
        assertEquals(2, mvdViews().size());

        // Turned on after the views were made without it: they can still be removed.
        setUp();
        MVDView.bMVDCover = false;
        MVDView view = install(0);
        view.enableDualChannel(MVDView.mCoverLayerId);
        view.removeMVDView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mvdViews().size());
    }

    @Test
    public void searchHelpers() {
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        // Each helper reaches the UnityPlayer or the game's SurfaceView from the window root,
        // across the decor and content levels.
        assertSame(mPlayer, MVDView.searchView(root, "UnityPlayer"));
        assertSame(mPlayer, MVDView.searchSubView(root, "UnityPlayer"));
        assertSame(mGame, MVDView.searchSurfaceView(root));
        assertEquals(Arrays.asList(mGame), MVDView.getChildView(mPlayer, new ArrayList<>()));
        assertNull(MVDView.showSubView(root, ""));

        // The match sits in a later sibling of a group that holds none.
        mContent.addView(new FrameLayout(mActivity), 0);
        assertSame(mPlayer, MVDView.searchView(mContent, "UnityPlayer"));
        assertSame(mPlayer, MVDView.searchSubView(mContent, "UnityPlayer"));
        assertSame(mGame, MVDView.searchSurfaceView(mContent));
    }
}
