package belnevo;

import java.util.HashSet;
import java.util.Set;

/**
 * The product ids that the billing service reports as owned.
 */
public class Inventory {
    private final Set<String> mPurchases = new HashSet<>();

    void addPurchase(String sku) {
        mPurchases.add(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.contains(sku);
    }
}
