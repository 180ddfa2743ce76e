/* Stand-in for the Gprinter SDK (com.gprinter.command.GpCom), not served by any registry (vendor jar):
   the command-type and status constants and the error codes the app checks. ESC_COMMAND is 1 because the app
   tests the command type both against GpCom.ESC_COMMAND (BasePrintActivity) and against the literal 1
   (ScCycleMemberDetailActivity.6) before printing ESC data. */
package com.gprinter.command;

public final class GpCom {
    public static final int ESC_COMMAND = 1;
    public static final int TSC_COMMAND = 2;

    public static final int STATE_NO_ERR = 0;
    public static final int STATE_OFFLINE = 1;
    public static final int STATE_PAPER_ERR = 2;

    /** sendEscCommand returns an ordinal of this enum: SUCCESS must stay first. */
    public enum ERROR_CODE {
        SUCCESS, FAILED, TIMEOUT, PORT_IS_NOT_OPEN, INVALID_DATA
    }

    private GpCom() {
    }

    public static String getErrorText(ERROR_CODE code) {
        if (code == null) {
            return "未知错误";
        }
        switch (code) {
            case SUCCESS:
                return "成功";
            case TIMEOUT:
                return "打印超时";
            case PORT_IS_NOT_OPEN:
                return "打印机未连接";
            case INVALID_DATA:
                return "打印数据无效";
            case FAILED:
            default:
                return "打印失败";
        }
    }
}
