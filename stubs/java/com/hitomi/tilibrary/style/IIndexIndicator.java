/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.style.IIndexIndicator), not served by any
   registry: the page indicator the app chooses; it gives the text shown over the image. */
package com.hitomi.tilibrary.style;

public interface IIndexIndicator {
    /** Text for the image at index (0-based) out of count. */
    String indexText(int index, int count);
}
