/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.style.IProgressIndicator), not served by any
   registry: the loading indicator the app chooses; this stand-in viewer draws no loading progress. */
package com.hitomi.tilibrary.style;

public interface IProgressIndicator {
}
