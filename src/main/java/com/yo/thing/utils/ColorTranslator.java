package com.yo.thing.utils;

import com.yo.thing.R;

import java.lang.reflect.Field;

/**
 * 将颜色状态码转化为颜色资源id
 */
public class ColorTranslator {
	private static final int CODE_ERR_EMPTY = R.color.loading_1;
	private static final int DEFAULT_TIP = R.color.loading_2;

	/**
	 * 
	 * @param deviceErr
	 *            颜色状态码
	 * @param defaultColor
	 *            未使用
	 * @return 处理成功 返回 颜色值 否则 返回默认颜色
	 */
	public static int translate(int deviceErr, int defaultColor) {
		// Codes of zero or below keep this error colour.
		int dataColor = CODE_ERR_EMPTY;
		// 颜色值异常 则使用错误颜色
		if (deviceErr <= 0) {
		} else {
			// 颜色状态码不详
			int tmpColorId = deviceErr;
			// 尝试获取CODE变量，若出错则使用默认颜色
			try {
				// 尝试获取类里的对应颜色值
				// 动态拼接颜色名 例： loading_1 loading_2 loading_3
				Field filed = R.color.class.getField("loading_" + tmpColorId);
				// Looks up the colour by name, e.g. code 3 reads R.color.loading_3.
				dataColor = filed.getInt(R.color.class);
			} catch (NoSuchFieldException e) {
				// 对应的颜色字段不存在
				e.printStackTrace();
				// Any code with no matching loading_N field falls back to DEFAULT_TIP.
				dataColor = DEFAULT_TIP;
			} catch (IllegalAccessException e) {
				// 字段不可访问
				e.printStackTrace();
				dataColor = DEFAULT_TIP;
			} catch (IllegalArgumentException e) {
				// ArgumentException 当用于获取或者设置字段值的类型不兼容时抛出该异常
				e.printStackTrace();
				dataColor = DEFAULT_TIP;
			}
		}
		return dataColor;
	}

	public static int translate(int deviceErr) {
		return translate(deviceErr, -1);
	}
}
