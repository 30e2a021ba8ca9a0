// Stand-in for the AdMob SDK's ad request: the ad service is not rebuilt here.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
    }
}
