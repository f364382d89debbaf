/*
 * Data holder for one comment, with its replies nested in sonComments; replyUserId defaults to "0"
 * while the other strings default to empty.
 */
package com.velvatra.honey.common;

import java.util.ArrayList;

public class Comment {
	public String commentId="";
	public String replyCommentId="";
	public String replyNickname="";
	public String userId="";
	public String profileUrl="";
	public String profileThumb="";
	public String nickname="";
	public String replyUserId="0";
	public String createTime="";
	public String content="";
	public String userNote="";
	
	public ArrayList<Comment> sonComments=new ArrayList<Comment>();
}
