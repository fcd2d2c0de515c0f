/*
 * Gson model of the log upload answer; toString prints both fields for logging.
 */
package com.lanreza.paysdk.pay.network.response;

/**
 * Answer of the log server's /log.
 */
public class LogReportResponse {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "LogReportResponse{code=" + code + ", msg=" + msg + "}";
    }
}
