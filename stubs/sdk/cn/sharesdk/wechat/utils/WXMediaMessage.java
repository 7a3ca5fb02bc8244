// Stand-in for the WeChat message class ShareSDK exposes (cn.sharesdk.wechat.utils.WXMediaMessage), not served.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /** The content object of a message. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
