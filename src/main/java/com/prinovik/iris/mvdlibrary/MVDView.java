/*
 * Builds one or two extra transparent SurfaceViews and inserts them into the current activity's
 * view tree next to the view the game draws into. There is an MVD surface and, when bMVDCover is
 * set, a second video surface. getInstance creates the single shared object and runs native init.
 * hostEmbeddedActivity or addEmbeddedMVDView then call createMVDView to build the surfaces, and
 * one of three install methods, chosen by mode, places them. updateMVDViewLayout and
 * updateUIViewLayout later resize and reposition them on the UI thread, and removeMVDView or reset
 * tear them down. Static flags such as mbEnableUnderView, bMVDCover, mGameViewName and
 * mbEnableShowToast are shared by all of these and are read at install and layout time.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class MVDView {
    /**
     * Single shared object; volatile so the double-checked locking in getInstance sees a fully
     * built object. reset sets it back to null so the next getInstance builds a fresh one.
     */
    static private volatile MVDView instance;

    private static final String TAG = "MVDView";
    /**
     * Overwritten by getInstance whenever it finds no instance, with the default name used when
     * the argument is null.
     */
    public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";
    private Activity mUnityActivity = null;
    /**
     * Width and height start at 1; updateMVDViewLayout treats a width of 1 as "view not sized
     * yet". createMVDView passes whatever size is stored here to setViewSize.
     */
    private int mMVDViewWidth = 1; //view width
    private int mMVDViewHeight = 1; // view height
    /**
     * Rotation in degrees from the last updateMVDViewLayout call; 0, 90, 180 and 270 pick margins
     * there, and the Home listener passes it to GameVideoSurfaceCallback.draw.
     */
    private int mLastRotation = 0;
    private MVDSurfaceView mMVDSurfaceView = null;
    private SurfaceHolder mMVDSurfaceHolder = null;
    private GameVideoSurfaceCallback mGVSurfaceCallback = null;
    private HomeListen mHomeListen = null;
    private int mIrisState = 0;
    /**
     * Set to 1 by a Home press and to 2 by a long press in the listener built by initHomeListen.
     */
    public int mExited = 0;

    protected static boolean mbEnableUnderView = true;          //show MVD view under GL view; GL view background is made translucent
    private static boolean mbEnableUnderViewTranslucent = true; //background of GL is translucent if leave Background transparent. 
    
    public static boolean bMVDCover = true;                     //show MVD view under GL view for cover app init.
    public static String mGameViewName = "SurfaceView";         //class name of the game view to search for
    protected static boolean mbEnableShowToast = false;         //show Toast to notify the debug message

    /**
     * Chooses the insert index in installMVDView_1: true inserts at index 0 (front), false at -1
     * (append).
     */
    private static boolean mIsUnityHostMode = false;            //Whether start embedded view for Unity
    /**
     * Set true after hostEmbeddedActivity installs the views, and false after removeMVDView
     * removes them.
     */
    private static boolean mIsEmbeddedMode = false;             //Whether start embedded view
    
    
    public static int mCoverLayerId = 1; //for cover draw ,mean layer 1
    private SurfaceHolder mVideoSurfaceHolder;
    private MVDSurfaceView mVideoSurfaceView;
    private LinearLayout mvdSurfaceLayout;
    private LinearLayout videoSurfaceLayout;
    
    /**
     * Set by each install method to the window's root view, and used as the starting point for
     * hierarchy logging.
     */
    public static ViewGroup gameViewGroup;

    /**
     * initJNILib runs once, when getInstance builds a new instance; uninitJNILib runs in reset.
     */
    private native static void initJNILib();
    private native static void uninitJNILib();

    static {
        // Runs when the class is first used, before any native method can be called.
        PxlwSDKLib.loadLibrary();
    }

    private MVDView() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one. A
     * NoSuchMethodError from the native init is logged and swallowed, so the caller still gets an
     * instance.
     */
    public static MVDView getInstance(String playerClassName){
        if (instance == null) {
            synchronized (MVDView.class) {
                mUnityPlayerClassName = playerClassName == null ? "com.unity3d.player.UnityPlayer" : playerClassName;
                if (instance == null) {
                    instance = new MVDView();
                   try {
                      initJNILib();
                   } catch (java.lang.NoSuchMethodError e) {
                     Log.i(TAG, e.getMessage());
                   }
                }
            }
        }
        Log.d(TAG, "getInstance : " + System.identityHashCode(instance));
        return instance;
    }
    
    /**
     * Order matters: native state is released first, then the views are detached, then the
     * instance is dropped so a later getInstance builds a new one and runs initJNILib again.
     * Removal runs on the calling thread here, unlike removeMVDView, which posts it to the UI
     * thread.
     */
    public void reset(){
        uninitJNILib();
        removeEmbeddedMVDView();
        instance = null;
    }
    
    protected static Activity getActivity() {
        return (PxlwSDKLib.getActivity());
    }
    
    
    /**
     * Does nothing when the view's params are not MarginLayoutParams; otherwise it sets the
     * margins and asks for a new layout pass.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Resizes the video surface on the UI thread; rotation is only logged. A negative width or
     * height means the decor view's size. Example: width -1 and height 720 on a 1920x1080 decor
     * give vW 1920 and vH 720.
     */
    public void updateUIViewLayout(final int rotation, final int width, final int height ){
        Log.d(TAG, "updateUIViewLayout  rotation="+rotation+", width="+width+", height="+height);
        Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                     @Override
                     public void run(){
                        Activity activity = getActivity();
                        View decorView = getActivity().getWindow().getDecorView();
                        int scWidth = decorView.getWidth();
                        int scHeight = decorView.getHeight();
                        Log.d(TAG, "screen scWidth = "+scWidth+", scHeight = "+scHeight);
                        
                        if (activity != null){
                        // Negative dimensions fall back to the current decor size, which is read
                        // on the UI thread inside this runnable.
                        int vW = (width < 0? scWidth: width);
                        int vH = (height < 0? scHeight: height);
                        if (mVideoSurfaceView != null) {
                            Log.d(TAG, "cover vW = "+vW+", vH = "+vH);
                            // Fixes the surface buffer size, which is separate from the view's
                            // on-screen size set through the layout params below.
                            mVideoSurfaceView.getHolder().setFixedSize(vW, vH);
                            mVideoSurfaceView.setScaleX(1.0f);
                            mVideoSurfaceView.setScaleY(1.0f);
                            // In overlay mode the surface is placed above the window; in
                            // under-view mode its z-order is left as install set it.
                            if(!mbEnableUnderView) {
                                mVideoSurfaceView.setZOrderOnTop(true);
                            }
                            ViewGroup.LayoutParams vlpm = mVideoSurfaceView.getLayoutParams();
                            vlpm.width = vW;
                            vlpm.height = vH;
                            mVideoSurfaceView.setLayoutParams(vlpm);

                            if (mVideoSurfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                ViewGroup.MarginLayoutParams vInlp = (ViewGroup.MarginLayoutParams) mVideoSurfaceView.getLayoutParams();
                                vInlp.setMargins(0, 0, 0, 0);
                                // If either requested dimension is under 10, the view keeps vW x
                                // vH; otherwise it spans the whole decor view. Example: 1280x720
                                // on a 1920x1080 decor gives a 1280x720 buffer shown at 1920x1080,
                                // while -1 x 5 keeps the view at 1920x5.
                                if (width < 10 || height < 10 ) {
                                    vInlp.height = vH;
                                    vInlp.width = vW;
                                } else {
                                    vInlp.height = scHeight;
                                    vInlp.width = scWidth;
                                 }
                                mVideoSurfaceView.requestLayout();
                            }
                        }
                        }
                     }
                 }
              );
        }
    }

//update mvd view in order of "init_mvd_view-> enable mvd option->render frame  ->updateMVDViewLayout"
    public void updateMVDViewLayout(final int rotation, final int width, final int height ){
          // Stores the size and rotation even when the UI update below is skipped, so a later
          // createMVDView picks up the stored size.
          Log.d(TAG, "updateMVDViewLayout  rotation="+rotation);
        int vW=width, vH=height;
        // Width or height zero or negative means the full decor size; this reads the decor view on
        // the calling thread.
        if ((width <= 0) || (height <= 0)) {
            View decorView = getActivity().getWindow().getDecorView();
            vW = decorView.getWidth();
            vH = decorView.getHeight();
        }
          //update the original view size.
        mMVDViewWidth  = vW;
        mMVDViewHeight = vH;
        mLastRotation  = rotation;
        //the view init havent complete, true for all of the mvd,including mvd + cover situation.
        if (vW == 1) {
            return;
        }
        
        Activity uActivity = getActivity();
        if (uActivity != null){
           uActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                  Activity activity = getActivity();  
                  View decorView = getActivity().getWindow().getDecorView();
                  int scWidth = decorView.getWidth();
                  int scHeight = decorView.getHeight();
                  Log.d(TAG, "screen scWidth = "+scWidth+", scHeight = "+scHeight);
                  if (activity != null){
                      if (mMVDSurfaceView != null) {
                          // Buffer size and layout size are both set from the stored fields, which
                          // are read when the runnable runs rather than when it was posted.
                          mMVDSurfaceView.getHolder().setFixedSize(mMVDViewWidth, mMVDViewHeight);
                          mMVDSurfaceView.setScaleX(1.0f);
                          mMVDSurfaceView.setScaleY(1.0f);
                         if(!mbEnableUnderView) {
                             mMVDSurfaceView.setZOrderOnTop(true);
                         }
                          ViewGroup.LayoutParams mvd_Inlp = mMVDSurfaceView.getLayoutParams();
                          mvd_Inlp.width = mMVDViewWidth;
                          mvd_Inlp.height = mMVDViewHeight;
                          mMVDSurfaceView.setLayoutParams(mvd_Inlp);
                          int leftMargin=0,topMargin=0,rightMargin=0,bottomMargin=0;
                          // Pins the surface to a screen corner based on rotation. Example:
                          // rotation 90 on a 1080x2340 screen with a 1080x1920 view gives a top
                          // margin of 420, so the view sits at the bottom. Any other rotation
                          // value leaves both margins at 0.
                          switch(mLastRotation){
                              case 0:
                                  leftMargin = 0;
                                  topMargin = 0;
                                  break;
                              case 90:
                                  leftMargin = 0;
                                  topMargin = scHeight - mMVDViewHeight;
                                  break;
                              case 180:
                                  leftMargin = scWidth -mMVDViewWidth;
                                  topMargin = scHeight - mMVDViewHeight;
                                  break;
                              case 270:
                                  leftMargin = scWidth -mMVDViewWidth;
                                  topMargin = 0;
                                  break;
                          }
                          // Only left and top margins position the view; right and bottom are
                          // always zero.
                          rightMargin = bottomMargin = 0;
                          if (mMVDSurfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                              ViewGroup.MarginLayoutParams mvd_Slp = (ViewGroup.MarginLayoutParams) mMVDSurfaceView.getLayoutParams();
                              mvd_Slp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                              mMVDSurfaceView.requestLayout();
                          }
                     }
                  }        
               }
           }
          );
       }
    }
    
    /**
     * Returns true right away if the MVD surface already exists. Otherwise it posts creation to
     * the UI thread and returns true meaning only "scheduled", not "succeeded". It returns false
     * only when no activity is available.
     */
    public boolean hostEmbeddedActivity(final int startMode){
        Activity activity = getActivity();
        if(mMVDSurfaceView != null){
            return true;
        }
        
        if(getActivity() != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Activity activity = getActivity();  
                    // Checks again on the UI thread so that two posted requests do not both create
                    // and install views.
                    if(activity != null && mMVDSurfaceView == null){
                        if(addEmbeddedMVDView(startMode)){
                            mIsEmbeddedMode = true;
                           uiToastMessage("Embedded UI, Embedded Mode Activated");
                        }
                    }
                 }
              }
          );
          return true;
       }else  {
           return false;
       }      
    }
    

    // Creates the MVD surface view and, in cover mode, the video surface view.
    // Postcondition: return state of initialization.
    protected boolean createMVDView(Activity activity) {
        // Returns false only for a null activity; every other path returns true.
        if (activity == null)
            return false;
        Log.d(TAG, "createMVDView : " + mMVDViewWidth + "," + mMVDViewHeight);
        // The MVD surface is built once and reused until removeEmbeddedMVDView clears it.
        if (mMVDSurfaceView == null) {
            mMVDSurfaceView = new MVDSurfaceView(activity);
            mMVDSurfaceView.setFocusable(false);
            mMVDSurfaceView.setFocusableInTouchMode(false);
            mMVDSurfaceView.setViewSize(mMVDViewWidth, mMVDViewHeight); 
            mMVDSurfaceHolder = mMVDSurfaceView.getHolder();
            // A transparent format lets content behind the surface show through wherever nothing
            // has been drawn.
            mMVDSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
            mMVDSurfaceHolder.addCallback(new MVDSurfaceCallback());
        }

        Log.d(TAG, "createMVDView : " + mMVDSurfaceView + "," + mMVDViewWidth + "," + mMVDViewHeight);
        // Each call with bMVDCover set builds a new video surface with a new
        // GameVideoSurfaceCallback, and starts a new Home listener through initHomeListen.
        if(bMVDCover){
           mVideoSurfaceView = new MVDSurfaceView(activity);
           mVideoSurfaceView.setFocusable(false);
           mVideoSurfaceView.setFocusableInTouchMode(false);
           mVideoSurfaceView.setViewSize(mMVDViewWidth, mMVDViewHeight); 
           mVideoSurfaceHolder = mVideoSurfaceView.getHolder();
           mVideoSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
           mGVSurfaceCallback = new GameVideoSurfaceCallback(this);
           mVideoSurfaceHolder.addCallback(mGVSurfaceCallback);
           initHomeListen();
        }
        return true;
    }

    
    // seach sub view
    public static  View searchSubView(ViewGroup viewGroup, final String className) {
        View viewIter;
        // Depth-first, pre-order search. A matching ViewGroup is returned without searching inside
        // it, and null means nothing matched.
        for (int idx=0; idx < viewGroup.getChildCount(); idx++) {
            viewIter = viewGroup.getChildAt(idx);
            // Substring match on the fully qualified class name, so "SurfaceView" also matches
            // names such as android.opengl.GLSurfaceView or MVDSurfaceView.
            if (viewIter.getClass().getName().indexOf(className) >= 0) {
               return viewIter;
            } else if (viewIter instanceof ViewGroup) { //find in sub views
               View found = searchSubView((ViewGroup) viewIter, className);
               if (found != null)
                   return found;
            }
        }
        return null;
    }

    //collect all MVDSurfaceView instances in the hierarchy, logging each level
    public static ArrayList<View> getSubView(ViewGroup viewGroup, String level, ArrayList<View> arrView) {
        // Unlike the search methods, this keeps going into a matching view's children and collects
        // every match. It appends to the caller's list and returns that same list; level grows by
        // four spaces per depth for the logs.
        View viewIter;
        for (int idx=0; idx < viewGroup.getChildCount(); idx++) {
            viewIter = viewGroup.getChildAt(idx);
            Log.d(TAG, level+"idx:"+idx+"; view:"+viewIter);
            if (viewIter.getClass().getName().indexOf("MVDSurfaceView") >= 0) {
                arrView.add(viewIter);
            }
            if (viewIter instanceof ViewGroup) { //find in sub views
               getSubView((ViewGroup) viewIter, level+"    ", arrView);
            }
        }
        return arrView;
    }
 
    public void removeEmbeddedMVDView() {
        // Does nothing until createMVDView has run, and the inner block needs mvdSurfaceLayout,
        // which only an install method sets.
        if (mMVDSurfaceView == null)
            return;
        Log.d(TAG, "removeEmbeddedMVDView: " + mMVDSurfaceView); 
        Activity activity = getActivity();
        if (activity != null && mvdSurfaceLayout != null) {
            View dv = activity.getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup)dv.getRootView();
            ArrayList<View> arrView = new ArrayList<View>();
            // Collects every view in the window whose class name contains MVDSurfaceView, not just
            // the ones this object created.
            getSubView(rootView, "    ", arrView);
            Log.d(TAG, "arrView.size = "+arrView.size());
            if (!arrView.isEmpty()) {
                Log.d(TAG, arrView.get(0).getClass().getName()+"idx:0; view:"+arrView.get(0));
            }
            Log.d(TAG, "arrView.size = "+arrView.size());
            for(int i = 0; i<arrView.size(); i++){
                View gameMvdView = arrView.get(i);
                Log.d(TAG, "gmvd0 : " + gameMvdView);
                ViewGroup p = (ViewGroup)gameMvdView.getParent();
                // removeView from the root only has an effect when the surface is a direct child.
                // Detaching happens through its parent below.
                rootView.removeView(gameMvdView);
                // Clearing the parent also drops any siblings. The wrappers built at install hold
                // only their one surface view.
                p.removeAllViews();
                if (p!=null) {
                   Log.d(TAG, "gmvd0 : " + gameMvdView);
                   Log.d(TAG, "gmvd0 parent: " + p);
                   ViewGroup pp = (ViewGroup)p.getParent();
                   pp.removeView(p);
                }
            }
            
            // The wrapper is normally detached by the loop already. After this, the fields are
            // cleared so hostEmbeddedActivity and createMVDView will build fresh views.
            rootView.removeView(mvdSurfaceLayout);
            mvdSurfaceLayout.removeAllViews();
            mMVDSurfaceView = null;
            mMVDSurfaceHolder = null;
            mvdSurfaceLayout = null;
            
            if(bMVDCover){
              // The Home listener exists only if cover mode was on at create, and is stopped before
              // its reference is dropped.
              if (mHomeListen != null) {
                  mHomeListen.stop();
              }
              mHomeListen = null;
              // Guards against cover mode being on even though no video wrapper was ever built.
              if (videoSurfaceLayout != null){
               videoSurfaceLayout.removeAllViews();
              }
              mVideoSurfaceView = null;
              mVideoSurfaceHolder = null;
              videoSurfaceLayout = null;
           }
        }
    }
     
    //Remove MVD Embedded Surface View
    public void removeMVDView(){
        // Removal is posted to the UI thread, and the surface is checked again there so that a
        // repeated call is a no-op.
        Activity activity = getActivity();
        if(getActivity() != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Activity activity = getActivity();  
                    if(activity != null && mMVDSurfaceView != null){
                        removeEmbeddedMVDView();
                        mIsEmbeddedMode = false;
                        uiToastMessage("Removed MVDView.");
                    }
                }
            }
          );
      }
    }

    
    
    // seach sub view by className    
    public static  View searchView(ViewGroup viewGroup, String className) {
        // Same search as searchSubView: depth-first, first substring match on the class name, null
        // when none.
        View viewIter;
        for (int idx=0; idx < viewGroup.getChildCount(); idx++) {
            viewIter = viewGroup.getChildAt(idx);
            if (viewIter.getClass().getName().indexOf(className) >= 0) {
               return viewIter;
            } else if (viewIter instanceof ViewGroup) { //find in sub views
               View found = searchView((ViewGroup) viewIter, className);
               if (found != null)
                   return found;
            }
        }
        return null;
    }
    
    // seach first SurfaceView Instance           
    public static  SurfaceView searchSurfaceView(ViewGroup viewGroup) {
        // Uses instanceof, so subclasses of SurfaceView match, with a depth-first first match; a
        // null group yields null.
        if (viewGroup == null)
            return null;
        View viewIter;
        for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
            viewIter = viewGroup.getChildAt(idx);
            if ( viewIter instanceof SurfaceView){
                 return (SurfaceView) viewIter;
            }else if ((viewIter instanceof ViewGroup)) {             // exp:RelativeLayout
                SurfaceView found = searchSurfaceView((ViewGroup) viewIter);      //find in sub views recursively
                if (found != null)
                    return found;
            }   
        }	
        return null;    
    }
      
    //getChildView
    public static ArrayList<View> getChildView(ViewGroup unityPlayerView, ArrayList<View> arrView) {
        // Direct children only, appended to arrView. A null group leaves the list unchanged, so it
        // is safe to call when no player view was found.
        if(unityPlayerView == null)
        {
            return arrView;
        }
        for (int idx=0; idx < unityPlayerView.getChildCount(); idx++) {
            View viewIter = unityPlayerView.getChildAt(idx);
            Log.d(TAG, "getChildView idx:"+idx+"; view:"+viewIter);
            arrView.add(viewIter);
        }
        return arrView;
    }

 
    //log the view hierarchy
    public static View showSubView(ViewGroup viewGroup, String level) {
        // Logs the tree depth-first with indentation; the return value is always null.
        View viewIter;
        for (int idx=0; idx < viewGroup.getChildCount(); idx++) {
            viewIter = viewGroup.getChildAt(idx);
            if (viewIter instanceof SurfaceView)
              Log.d(TAG, level+"idx:"+idx+"; SurfaceView:"+viewIter);
            else
              Log.d(TAG, level+"idx:"+idx+"; view:"+viewIter);
            if (viewIter instanceof ViewGroup) {  //find in sub views          
               showSubView((ViewGroup) viewIter, level+"    ");
            }
        }
        return null; 
    }
    

    // seaching parent by name    
    private static ViewGroup findParentLayout(View view, String name)
    {
        // Walks up the ancestors until one whose class name contains name. Example: for a
        // SurfaceView inside a FrameLayout inside a LinearLayout, searching "FrameLayout" returns
        // that FrameLayout.
        if (view == null){
            return null;
        }  
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent.getClass().getName().indexOf(name) >= 0)
        {
            return parent;
        }
        return findParentLayout(parent, name);
    }       
    
    
    /**
     * Default install, used for any mode other than 1 or 2. It finds the game view, wraps each
     * surface in a LinearLayout sized to the root, and adds the wrappers near the game view.
     * Nothing happens until createMVDView has made the MVD surface.
     */
    protected void installMVDView() {
        Log.d(TAG,"installMVDView");
        if (mMVDSurfaceView == null)
            return;
        Activity activity = getActivity();       
        if (activity != null) {
            View dv = activity.getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup)dv.getRootView();
            gameViewGroup = rootView;
            rootView.getLayoutParams();
            
            // Configure screen cutout to allow frame to be full screen
            setLayoutInDisplayCutoutMode(activity);
            // show layout
            showSubView(gameViewGroup,"    ");
            // find game view
            View gameView = searchView(rootView, mGameViewName);
            // This search uses the literal player class name rather than mUnityPlayerClassName.
            View unityPlayer = searchView(rootView, "com.unity3d.player.UnityPlayer");
            // If no view matches mGameViewName, the first SurfaceView under the player view is
            // used, or under the whole root when there is no player view.
            if (gameView == null) {
                ViewGroup unityPlayerView = (unityPlayer != null ? (ViewGroup)unityPlayer : rootView);
                gameView = searchSurfaceView(unityPlayerView);
            }

            mvdSurfaceLayout = new LinearLayout(activity);
            // The wrapper takes the root's current pixel size, which is 0x0 if the root has not
            // been laid out yet.
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
            mvdSurfaceLayout.setLayoutParams(layoutParam);
            mvdSurfaceLayout.addView(mMVDSurfaceView);

            ViewGroup.LayoutParams videoLayoutParam = null;
            if (bMVDCover) {
                videoSurfaceLayout = new LinearLayout(activity);
                videoLayoutParam= new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
                videoSurfaceLayout.setLayoutParams(videoLayoutParam);
                videoSurfaceLayout.addView(mVideoSurfaceView);
            }
            
            //get parent layout
            if (gameView != null) {
                // Views are inserted into the nearest FrameLayout ancestor of the game view, or
                // into its direct parent if none is found.
                ViewGroup parent = findParentLayout(gameView, "FrameLayout");
                if (parent == null)
                     parent = (ViewGroup) gameView.getParent();
                rootView = parent;
            }
            
            ArrayList<View> arrView = new ArrayList<View>();
            // Takes a snapshot of the player view's children before install, so that children
            // added during install can be found and removed afterwards.
            getChildView((ViewGroup)unityPlayer, arrView);
            
            if (gameView != null && gameView instanceof SurfaceView) {
                SurfaceView gameSurfaceView = (SurfaceView)gameView;
                //install
                if (mbEnableUnderView) {
                   if (videoLayoutParam == null) {
                       rootView.addView(mvdSurfaceLayout, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                       mMVDSurfaceView.setFocusable(false);
                       mvdSurfaceLayout.setFocusable(false);
                   } else {
                       rootView.addView(mvdSurfaceLayout, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                       rootView.addView(videoSurfaceLayout, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                       mMVDSurfaceView.setFocusable(false);
                       mvdSurfaceLayout.setFocusable(false);
                       mVideoSurfaceView.setFocusable(false);
                       videoSurfaceLayout.setFocusable(false);
                   }
                    gameSurfaceView.setZOrderOnTop(true);
                    gameSurfaceView.setZOrderMediaOverlay(true);
                    gameSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                } else { //overlay gameview on mvdview
                    int idx = rootView.indexOfChild(gameView);
                    // Index -1 appends the wrapper as the last child.
                    rootView.addView(mvdSurfaceLayout, -1, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                    if (videoLayoutParam != null) {
                        rootView.addView(videoSurfaceLayout, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                        mVideoSurfaceView.setFocusable(false);
                        videoSurfaceLayout.setFocusable(false);
                    }
                    mMVDSurfaceView.setFocusable(false);
                    mvdSurfaceLayout.setFocusable(false);
                 }
                // Focus goes to the game view, and both wrappers and surfaces are made
                // non-focusable so input still reaches the game.
                gameView.setFocusable(true);
                gameView.setFocusableInTouchMode(true);
                //show layout
                showSubView(gameViewGroup,"    ");

                // remove views that were added to the Unity player during install
                ArrayList<View> arrView2 = new ArrayList<View>();
                getChildView((ViewGroup)unityPlayer, arrView2);
                Log.d(TAG,"arrView1:" + arrView.size() + "; arrView2:" + arrView2.size());
                for(int idx=0; idx < arrView2.size(); idx++) {
                    // contains compares views by identity, so only children that were not in the
                    // earlier snapshot are removed. With no player view, both lists are empty and
                    // nothing is removed.
                    if (!arrView.contains(arrView2.get(idx))) {
                        ((ViewGroup)unityPlayer).removeView(arrView2.get(idx));
                    }
                }
                showSubView(gameViewGroup,"    ");
                
            } else if (gameView != null && gameView instanceof View){
                Log.d(TAG,"View gameview:"+gameView);
                //install
                int idx = rootView.indexOfChild(gameView);
                // Inserting at the game view's index shifts it down by one. The video wrapper then
                // goes at its new index, which gives the order MVD, video, game.
                rootView.addView(mvdSurfaceLayout, idx, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                mMVDSurfaceView.setFocusable(false);
                mvdSurfaceLayout.setFocusable(false);
                if (videoLayoutParam != null) {
                   int idx1 = rootView.indexOfChild(gameView);
                   rootView.addView(videoSurfaceLayout, idx1, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                   mVideoSurfaceView.setFocusable(false);
                   videoSurfaceLayout.setFocusable(false);
                }
            }
        }
    }
    private void setActivityAlphaLevel(Activity activity) {
        if (activity == null)
            return;
        //set window translucent 
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the whole window half transparent. The GL view then has to be transparent and its
        // z-order set for anything beneath it to show.
        lp.alpha = 0.5f; //then GL view must be transparent and set z order.
        window.setAttributes(lp);
    }

    //necessary for full screen
    private void setLayoutInDisplayCutoutMode(Activity activity) {
        // Display cutout mode exists only from API 28. Short-edges lets the window extend into
        // cutout areas, and the attributes are reapplied even when the mode was already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            if (lp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            activity.getWindow().setAttributes(lp);
        }
    }
        
    // Creates the MVD views and installs them; mode selects the install strategy.
    public boolean addEmbeddedMVDView(int mode){
        // Builds the surfaces and then installs them: mode 1 uses installMVDView_1, mode 2 uses
        // installMVDView_2, anything else uses installMVDView. It returns true after any install,
        // even one that found no game view. A RuntimeException turns into a toast and false.
        Activity activity = getActivity();
        if (activity != null) {
            try {
                if (!createMVDView(activity)) {
                    uiToastMessage("Embedded UI, Fail to create MVD view");
                    return false;
                }
                if ( mode == 1) {
                  installMVDView_1();
                } else if ( mode == 2 ) {
                  installMVDView_2();
                } else {
                  installMVDView();
                }
                return true;
                
            } catch (RuntimeException e) {
                uiToastMessage("Embedded UI, Fail with Runtime Exception:" + e);
                return false;
            }
        }
        return false;
    }
    
    //// Show Toast Message for auto enable the mvd view 
    static public boolean uiToastMessage(final String msg){
        // Always returns true. When toasts are off, nothing is shown and no activity is looked up.
        if(!mbEnableShowToast) {
           return true;
        }
        final Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                   Activity activity = getActivity();
                   Toast toast =Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                   toast.show();
                }
            });
        }
        return true;
    }
    
    //// Show Toast Message in Unity Host Mode for enable the mvd view
    static public boolean hostToastMessage(final String msg){
        // Behaves the same as uiToastMessage: always true, and a short toast on the UI thread only
        // when toasts are enabled.
        if(!mbEnableShowToast) {
           return true;
        }
        final Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                   Activity activity = getActivity();
                   Toast toast =Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                   toast.show();
                }
            });
        }
        return true;
    }
    
    /**
     * The listener is created on the UI thread, so mHomeListen stays null until the posted
     * runnable runs. removeEmbeddedMVDView checks it for null before stopping it.
     */
    private void initHomeListen(){
        final Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                public void run() {
                    mHomeListen = new HomeListen(getActivity());
                    mHomeListen.setOnHomeBtnPressListener(new HomeListen.OnHomeBtnPressLitener() {

                        @Override
                        public void onHomeBtnPress() {
                            // The Home press records 1 in mExited, then calls
                            // GameVideoSurfaceCallback.draw with -1 and the last rotation.
                            mExited = 1;
                            GameVideoSurfaceCallback.draw(-1, mLastRotation);
                            Log.d(TAG,"iris listener: nav bar HOME button clicked ");
                            hostToastMessage("User\u6309Home\u952e\uff01");
                        }

                        @Override
                        public void onHomeBtnLongPress() {
                            // The long press records 2 instead, with the same draw call.
                            mExited = 2;
                            GameVideoSurfaceCallback.draw(-1, mLastRotation);
                            Log.d(TAG,"iris listener: nav bar RecentApps button clicked ");
                            hostToastMessage("User\u6309RecentApps\u952e\uff01");
                        }
                    });
                    mHomeListen.start();
                }
            });
        }
    }
    
    static public void showToast(boolean enable){
        mbEnableShowToast = enable;
    }
    
    static public void showMVDView(boolean enable){
        // Despite its name, this sets mbEnableUnderView. That flag picks under-view or overlay
        // placement at install, and whether the update methods call setZOrderOnTop.
        mbEnableUnderView = enable;
    }
    
    public void enableDualChannel(int layerID){
        // mainly for cover screen 
        bMVDCover = true;
    }
    
    /**
     * Install for mode 1. Under-view mode re-adds the game view last so it draws above the
     * inserted wrappers; overlay mode inserts the wrappers right after the game view. The search
     * result is cast to SurfaceView.
     */
    protected void installMVDView_1() {
        Log.d(TAG,"installMVDView_1");
        if (mMVDSurfaceView == null)
            return;
        Activity activity = getActivity();       
        if (activity != null) {
            View dv = activity.getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup)dv.getRootView();
            gameViewGroup = rootView;
            rootView.getLayoutParams();
            
            // Configure screen cutout
            setLayoutInDisplayCutoutMode(activity);
            // show layout
            showSubView(gameViewGroup,"    ");
            // find game view
            SurfaceView gameView = (SurfaceView) searchView(rootView, mGameViewName);
            View unityPlayer = searchView(rootView, "com.unity3d.player.UnityPlayer");
            if (gameView == null) {
                ViewGroup unityPlayerView = (unityPlayer != null ? (ViewGroup)unityPlayer : rootView);
                gameView = searchSurfaceView(unityPlayerView);
            }

            mvdSurfaceLayout = new LinearLayout(activity);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
            mvdSurfaceLayout.setLayoutParams(layoutParam);
            mvdSurfaceLayout.addView(mMVDSurfaceView);

            ViewGroup.LayoutParams videoLayoutParam = null;
            if (bMVDCover) {
                videoSurfaceLayout = new LinearLayout(activity);
                videoLayoutParam= new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
                videoSurfaceLayout.setLayoutParams(videoLayoutParam);
                videoSurfaceLayout.addView(mVideoSurfaceView);
            }
                        
            //get parent layout
            if (gameView != null) {
                ViewGroup parent = findParentLayout(gameView, "FrameLayout");
                if (parent == null)
                     parent = (ViewGroup) gameView.getParent();
                // Views go into the game view's direct parent, not the FrameLayout ancestor that
                // findParentLayout finds.
                rootView = (ViewGroup) gameView.getParent();
            }
                                
            //install
            int insertPoi = (mIsUnityHostMode ? 0 : -1);
            if (gameView != null){
                if (mbEnableUnderView) {
                    Log.d(TAG,"mbEnableUnderView:" + mbEnableUnderView);
                    // The game view is removed first so the re-add below puts it last, full size,
                    // and drawn above the wrappers.
                    rootView.removeView(gameView);
                    rootView.addView(mvdSurfaceLayout, insertPoi, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                    if (videoLayoutParam != null) {
                        rootView.addView(videoSurfaceLayout, insertPoi, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                    }
                    rootView.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    gameView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                } else { //overlay gameview on mvdview
                    Log.d(TAG,"mbEnableUnderView:" + mbEnableUnderView);
                    int idx = rootView.indexOfChild(gameView);
                    // Example: game view at index 2 gives MVD at 3 and video at 4, both drawn over
                    // the game.
                    rootView.addView(mvdSurfaceLayout, idx+1, new ViewGroup.LayoutParams(layoutParam.width, layoutParam.height));
                     mMVDSurfaceView.setFocusable(false);
                     mvdSurfaceLayout.setFocusable(false);
                    if (videoLayoutParam != null) {
                        rootView.addView(videoSurfaceLayout, idx+2, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                        mVideoSurfaceView.setFocusable(false);
                        videoSurfaceLayout.setFocusable(false);
                    }
                }
    
                gameView.setFocusable(true);
                gameView.setFocusableInTouchMode(true);
                //show layout
               showSubView(gameViewGroup,"    ");
          }
       }
    }

    /**
     * Install for mode 2. Only the video wrapper is attached: it is appended to the game view's
     * parent, and its surface is placed above the window with a translucent format.
     */
    protected void installMVDView_2() {
        Log.d(TAG,"installMVDView_2");
        if (mMVDSurfaceView == null)
            return;
        Activity activity = getActivity();       
        if (activity != null) {
            View dv = activity.getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup)dv.getRootView();
            gameViewGroup = rootView;
            rootView.getLayoutParams();
            
            // Configure screen cutout
            setLayoutInDisplayCutoutMode(activity);
            // show layout
            showSubView(gameViewGroup,"    ");
            // find game view
            View gameView = searchView(rootView, mGameViewName);
            View unityPlayer = searchView(rootView, "com.unity3d.player.UnityPlayer");
            if (gameView == null) {
                ViewGroup unityPlayerView = (unityPlayer != null ? (ViewGroup)unityPlayer : rootView);
                gameView = searchSurfaceView(unityPlayerView);
            }

            mvdSurfaceLayout = new LinearLayout(activity);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
            mvdSurfaceLayout.setLayoutParams(layoutParam);
            mvdSurfaceLayout.addView(mMVDSurfaceView);

            ViewGroup.LayoutParams videoLayoutParam = null;
            if (bMVDCover) {
                videoSurfaceLayout = new LinearLayout(activity);
                videoLayoutParam= new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
                videoSurfaceLayout.setLayoutParams(videoLayoutParam);
                videoSurfaceLayout.addView(mVideoSurfaceView);
            }
            
            //get parent layout
            if (gameView != null) {
                ViewGroup parent = findParentLayout(gameView, "FrameLayout");
                if (parent == null)
                     parent = (ViewGroup) gameView.getParent();
                rootView = (ViewGroup) gameView.getParent();
            }
            
            if (gameView != null){
                //bg set transparent, pick up to be front
               Log.d(TAG,"mbEnableUnderView:" + mbEnableUnderView);
               int idx = rootView.indexOfChild(gameView);
               if (videoLayoutParam != null) {
                  rootView.addView(videoSurfaceLayout, new ViewGroup.LayoutParams(videoLayoutParam.width, videoLayoutParam.height));
                  mVideoSurfaceView.setFocusable(false);
                  videoSurfaceLayout.setFocusable(false);
                  // The video surface is placed above the window, and the translucent format lets
                  // the layers beneath show where it is transparent.
                  mVideoSurfaceView.setZOrderOnTop(true);
                  mVideoSurfaceView.setZOrderMediaOverlay(true);
                  mVideoSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
               }
                // Focus stays with the game view so input reaches it while the video surface sits
                // on top.
                gameView.setFocusable(true);
                gameView.setFocusableInTouchMode(true);
                //show layout
               showSubView(gameViewGroup,"    ");
          }
       }
    }
    
}
