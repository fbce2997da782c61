package com.telvovan.ui.pojo;

/**
 * A favourite video: the same fields as a listed video.
 */
public class FavouriteVideoDetailInfoPojo extends VideoInfoDetailPojo {
}
