package com.pelsara.repair.activity.print

/** The printer connection screen opened from ScCenterActivity; the same screen as PrinterConnectDialog. */
class PrinterConnectDialogNew : PrinterConnectDialog()
