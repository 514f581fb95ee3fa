/*
 * Position-lookup callback whose two outcomes default to no-ops, so subclasses override only what
 * they need.
 */
package obronix.me.beta.utils.position;

import obronix.me.beta.attendences.model.CustomLocation;

public abstract class PositionCallback {

    public void onSuccess(CustomLocation customLocation) {

    }

    public void onFailure(CustomLocation customLocation) {

    }
}
