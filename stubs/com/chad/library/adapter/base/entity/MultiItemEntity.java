// Stands in for BRVAH (BaseRecyclerViewAdapterHelper, com.chad.library), which no registry serves:
// its multi-type item interface. The quick adapters themselves are the project's own classes in
// com.dravelor.recorder.base.
package com.chad.library.adapter.base.entity;

/**
 * An item of a multi-type list; the type selects the item layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
