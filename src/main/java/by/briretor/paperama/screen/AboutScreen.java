/*
 * About screen: fills a text view with HTML built from string resources and the app version, then
 * scrolls it slowly down and back up in a loop. The scroll Runnable reposts itself every 100 ms
 * and flips scrollSign at either end; startScroll and stopScroll remove pending posts first, so
 * only one loop runs. Screen lifecycle callbacks and touches start and stop the loop: a finger
 * down pauses it, and lifting the finger resumes it after 600 ms. In debug builds, repeated taps
 * on the title open the unlock-levels dialog.
 */
package by.briretor.paperama.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import by.briretor.paperama.Consts;
import by.briretor.paperama.dialog.DialogUnlockLevels;

import com.fdgentertainment.paperama.R;

public class AboutScreen extends Screen implements View.OnTouchListener {

    /**
     * Delay in milliseconds between two scroll steps.
     */
    private static final int SCROLL_STEP_INTERVAL = 100;

    /**
     * +1 scrolls down and -1 scrolls up; it is multiplied by the step size in pixels.
     */
    private int scrollSign = 1;
    private ScrollView scrollView;
    /**
     * Set while a finger is on the scroll view; the Runnable then neither scrolls nor reposts,
     * which ends the loop.
     */
    private boolean touched = false;

    public AboutScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns versionName from the package manager, with " debug" appended when the app is
     * debuggable, or null if the package is not found.
     */
    private String getVersion(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        String version;
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;

            boolean debug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (debug) {
                version += " debug";
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            version = null;
        }
        return version;
    }

    /**
     * Counts taps in the view's tag. The first three taps set it to 1, 2 and 3; the fourth tap and
     * every later one show the dialog, because the tag stays at 3. Nothing happens unless
     * Consts.DEBUG is set.
     */
    private void debugEnableAllLevels(View view) {
        if (Consts.DEBUG) {
            Integer counter = (Integer) view.getTag();
            if (counter == null) {
                view.setTag(Integer.valueOf(1));
            } else {
                if (counter <= 2) {
                    view.setTag(Integer.valueOf(counter + 1));
                } else {
                    DialogUnlockLevels dialog = DialogUnlockLevels.newInstance();
                    dialog.show(getSupportFragmentTransaction(), DIALOG);
                }
            }
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped when the view is rendered in the layout editor preview.
        if (!isInEditMode()) {
            View backButton = findViewById(R.id.about_button_1);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            String[] aboutLines = getResources().getStringArray(R.array.about_lines);
            // The about lines fill the resource template's arguments first; that result is then
            // formatted again with the version string and parsed as HTML.
            String aboutMessageTemplate = getResources().getString(R.string.about_message_html_format, (Object[]) aboutLines);
            Spanned aboutMessage = Html.fromHtml(String.format(aboutMessageTemplate, getVersion(getContext())));
            TextView messageTextView = (TextView) findViewById(R.id.about_message);
            messageTextView.setText(aboutMessage);

            scrollView = (ScrollView) findViewById(R.id.about_scroll_view);
            scrollView.setOnTouchListener(this);
            View title = findViewById(R.id.about_title);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    debugEnableAllLevels(view);
                }
            });
        }
    }

    /**
     * One pixel per 300 pixels of view height, rounded and never below 1: a 900 px view moves 3 px
     * per step, and a 100 px view rounds to 0 and moves 1 px.
     */
    private int getScrollStep() {
        int scrollStep = Math.round(scrollView.getHeight() / 300f);
        scrollStep = Math.max(scrollStep, 1);
        return scrollStep;
    }

    private void startScroll() {
        // Removing the pending Runnable first keeps a second loop from starting; the first step
        // comes after 600 ms.
        scrollView.removeCallbacks(scroll);
        scrollView.postDelayed(scroll, 600);
    }

    private final Runnable scroll = new Runnable() {

        @Override
        public void run() {
            // While touched, the Runnable returns without reposting; ACTION_UP starts it again.
            if (!touched) {
                scrollView.scrollBy(0, scrollSign * getScrollStep());
                if (scrollSign > 0) {
                    View child = scrollView.getChildAt(0);
                    // Distance left to the bottom is the child's bottom minus the visible height
                    // minus the current offset; zero or less means the end is reached, so the
                    // direction flips.
                    int diff = (child.getBottom() - scrollView.getHeight()) - scrollView.getScrollY();
                    if (diff <= 0) {
                        scrollSign = -scrollSign;
                    }
                } else {
                    if (scrollView.getScrollY() == 0) {
                        scrollSign = -scrollSign;
                    }
                }
                postDelayed(this, SCROLL_STEP_INTERVAL);
            }
        }
    };

    private void stopScroll() {
        scrollView.removeCallbacks(scroll);
    }

    @Override
    public void onPause() {
        // Acts only while this screen is shown, because the loop is started only for the visible
        // screen.
        if (getVisibility() == View.VISIBLE) {
            stopScroll();
        }
    }

    @Override
    public void onResume() {
        if (getVisibility() == View.VISIBLE) {
            startScroll();
        }
    }

    @Override
    protected void onEntering() {
        startScroll();
    }

    @Override
    protected void onLeaving() {
        stopScroll();
    }

    @Override
    protected void onTransformationEnd() {
        // Returns the text to its top after each screen transition ends.
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onBackPressed() {
        container.animateBackwardTo(R.id.screen_splash_menu);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                stopScroll();
                break;
            case MotionEvent.ACTION_UP:
                touched = false;
                startScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                break;
        }
        return false;
    }

}
