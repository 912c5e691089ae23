/*
 * Maps a numeric error code to the message string shown to the user; a code without a case falls
 * back to a string that embeds both the code and the given description.
 */
package com.norridor.android.report;

/**
 * 错误的详情
 */
public class ErrorMessages {

  /**
   * 错误码对应的信息
   *
   * @param code       错误码
   * @param desc       错误描述
   * @return 错误描述应用中显示的错误信息
   */
  public static String errorMessage(int code, String desc) {
    String errorMsg;
    // Known codes come in three bands: 0 and 600 to 701, a block written as 10 * 1000 + n, and
    // 20001; each known case ignores desc.
    switch (code) {
      // Code 0 gets a fixed generic message rather than the fallback, so desc is dropped even when
      // one is given.
      case 0: {
        errorMsg = "未知错误";
        break;
      }
      case 600: {
        // 没有登陆
        errorMsg = "您现在未登录或近期登录了其他终端，请重新登录";
        break;
      }
      case 602: {
        // 用户不存在
        errorMsg = "用户不存在";
        break;
      }
      case 603: {
        errorMsg = "对不起，账号已被禁用";
        break;
      }
      case 612: {
        errorMsg = "已经点赞成功，请勿重复点赞";
        break;
      }
      case 640: {
        // 未绑定手机
        errorMsg = "操作失败，为了您的账号安全需要验证绑定手机";
        break;
      }
      case 661: {
        errorMsg = "已经关注过该用户";
        break;
      }
      case 680: {
        errorMsg = "今天已经签到";
        break;
      }
      case 681: {
        errorMsg = "设备已经签到过";
        break;
      }
      case 700: {
        errorMsg = "您未关注该用户无法设置备注";
        break;
      }
      case 701: {
        errorMsg = "该用户不是您的粉丝无法设置备注";
        break;
      }
      // Constant expressions fold at compile time, so 10 * 1000 + 1 is case 10001; gaps in the
      // block such as 10005, 10008, 10015 and 10034 to 10037 have no case and reach default.
      case 10 * 1000 + 1: {
        // 参数错误
        errorMsg = "必要参数缺失";
        break;
      }
      case 10 * 1000 + 2: {
        // 无权限
        errorMsg = "无权限使用";
        break;
      }
      case 10 * 1000 + 3: {
        errorMsg = "参数不正确";
        break;
      }
      case 10 * 1000 + 4: {
        errorMsg = "签名验证失败";
        break;
      }
      case 10 * 1000 + 6: {
        errorMsg = "服务不可用";
        break;
      }
      case 10 * 1000 + 7: {
        errorMsg = "系统内部错误";
        break;
      }
      case 10 * 1000 + 9: { // 昵称不合法
        errorMsg = "昵称长度不合法";
        break;
      }
      case 10 * 1000 + 10: { // 昵称字符错误
        errorMsg = "昵称字符错误";
        break;
      }
      case 10 * 1000 + 11: {
        errorMsg = "昵称已存在";
        break;
      }
      case 10 * 1000 + 12: {
        errorMsg = "系统维护";
        break;
      }
      case 10 * 1000 + 13: {
        errorMsg = "用户名错误";
        break;
      }
      case 10 * 1000 + 14: {
        errorMsg = "用户名已经存在";
        break;
      }
      case 10 * 1000 + 16: {
        errorMsg = "手机号码格式不正确";
        break;
      }
      case 10 * 1000 + 17: {
        // 非绑定手机号码
        errorMsg = "非绑定手机号码";
        break;
      }
      case 10 * 1000 + 18: {
        // 验证码错误
        errorMsg = "验证码错误";
        break;
      }
      case 10 * 1000 + 19: {
        // 支付密码错误
        errorMsg = "支付密码错误";
        break;
      }
      case 10 * 1000 + 20: {
        errorMsg = "原密码错误";
        break;
      }
      case 10 * 1000 + 21: {
        errorMsg = "密码长度不正确";
        break;
      }
      case 10 * 1000 + 22: {
        errorMsg = "GET请求不合法";
        break;
      }
      case 10 * 1000 + 23: {
        errorMsg = "服务器繁忙，请稍候";
        break;
      }
      case 10 * 1000 + 24: {
        // 用户名不存在
        errorMsg = "用户名不存在";
        break;
      }
      case 10 * 1000 + 25: {
        errorMsg = "设备被禁止";
        break;
      }
      case 10 * 1000 + 26: {
        errorMsg = "密码错误";
        break;
      }
      case 10 * 1000 + 27: {
        errorMsg = "IP错误";
        break;
      }
      case 10 * 1000 + 28: {
        errorMsg = "账号被封";
        break;
      }
      case 10 * 1000 + 29: {
        errorMsg = "用户已经绑定手机";
        break;
      }
      case 10 * 1000 + 30: {
        errorMsg = "用户尚未绑定手机";
        break;
      }
      case 10 * 1000 + 31: {
        errorMsg = "手机号码不匹配";
        break;
      }
      case 10 * 1000 + 32: {
        errorMsg = "帐号已经绑定";
        break;
      }
      case 10 * 1000 + 33: {
        errorMsg = "参数被限制";
        break;
      }
      case 10 * 1000 + 38: {
        errorMsg = "昵称不存在";
        break;
      }
      // Written as a literal, unlike the 10 * 1000 + n form of the block above.
      case 20001:{
        errorMsg = "上传gif不能超过2MB";
        break;
      }

      default: {
        // Positional arguments put the code first and desc second: code 10005 with desc timeout
        // gives the prefix followed by 10005 timeout, and a null desc is formatted as the text
        // null. String.format here uses the default locale.
        errorMsg = String.format("错误码: %1$d %2$s", code, desc);
        break;
      }
    }

    return errorMsg;
  }

}
