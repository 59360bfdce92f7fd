/*
 * Declares PermissionUtils, a class with no members.
 */
package com.example.administrator.mybikes.util;

public class PermissionUtils {
}
