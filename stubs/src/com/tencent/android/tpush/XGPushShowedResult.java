// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushShowedResult.
package com.tencent.android.tpush;

/**
 * A notification that was shown. The custom content is the JSON string the sender attached.
 */
public class XGPushShowedResult {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushShowedResult(String title, String content, String customContent) {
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
