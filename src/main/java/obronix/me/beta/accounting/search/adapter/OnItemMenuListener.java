/*
 * Callback receiving the item whose row menu area was tapped.
 */
package obronix.me.beta.accounting.search.adapter;

public interface OnItemMenuListener {
    void onItemMenu(Object object);
}
