package com.weltaria.adsapi.interfaces;

/**
 * Banner 尺寸
 */
public class DBTSize {
}
