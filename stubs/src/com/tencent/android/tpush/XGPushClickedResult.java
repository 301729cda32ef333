// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushClickedResult.
package com.tencent.android.tpush;

/**
 * A clicked notification. The custom content is the JSON string the sender attached.
 */
public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushClickedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
