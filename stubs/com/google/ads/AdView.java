// Stand-in for the AdMob SDK's banner view: an empty view that shows no ad.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
