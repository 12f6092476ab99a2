// Stand-in for AdMob's AdView: a plain View; every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context c) { super(c); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize s) {}
    public void setAdListener(AdListener l) { listener = l; }
    public void pause() {}
    public void resume() {}
    public void destroy() {}

    public void loadAd(AdRequest r) {
        NoFill.post(e -> { if (listener != null) listener.onAdFailedToLoad(e); });
    }
}
