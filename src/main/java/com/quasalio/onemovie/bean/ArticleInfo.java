package com.quasalio.onemovie.bean;

/**
 * <p>影片的影评</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class ArticleInfo {

	private String title;	// 标题
	private String author;	// 作者
	private String content;	// 正文（HTML）
	private int score;	// 评分，满分 10
	/**
	 * Unlike the Picture thumbs of other beans, this is raw JSON text, so readers must parse it to
	 * get url.
	 */
	private String thumb;	// 剧照：JSON 对象的文本，其中 url 为图片链接

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
