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
    public final StoreProductType type;
    /** The product id, for an app its package name. */
    public final String id;
    /** Name. */
    public String name;
    /** Detail line. */
    public String detail;
    /** Title, shown on the detail screen's action bar. */
    public String title;
    /** Description, shown on the detail screen. */
    public String description;
    /** Drawable id of the list image; 0 for none. */
    public int imageId;
    /** Movie URI; only products with one open the detail screen. */
    public String movieUri;
    /** Feature names. */
    public List<String> features;
    /** Drawable ids of the feature icons, by the same index as features. */
    public List<Integer> featureIcons;

    public PurchaseResult(StoreProductType type, String id) {
        this.type = type;
        this.id = id;
    }
}
