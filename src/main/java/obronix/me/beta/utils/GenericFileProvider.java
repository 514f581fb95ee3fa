/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package obronix.me.beta.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
