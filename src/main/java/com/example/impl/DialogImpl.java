package com.example.impl;

/**
 * MyDialog的按钮回调
 */
public interface DialogImpl {
	/**
	 * 确定，列表对话框传入点击的位置
	 */
	boolean determine(Object obj);

	/**
	 * 取消
	 */
	boolean cancel(Object obj);
}
