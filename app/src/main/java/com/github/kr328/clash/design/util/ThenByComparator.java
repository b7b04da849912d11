/*
 * Comparator with two modes chosen by kind. Kind 0 orders IndexedValue items by the primary
 * comparator and breaks ties by original index, giving a stable order. Any other kind orders
 * ProxyPickerRow items by the title they show, applying the primary comparator to strings.
 */
package com.github.kr328.clash.design.util;

import com.github.kr328.clash.design.adapter.ProxyPickerRow;

import java.util.Comparator;

import kotlin.collections.IndexedValue;
import kotlin.text.StringsKt;
import kotlin.comparisons.ComparisonsKt;

public final class ThenByComparator implements Comparator {
    // 0: primary order, then original index; otherwise: primary order on the proxy's display title.
    public final int $r8$classId;

    public final Comparator primary;

    public ThenByComparator(Comparator comparator, int kind) {
        this.$r8$classId = kind;
        this.primary = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        String otherTitle;
        switch (this.$r8$classId) {
            case 0:
                // primary receives the IndexedValue objects themselves, so it must accept that
                // type.
                int compare = this.primary.compare(obj, obj2);
                if (compare != 0) {
                    return compare;
                }
                // Example: two items equal under primary at indexes 3 and 1 give a positive
                // result, so the item at index 1 stays first.
                return ComparisonsKt.compareValues(Integer.valueOf(((IndexedValue) obj).getIndex()), Integer.valueOf(((IndexedValue) obj2).getIndex()));
            default:
                ProxyPickerRow proxyPickerRow = (ProxyPickerRow) obj;
                String title = proxyPickerRow.getProxy().title;
                // A blank title, including one of only whitespace, falls back to the proxy name;
                // each side is checked on its own, so a titled proxy can be compared with an
                // untitled one by its name.
                if (StringsKt.isBlank(title)) {
                    title = proxyPickerRow.getProxy().name;
                }
                ProxyPickerRow proxyPickerRow2 = (ProxyPickerRow) obj2;
                String title2 = proxyPickerRow2.getProxy().title;
                if (StringsKt.isBlank(title2)) {
                    otherTitle = proxyPickerRow2.getProxy().name;
                } else {
                    otherTitle = title2;
                }
                return this.primary.compare(title, otherTitle);
        }
    }
}
