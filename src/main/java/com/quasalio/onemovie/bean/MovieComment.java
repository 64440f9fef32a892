package com.quasalio.onemovie.bean;

/**
 * <p>首页卡片上的影片评论（首页评论列表的条目类型）</p>
 */
public class MovieComment {
}
