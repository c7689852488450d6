/*
 * Subclasses AbsWXCallbackActivity unchanged, adding no fields or methods.
 */
package io.dcloud.cos3.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{
    // 回调由 AbsWXCallbackActivity 处理
}
