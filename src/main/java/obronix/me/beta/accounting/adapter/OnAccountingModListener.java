/*
 * Callback contract that receives an Accounting object when an implementer's click fires.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.accounting.model.Accounting;

public interface OnAccountingModListener {
    void onAccountingModClick(Accounting accounting);
}
