// Stand-in for the Google Mobile Ads SDK's ResponseInfo: no mediation adapter serves the stand-in ads.
package com.google.android.gms.ads;

public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return null;
    }
}
