/*
 * Plain holder for one message-centre entry. The adapter reads only count and date; id can be set
 * but has no getter.
 */
package com.lorletro.cn.org.model;

/**
 * 消息中心的一条消息
 */
public class Message {

	private String count;
	private String date;
	private String id;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}
}
