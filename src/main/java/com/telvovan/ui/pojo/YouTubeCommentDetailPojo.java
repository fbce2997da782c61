package com.telvovan.ui.pojo;

/**
 * One comment on a video: the same fields as a comment on an audio item (who wrote it, the text
 * and when), so the comment rows show both.
 */
public class YouTubeCommentDetailPojo extends AudioCommentDetailPojo {
}
