/*
 * Empty class with no members. It only defines the WX package's Constants type.
 */
package com.example.administrator.mybikes.WX;

public class Constants {
}
