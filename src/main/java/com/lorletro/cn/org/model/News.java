/*
 * Gson target for a news list response: the info and banner arrays are filled by field name and
 * stay null when the JSON lacks them. Each DataInfo item is also an xUtils table row keyed by url.
 * Because it is Serializable, screens can pass it as the "news" Intent extra.
 */
package com.lorletro.cn.org.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯列表的返回数据：info 为列表，banner 为轮播
 */
public class News {

	private List<DataInfo> info;
	private List<DataInfo> banner;

	public List<DataInfo> getInfo() {
		return info;
	}

	public List<DataInfo> getBanner() {
		return banner;
	}

	/**
	 * 一条资讯，同时是浏览历史的表
	 */
	@Table(name = "history")
	public static class DataInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@Column(name = "url", isId = true, autoGen = false)
		private String url;
		@Column(name = "itemid")
		private String itemid;
		@Column(name = "title")
		private String title;
		@Column(name = "thumb")
		private String thumb;
		@Column(name = "type")
		private String type;

		public String getItemid() {
			return itemid;
		}

		public String getTitle() {
			return title;
		}

		public String getThumb() {
			return thumb;
		}

		public String getUrl() {
			return url;
		}

		public String getType() {
			return type;
		}
	}
}
