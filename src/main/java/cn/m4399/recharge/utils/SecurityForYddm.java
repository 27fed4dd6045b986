package cn.m4399.recharge.utils;

/**
 * Held by DesUtils; it offers nothing that the code calls.
 */
public class SecurityForYddm {
}
