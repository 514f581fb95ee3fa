/*
 * Callback that receives the RegistryUser whose row was acted on.
 */
package obronix.me.beta.registry.adapter;

import obronix.me.beta.registry.model.RegistryUser;

public interface OnItemClickListener {

    void onItemClick(RegistryUser registryUser);
}
