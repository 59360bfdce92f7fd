package com.example.administrator.mybikes.ITem;

/**
 * Only named as a list element type (AfficheActivity); nothing builds it.
 */
public class Guide_item4 {
}
