package obronix.me.beta.accounting.pdf.modelHelpers;

import obronix.me.beta.accounting.model.Material;

import java.util.ArrayList;

/**
 * A material as printed: the aggregate over a period (amountUsed summed) plus each entry it was
 * built from. Equality is the Material one (materialID).
 */
public class PrintMaterial extends Material {
    private ArrayList<Material> materials = new ArrayList<>();

    public PrintMaterial() {
        super();
    }

    public ArrayList<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<Material> materials) {
        this.materials = materials;
    }
}
