// Stand-in for AdMob's MediaView: a plain FrameLayout.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context c, AttributeSet a) { super(c, a); }
}
