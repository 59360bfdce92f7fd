package com.example.administrator.mybikes.Utils;

/**
 * Map helper; MainActivity only declares a field of this type.
 */
public class MapUtil {
}
