// Stand-in for the uni-app runtime's (Weex) page instance, which no registry serves:
// it only hands the page's Context to the modules.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
