/*
 * Plain holder for one bottom navigation entry: a title, plus an image resource and a text color
 * for the checked look and for the unchecked one.
 */
package com.example.washbus.activity;

/**
 * PageBottom的一个条目：标题、选中与未选中的图标和字体颜色
 */
public class BottomItem {
	public String text;
	public int checkImgResId;
	public int uncheckImgResId;
	public int checkTextColor;
	public int uncheckTextColor;

	/**
	 * Takes each unchecked value before its checked one.
	 */
	public BottomItem(String text, int uncheckImgResId, int checkImgResId,
			int uncheckTextColor, int checkTextColor) {
		this.text = text;
		this.uncheckImgResId = uncheckImgResId;
		this.checkImgResId = checkImgResId;
		this.uncheckTextColor = uncheckTextColor;
		this.checkTextColor = checkTextColor;
	}
}
