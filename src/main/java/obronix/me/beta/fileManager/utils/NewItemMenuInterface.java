/*
 * Declares an empty interface that adds no methods to its implementers.
 */
package obronix.me.beta.fileManager.utils;

public interface NewItemMenuInterface {
}
