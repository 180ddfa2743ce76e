/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.style.index.NumberIndexIndicator), not served by
   any registry: the "2/5" page number over the image. */
package com.hitomi.tilibrary.style.index;

import com.hitomi.tilibrary.style.IIndexIndicator;

public class NumberIndexIndicator implements IIndexIndicator {
    @Override
    public String indexText(int index, int count) {
        return (index + 1) + "/" + count;
    }
}
