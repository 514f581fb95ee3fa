/*
 * Contract for objects that give their contents as string key-value pairs.
 */
package obronix.me.beta.fileManager.utils.GETrequest;

import java.util.Map;

public interface GetterInterface {

    public Map<String, String> toMap();

}
