package app.quavanix.core.store.product;

import java.io.Serializable;
import java.util.List;

/**
 * A product offered in the store list: what the list row and the detail screen show. Also the
 * record handed to PurchaseManager's purchase listeners.
 */
public class PurchaseResult implements Serializable {

    public enum StoreProductType {
        STORE_PRODUCT_APP
    }

    /** The kind of product. */
    public final StoreProductType a;
    /** The product id, for an app its package name. */
    public final String b;
    /** Name. */
    public String d;
    /** Detail line. */
    public String e;
    /** Title, shown on the detail screen's action bar. */
    public String f;
    /** Description, shown on the detail screen. */
    public String g;
    /** Drawable id of the list image; 0 for none. */
    public int h;
    /** Movie URI; only products with one open the detail screen. */
    public String i;
    /** Feature names. */
    public List<String> j;
    /** Drawable ids of the feature icons, by the same index as j. */
    public List<Integer> k;

    public PurchaseResult(StoreProductType type, String id) {
        this.a = type;
        this.b = id;
    }
}
