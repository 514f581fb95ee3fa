/*
 * Declares an empty final class with no declared members.
 */
package obronix.me.beta.fileManager.utils;

public final class FileManagerUtils$$ExternalSyntheticBackport0 {
}
