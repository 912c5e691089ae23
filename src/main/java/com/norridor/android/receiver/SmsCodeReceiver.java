/*
 * Watches incoming SMS broadcasts and passes any 7-digit code found in a message body to a
 * listener. The owner creates the receiver with its listener, registers it at runtime through
 * registerSmsReceiver, and must later pair that with unregisterSmsReceiver. Each PDU in a
 * broadcast is decoded and scanned separately, so one broadcast can call the listener more than
 * once.
 */
package com.norridor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码广播接收器
 */
public class SmsCodeReceiver extends BroadcastReceiver {

    /**
     * The extras key under which the SMS broadcast stores its raw PDU byte arrays.
     */
    private final String pduKey = "pdus";
    private SmsCodeListener listener;

    /**
     * 短信验证码监听器
     */
    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }

    public SmsCodeReceiver(SmsCodeListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * 从短信内容中截出验证码
     * @param body 短信内容
     * @return 7位数的验证码
     */
    private String extractCode(String body) {
        String code = null;
        // 前后不是数字即可, 验证码在短信开头或结尾时也能取到
        String regex = "(?<!\\d)\\d{7}(?!\\d)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(body);
        if (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * 注册短信接收器
     */
    public static void registerSmsReceiver(Context context, SmsCodeReceiver smsCodeReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(smsCodeReceiver, filter);
    }

    /**
     * 反注册短信接收器
     */
    public static void unregisterSmsReceiver(Context context, SmsCodeReceiver smsCodeReceiver) {
        // Only a null receiver is guarded. Passing one that was never registered reaches
        // Context.unregisterReceiver, which throws IllegalArgumentException.
        if (smsCodeReceiver != null) {
            context.unregisterReceiver(smsCodeReceiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            Bundle extras = intent.getExtras();
            if (null == extras)
                return;
            Object[] data = (Object[]) extras.get(pduKey);
            // Each PDU is scanned on its own, so a code split across two parts of a long message
            // is not found.
            for (Object object : data) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
                String messageBody = sms.getMessageBody();
                String code = extractCode(messageBody);
                // With a null listener, found codes are silently dropped.
                if (code != null && listener != null) {
                    listener.onCodeReceived(code);
                }
            }
        }
    }

}
