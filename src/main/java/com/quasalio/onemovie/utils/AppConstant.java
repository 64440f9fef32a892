package com.quasalio.onemovie.utils;

/**
 * 类描述：常量
 */
public class AppConstant {
   /** 更新下载头像Action **/
    public static final String UPDATE_IMAGE_ACTION = "com.onemovie.updateimageaction";

}
