/*
 * Holds one header of a sectioned grid: the flat-list position it comes before, its title, and its
 * position once headers are inserted.
 */
package zy.com.youmi.honey.common;

/**
 * 贴纸网格里的一个分组头：从平铺列表的 firstPosition 开始，标题为 title；
 * sectionedPosition 是插入分组头之后它在网格里的位置，由分组网格适配器填写。
 */
public class Section {
	public int firstPosition;
	public int sectionedPosition;
	public CharSequence title;

	public Section(int firstPosition, CharSequence title) {
		this.firstPosition = firstPosition;
		this.title = title;
	}
}
