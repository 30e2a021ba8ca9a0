// Stand-in for the AdMob SDK's ad type: the ad service is not rebuilt here.
package com.google.ads;

public interface Ad {
}
