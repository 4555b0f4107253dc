// Stand-in for the StartApp ad SDK, which is not served here: showAd shows no ad.
package com.startapp.android.publish.adsCommon

import android.content.Context

class StartAppAd {
    companion object {
        fun showAd(context: Context?) {
        }
    }
}
