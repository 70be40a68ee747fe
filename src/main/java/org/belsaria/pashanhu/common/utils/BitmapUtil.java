package org.belsaria.pashanhu.common.utils;

/**
 * Bitmap 工具类
 */

public class BitmapUtil {
}
