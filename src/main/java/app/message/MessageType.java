package app.message;

public enum MessageType {

    /**
     * 图片
     */
    IMAGE("image", "图片"),
    /**
     * 视频
     */
    VIDEO("video", "视频"),
    /**
     * 纯文本
     */
    LINK("link", "纯文本"),
    /**
     * markdown 文本
     */
    MARKDOWN("markdown", "markdown 文本");

    public String type;

    MessageType(String type, String label) {
        // Only the type is kept, for example "image" for IMAGE. The label is not.
        this.type = type;
    }

}
