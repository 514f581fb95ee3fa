/*
 * Callback receiving the item whose row was tapped in the search list.
 */
package obronix.me.beta.accounting.search.adapter;

public interface OnItemClickListener {
    void onItemClick(Object object);
}
