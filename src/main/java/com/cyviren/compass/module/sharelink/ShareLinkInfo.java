/*
 * Plain holder for a share link's title, subtitle, deadline and password text, read by the adapter
 * to fill its description header. Each getter returns null until its setter is called.
 */
package com.cyviren.compass.module.sharelink;

public class ShareLinkInfo {



	private String password;
	private String title;
	private String deadline;
	private String subtitle;

	public ShareLinkInfo() {
	}

	public String getTitle(){
		return title;
	}

	public String getDeadline(){
		return deadline;
	}

	public String getPassword() {
		return password;
	}

	public String getSubtitle(){
		return  subtitle;
	}


	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeadline(String ex) {
		deadline = ex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String mi) {
		subtitle  = mi;
	}

	public void setNote(String note) {

	}

	public void setExpireTime(long time) {

	}

	public void setVisits(int visits) {

	}
}
