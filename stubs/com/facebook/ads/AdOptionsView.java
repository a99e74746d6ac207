/* Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" mark beside a native ad. */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        // A plain label that does nothing when tapped, unlike the SDK's AdChoices icon, which
        // opens the ad's choices.
        setText("AdChoices");
    }
}
