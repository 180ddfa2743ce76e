/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.style.progress.ProgressPieIndicator), not served
   by any registry: the pie progress style; the stand-in viewer loads without drawing progress. */
package com.hitomi.tilibrary.style.progress;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressPieIndicator implements IProgressIndicator {
}
