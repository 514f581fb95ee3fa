package obronix.me.beta.accounting.pdf.modelHelpers;

import obronix.me.beta.accounting.model.Production;

import java.util.ArrayList;

/**
 * A production as printed: the aggregate over a period (amountUsed summed) plus each entry it was
 * built from. Equality is the Production one (processID).
 */
public class PrintProduction extends Production {
    private ArrayList<Production> productions = new ArrayList<>();

    public PrintProduction() {
        super();
    }

    public ArrayList<Production> getProductions() {
        return productions;
    }

    public void setProductions(ArrayList<Production> productions) {
        this.productions = productions;
    }
}
