/*
 * Builds the parameter map for a pay-password request, replacing both passwords with salted hex
 * digests before they go into the map.
 */
package com.norridor.android.ui.setpassword.pay;

import android.text.TextUtils;

import com.norridor.android.entity.data.DataCallCode;

import java.util.HashMap;
import java.util.Map;
import net.youmi.android.libs.common.coder.Md5Utils;

public class SetPayPasswordRequestBuilder {

	/**
	 * 构建重新设置支付密码请求提交的参数
	 *
	 * @param oldPassword
	 *            原始密码
	 * @param newPassword
	 *            新密码
	 * @param callingCode
	 *            国际区号
	 * @return 参数表, userId为0时返回null
	 */
	public static Map<String, String> buildParams(int userId, String userSession, String mobile, String code,
			String oldPassword, String newPassword, DataCallCode callingCode) {
		Map<String, String> map;
		// A userId of 0 yields null instead of a map, so callers must check the result.
		if (userId != 0) {
			// The salt is the decimal user id as bytes in the platform default charset; userId 42
			// gives the bytes of "42".
			byte[] salt = String.valueOf(userId).getBytes();
			// Each password is digested, that result is digested again with the salt, and the
			// output is hex-encoded; an empty or null old password is sent as "".
			oldPassword = TextUtils
					.isEmpty(oldPassword) ? "" : Md5Utils.toHex(Md5Utils.digest(
					Md5Utils.digest(oldPassword), salt));
			newPassword = Md5Utils.toHex(Md5Utils.digest(
					Md5Utils.digest(newPassword), salt));

			map = new HashMap<String, String>();
			map.put("userId", String.valueOf(userId));
			map.put("sessionId", userSession);
			map.put("mobile", mobile);
			map.put("oldPassword", oldPassword);
			map.put("code", code);
			map.put("newPassword", newPassword);
			// Only the prefix of callingCode is sent, and callingCode must not be null.
			map.put("callingCode", callingCode.getPrefix());
		} else {
			map = null;
		}

		return map;
	}

}
