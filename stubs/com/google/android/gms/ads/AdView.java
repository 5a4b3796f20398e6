// Stand-in for the Google Mobile Ads banner view, which Maven Central does not serve: a plain
// view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
