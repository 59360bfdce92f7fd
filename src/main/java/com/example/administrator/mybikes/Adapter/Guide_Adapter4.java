package com.example.administrator.mybikes.Adapter;

/**
 * Only named as a field type (AfficheActivity); nothing builds it.
 */
public class Guide_Adapter4 {
}
