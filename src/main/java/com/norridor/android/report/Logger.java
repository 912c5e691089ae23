package com.norridor.android.report;

/**
 * 日志记录，不做任何操作
 */
public class Logger {

  /**
   * All three overloads have empty bodies, so calling them never logs anything.
   */
  public static void log(Object tag) {
  }

  public static void log(Object tag, String message, String detail) {
  }

  /**
   * 日志记录输出，不做任何事情
   *
   * @param tag  日志TAG
   * @param args 日志内容参数
   */
  public static void log(Object tag, Object... args) {
  }
}
