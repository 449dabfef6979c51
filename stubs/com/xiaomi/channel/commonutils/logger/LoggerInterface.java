/*
 * Stand-in for the Xiaomi push SDK's logger interface (the SDK is not served here): the push
 * service stand-in writes its own log lines through the installed implementation.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
