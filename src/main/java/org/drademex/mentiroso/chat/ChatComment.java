/*
 * Holds one chat line: its text and a code from these constants; ChatActivity stores lines in
 * history, except CENTER ones.
 */
package org.drademex.mentiroso.chat;

public class ChatComment {
	public static final int RIGHT_0 = 0;
	public static final int LEFT_1 = 1;
	public static final int RIGHT_2 = 2;
	public static final int LEFT_3 = 3;
	public static final int CENTER = 5;

	public int left;
	public String comment;

	public ChatComment(int left, String comment) {
		this.left = left;
		this.comment = comment;
	}
}
