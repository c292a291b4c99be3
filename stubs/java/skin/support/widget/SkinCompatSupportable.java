/*
 * Stand-in for skin-support 3.x (not served by any registry): a view that re-reads its skin
 * colours when the skin changes.
 */
package skin.support.widget;

public interface SkinCompatSupportable {

    void applySkin();
}
