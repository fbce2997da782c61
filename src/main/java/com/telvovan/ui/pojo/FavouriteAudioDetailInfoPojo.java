package com.telvovan.ui.pojo;

/**
 * A favourite audio item: the same fields as a listed one.
 */
public class FavouriteAudioDetailInfoPojo extends AudioInfoDetailPojo {
}
