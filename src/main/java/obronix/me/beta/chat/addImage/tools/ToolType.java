package obronix.me.beta.chat.addImage.tools;

//types of tool added to this image editor
public enum ToolType {
    /**
     * Declaration order fixes each constant's ordinal and the order of values().
     */
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
