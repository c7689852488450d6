// Stand-in for the uni-app runtime's (Weex) callback to a page's JS, which no registry serves.
package com.taobao.weex.bridge;

/**
 * Unlike Weex's JSCallback, this stub has no invokeAndKeepAlive.
 */
public interface JSCallback {
    void invoke(Object data);
}
