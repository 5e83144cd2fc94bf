/*
 * Gson target for the article detail reply: status code, message and HTML content.
 */
package com.TalsaVel.LDC.content;

public class ArticleDetailBean {

	public Long code;
	public String message;
	public DataBean data;

	public static class DataBean {

		public String content;
	}
}
