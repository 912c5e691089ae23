/*
 * Splits a raw payment result string into its status, memo and result fields, leaving any field
 * that is missing as an empty string.
 */
package net.jallarel.quavavel.android.jsapi;

/**
 * 支付宝支付结果，原始格式：resultStatus={..};memo={..};result={..}
 */
class AlipayResult {

    final AlipayHandler owner;

    String status = "";

    String memo = "";

    String result = "";

    AlipayResult(AlipayHandler owner, String rawResult) {
        this.owner = owner;
        if (rawResult == null) {
            return;
        }
        // Each ';'-separated part is split at its first '=' only, so '=' characters inside a value
        // are kept; a part with no '=' is skipped.
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            // Strips one pair of enclosing braces, e.g. "memo={ok}" yields memo "ok", while a
            // value without braces is kept as is.
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unrecognised keys are ignored, and a repeated key overwrites the earlier value.
            if ("resultStatus".equals(key)) {
                status = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }
}
