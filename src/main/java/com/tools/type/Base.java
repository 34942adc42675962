package com.tools.type;

/**
 * 基类接口
 */
public interface Base {
}
