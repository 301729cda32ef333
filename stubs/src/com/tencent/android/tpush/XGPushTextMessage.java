// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushTextMessage.
package com.tencent.android.tpush;

/**
 * A text (pass-through) message. The custom content is the JSON string the sender attached.
 */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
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
