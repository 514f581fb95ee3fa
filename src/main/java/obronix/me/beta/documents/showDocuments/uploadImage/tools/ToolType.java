/*
 * Six constants with no fields or methods attached to them.
 */
package obronix.me.beta.documents.showDocuments.uploadImage.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
