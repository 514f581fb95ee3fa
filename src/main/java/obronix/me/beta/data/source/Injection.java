/*
 * Returns the DataSource from DataRepository.getInstance(), first throwing NullPointerException if
 * the Context is null.
 */
package obronix.me.beta.data.source;

import android.content.Context;

import androidx.core.util.Preconditions;

public class Injection {

    public static DataSource provideDataRepository(Context context) {
        Preconditions.checkNotNull(context);
        return DataRepository.getInstance();
    }
}
