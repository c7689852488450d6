// Stand-in for DCloud's WeChat share callback activity, which no registry serves:
// a plain Activity that finishes once opened, as there is no WeChat SDK to answer.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
