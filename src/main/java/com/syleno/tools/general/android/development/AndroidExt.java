package com.syleno.tools.general.android.development;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts the info and more-apps buttons of layout main over an activity's content, and takes them
 * away again. The buttons call the activity's Notification and moreApps methods.
 */
public class AndroidExt {
    private Activity mActivity;
    private View mButtonLayout = null;

    public AndroidExt(Activity activity) {
	mActivity = activity;
    }

    public void addMenueAdLayoutBtn(int gravity) {
	mButtonLayout = mActivity.getLayoutInflater().inflate(R.layout.main, null);
	mActivity.addContentView(mButtonLayout, new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void destroyMenueAdLayoutBtn() {
	if (mButtonLayout != null) {
	    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
	    mButtonLayout = null;
	}
    }
}
