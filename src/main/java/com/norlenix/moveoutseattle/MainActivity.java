/*
 * Hosts every screen as a fragment swapped into R.id.body, beneath one shared header whose title,
 * buttons and click handlers each screen sets through setHeader. onCreate stores the activity in a
 * static field that getInstance hands out. It then builds the views, shows the splash screen and
 * passes this context to the session, service-list and user setUp calls. The show methods build a
 * fragment, give it its data, and replace the body. Back presses and header taps go to whatever
 * listeners the last setHeader call stored. A cloud, rain and rainbow animation runs behind the
 * header, started by startAnim and stopped by stopAnim. init must run before setHeader or
 * startAnim, because both use the views it looks up.
 */
package com.norlenix.moveoutseattle;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlenix.moveoutseattle.fragment.ChangePassword;
import com.norlenix.moveoutseattle.fragment.ConfirmBookingDetails;
import com.norlenix.moveoutseattle.fragment.ConfirmHouseDetails;
import com.norlenix.moveoutseattle.fragment.EditBooking;
import com.norlenix.moveoutseattle.fragment.EditHouse;
import com.norlenix.moveoutseattle.fragment.EditProfile;
import com.norlenix.moveoutseattle.fragment.ForgotPassword;
import com.norlenix.moveoutseattle.fragment.Login;
import com.norlenix.moveoutseattle.fragment.Main;
import com.norlenix.moveoutseattle.fragment.NewBooking;
import com.norlenix.moveoutseattle.fragment.Pay;
import com.norlenix.moveoutseattle.fragment.RecentCleanings;
import com.norlenix.moveoutseattle.fragment.Register;
import com.norlenix.moveoutseattle.fragment.SplashScreen;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnClickListener
{
    /**
     * Set in onCreate and never cleared, so getInstance returns null only before the first
     * onCreate.
     */
    private static MainActivity mInstance = null;

    /**
     * Base length in milliseconds from which the others are derived: clouds run 3500 ms, the
     * rainbow 3000 ms and the rain 8000 ms.
     */
    final int animDuration = 4000;

    /**
     * Delays the rain and rainbow of startAnim, so that stopAnim can call off those not started.
     */
    private Handler animHandler = new Handler();

    /**
     * Filled by init with four cloud views each; startAnim animates every entry.
     */
    private List<View> leftClouds;
    private List<View> rightClouds;

    /**
     * Scratch map that screens share through getTmpData; this class never reads or writes its
     * keys.
     */
    private HashMap<String, Object> mTmpData = new HashMap<String, Object>();
    public HashMap<String, Object> getTmpData(){return mTmpData; }

    private View headerContainer = null;
    private Button mBtnHeadSave = null;
    private ImageButton mBtnHeadBack = null;
    private ImageButton mBtnHeadNext = null;
    private ImageButton mBtnHeadEdit = null;
    private TextView mTvHeadTitle = null;
    /**
     * Targets of the header buttons, replaced as a set by every setHeader call; a null save or
     * next listener makes that button do nothing, and a null back listener falls back to the
     * default back handling.
     */
    private OnClickListener onSaveClickListener = null;
    private OnClickListener onNextClickListener = null;
    private OnClickListener onBackClickListener = null;



    /**
     * Holds the most recent transaction; each method that uses it begins a fresh one first.
     */
    private FragmentTransaction fTrans = null;
    public void setSaveClickListener(OnClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    } // setSaveClickListener()....
    public void setNextClickListener(OnClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    } // setNextClickListener()....
    public void setBackClickListener(OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    } // setBackClickListener()....

    /**
     * Logs an error and returns null if called before onCreate has run.
     */
    public static MainActivity getInstance()
    {
        if (mInstance == null) { Log.e("TAG"," MainActivity getInstance returns null"); }
        return mInstance;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onBackPressed()
    {
        // An installed back listener takes over the device back key and gets the header back
        // button as its view; only without one does the default pop the back stack or close the
        // activity.
        if (onBackClickListener != null)
        {
            onBackClickListener.onClick(mBtnHeadBack);
        }
        else
        {
            super.onBackPressed();
        }// else.....
    } // onBackPressed().....

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored before any fragment is shown, so fragments can reach the activity through
        // getInstance.
        mInstance = this;
        init();
        // The splash screen goes in without a back-stack entry, so back from it does not return to
        // an empty body.
        showSplashScreen();

        SessionContext.setUp(this);
        ServiceList.setUp(this);
        User.setUp(this);

        // Clouds stay hidden until a header call with bUpdate true runs startAnim.
        View cloudLayout = findViewById(R.id.cloudsLayout);
        cloudLayout.setVisibility(View.INVISIBLE);
    } // onCreate().....

    /**
     * Hides the clouds and cancels the rain animation, and the rain and rainbow not started yet.
     * A rainbow animation already running is left to finish.
     */
    public void stopAnim()
    {
        // Passing null drops both runnables that startAnim posts, so a rain or rainbow that is
        // still pending never starts.
        animHandler.removeCallbacksAndMessages(null);
        View cloudLayout = findViewById(R.id.cloudsLayout);
        cloudLayout.setVisibility(View.INVISIBLE);

        View rainwallLayout = findViewById(R.id.rainwall);
        rainwallLayout.clearAnimation();
    }

    /**
     * Shows the clouds and slides each of the eight cloud views for 3500 ms. It posts the rainbow
     * to start at 1000 ms for 3000 ms, and the rain at 2000 ms for 8000 ms. Each call restarts the
     * clouds and posts another pair of delayed runnables.
     */
    public void startAnim()
    {
        View cloudLayout = findViewById(R.id.cloudsLayout);
        cloudLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < leftClouds.size();  ++i)
        {
            // Each cloud view gets its own Animation instance, loaded fresh from the resource.
            Animation clouds = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_cloud);
            clouds.setDuration(animDuration - 500);
            leftClouds.get(i).startAnimation(clouds);
        }
        for (int i = 0; i < rightClouds.size();  ++i)
        {
            Animation clouds = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_cloud_from_right);
            clouds.setDuration(animDuration - 500);
            rightClouds.get(i).startAnimation(clouds);
        } // for .....


        animHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                Animation rainfall = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rainfall);
                rainfall.setDuration(animDuration * 2);
                findViewById(R.id.rainwall).startAnimation(rainfall);
            }
        },2000);


        animHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                Animation scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rainbow_fade);
                scale.setDuration(animDuration - 1000);

                findViewById(R.id.imageViewRainbow).startAnimation(scale);

            }
        },1000);




    } // startAnim().....

    private void init()
    {
        // Must come first; every findViewById below looks in this layout.
        setContentView(R.layout.activity_main);

        // For aniamtions
        leftClouds = new ArrayList<View>();
        leftClouds.add(findViewById(R.id.leftCloud1));
        leftClouds.add(findViewById(R.id.leftCloud2));
        leftClouds.add(findViewById(R.id.leftCloud3));
        leftClouds.add(findViewById(R.id.leftCloud4));

        rightClouds = new ArrayList<View>();
        rightClouds.add(findViewById(R.id.rightCloud1));
        rightClouds.add(findViewById(R.id.rightCloud2));
        rightClouds.add(findViewById(R.id.rightCloud3));
        rightClouds.add(findViewById(R.id.rightCloud4));

        // LayoutTransition animates children of the main layout as they are added, removed or
        // change visibility, such as the header appearing; the class needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            final ViewGroup vg = findViewById(R.id.main_activity);
            vg.setLayoutTransition(new LayoutTransition());
        }


        headerContainer = findViewById(R.id.headerContainer);
        mBtnHeadSave = findViewById(R.id.btnHeadSave);
        // All four header buttons route to this activity's onClick, which dispatches by view ID.
        mBtnHeadSave.setOnClickListener(this);
        mBtnHeadBack = findViewById(R.id.btnHeadBack);
        mBtnHeadBack.setOnClickListener(this);
        mBtnHeadNext = findViewById(R.id.btnHeadNext);
        mBtnHeadNext.setOnClickListener(this);
        mBtnHeadEdit = findViewById(R.id.btnHeadEdit);
        mBtnHeadEdit.setOnClickListener(this);
        mTvHeadTitle = findViewById(R.id.tvHeadTitle);

    } // init().....


    private void replaceFragmentNext(Fragment fgNext)
    {
        replaceFragmentNext(fgNext, true);
    }
    /**
     * true adds an open transition and a back-stack entry, so back returns to the previous screen;
     * false uses a close transition and no entry, so the new fragment simply replaces the old one.
     */
    private void replaceFragmentNext(Fragment fgNext, boolean bDirection)
    {
        fTrans = getSupportFragmentManager().beginTransaction();
        if (bDirection)
        {
            fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fTrans.replace(R.id.body, fgNext);
            fTrans.addToBackStack(null);
        }
        else
        {
            fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fTrans.replace(R.id.body, fgNext);
        }// else.......
        fTrans.commit();
    }//replaceFragmentNext().....


    // SplashScreen
    public void showSplashScreen()
    {
        SplashScreen splashFrag = new SplashScreen();
        replaceFragmentNext(splashFrag, false);
    }//showSplashScreen().....

    // Main
    public void showMainFragment()
    {
        // Pops every back-stack entry so Main becomes the root screen, and back from it leaves the
        // activity.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Main mainFrag = new Main();

        fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.remove(mainFrag);
        fTrans.commit();

        // Shown with a close transition and no back-stack entry.
        fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fTrans.replace(R.id.body, mainFrag);
        fTrans.commit();
    }//showMainFragment().....

    // Login
    public void showLoginFragment()
    {
        // These screens stop the header animation before replacing the body; show methods without
        // this call leave a running animation alone.
        stopAnim();
        Login f = new Login();
        replaceFragmentNext(f);
    }//showLoginFragment().....
    // Register
    public void showRegisterFragment()
    {
        stopAnim();
        Register f = new Register();
        replaceFragmentNext(f);
    }//showRegisterFragment().....

    // Order
    public void showOrderFragment()
    {
        stopAnim();
        NewBooking f = new NewBooking();
        replaceFragmentNext(f);
    }//OrderFragment().....
  /**
   * Unlike the no-argument version, this one does not stop the animation; it hands the draft
   * booking to the new screen.
   */
  public void showOrderFragment(Booking draftBooking)
    {
        NewBooking f = new NewBooking();
        f.setBooking(draftBooking);
        replaceFragmentNext(f);
    }//OrderFragment().....

    // ForgotPassword
    public void showForgotPasswordFragment(String strEmail)
    {
        ForgotPassword f = new ForgotPassword();
        // Data goes onto the new fragment instance before the transaction is committed.
        f.init(strEmail);
        replaceFragmentNext(f);
    }//showForgotPasswordFragment().....

    // Change Password
    public void showChangePasswordFragment()
    {
        ChangePassword f = new ChangePassword();
        replaceFragmentNext(f);
    }//showChangePasswordFragment()......

    // Profile
    public void showProfileFragment()
    {
        stopAnim();
        EditProfile f = new EditProfile();
        replaceFragmentNext(f);
    }//showProfileFragment()......

    // Recent Cleanings
    public void showRecentCleaningsFragment()
    {
        stopAnim();
        RecentCleanings f = new RecentCleanings();
        replaceFragmentNext(f);
    }//showRecentCleaningsFragment()......

    // Confirm House Details
    public void showConfirmHouseDetailsFragment(Booking booking, Map<String, Bitmap> map)
    {
        ConfirmHouseDetails f = new ConfirmHouseDetails();
        f.initBooking(booking, map);
        replaceFragmentNext(f);
    }//showConfirmHouseDetailsFragment()......

    // Confirm Booking Details
    public void showConfirmBookingDetailsFragment(Booking booking, Map<String, Bitmap> map)
    {
        ConfirmBookingDetails f = new ConfirmBookingDetails();
        // Passes the current user from User.getInstance along with the booking and its bitmaps.
        f.init(User.getInstance(), booking, map);
        replaceFragmentNext(f);
    }//showConfirmBookingDetailsFragment()......

    // Pay
    public void showPayFragment(Booking booking, Map<String, Bitmap> map)
    {
        Pay f = new Pay();
        f.init(booking, map);
        replaceFragmentNext(f);
    }//showPayFragment()......

    // Order Details
    public void showOrderDetailsFragment(User sender, Booking booking)
    {
        EditBooking f = new EditBooking();
        f.init(sender, booking);
        replaceFragmentNext(f);
    }//showOrderDetailsFragment()......

    // Edit House
    public void showHouseFragment()
    {
        EditHouse f = new EditHouse();
        replaceFragmentNext(f);
    }//showHouseFragment()......

    /** Dialog **/
    public void showDialogFragment(DialogFragment fragment)
    {
        // Every dialog is shown under the same "dialog" tag on the support fragment manager.
        fragment.show(this.getSupportFragmentManager(), "dialog");
    }//showDialogFragment()......



    public void hideInput()
    {
        // Uses the window token of the content view; does nothing if either the service or that
        // view is missing.
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        View view = this.findViewById(android.R.id.content);
        if (imm != null && view != null)
        {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setHeader(boolean bBack, boolean bEdit, boolean bUpdate, String title, OnClickListener onBck, OnClickListener onNxt, OnClickListener onSave)
    {
        // Same as the full version, with the save button labelled by the R.string.save resource.
        setHeader(bBack, bEdit, bUpdate, title, getString(R.string.save), onBck, onNxt, onSave);
    }
    public void setHeader(boolean bBack, boolean bEdit, boolean bUpdate, String title, String strSave, OnClickListener onBck, OnClickListener onNxt, OnClickListener onSave)
    {
        // The keyboard is hidden on every screen change that sets the header.
        hideInput();

        mBtnHeadSave.setText(strSave);

        // The listeners are replaced even when the header is hidden, so a null-title screen still
        // routes the device back key to onBck.
        onSaveClickListener = onSave;
        onNextClickListener = onNxt;
        onBackClickListener = onBck;

        // A null title hides the whole header, and the button visibilities keep their previous
        // values.
        if (title == null)
        {
            headerContainer.setVisibility(View.GONE);
        }
        else
        {
            headerContainer.setVisibility(View.VISIBLE);
            mTvHeadTitle.setText(title);
            if (bEdit)
            {
                mBtnHeadEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnHeadEdit.setVisibility(View.GONE);
            }

            if (bBack)
            {
                mBtnHeadBack.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnHeadBack.setVisibility(View.GONE);
            }

            // true starts the animation; false does not stop one that is already running.
            if (bUpdate)
            {
                startAnim();
            }

            if (onNxt != null)
            {
                mBtnHeadNext.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the next button's space in the layout, unlike the GONE used for
                // the other buttons.
                mBtnHeadNext.setVisibility(View.INVISIBLE);
            }

            if (onSave != null)
            {
                mBtnHeadSave.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnHeadSave.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Header back goes through onBackPressed, so it and the device back key share one path;
        // edit always opens the profile; save hides the keyboard before calling its listener.
        switch (v.getId()) {
            case R.id.btnHeadBack:
                onBackPressed();
                break;
            case R.id.btnHeadEdit:
                showProfileFragment();
                break;
            case R.id.btnHeadSave:
                hideInput();
                if (onSaveClickListener != null)
                {
                    onSaveClickListener.onClick(v);
                }
                break;
            case R.id.btnHeadNext:
                if (onNextClickListener != null) {
                    onNextClickListener.onClick(v);
                }
                break;
        }
    }



    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are requested together, though only write is checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public boolean getStoragePermissions()
    {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Returns false right after showing the prompt, so callers must try again once the user
        // has answered; the request uses code 1.
        if (writePermission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }
}
