/*
 * Request codes for activity results: image picking, camera, cropping, permission and local-mode
 * flows. All seven values are distinct, so a result handler can tell which request returned.
 */
package com.torvonix.constant;

/**
 * activity startActivtyForResult请求代码
 */
public class RequestCode {

    /**
     * 从相册选择图片
     */
    public static final int SELECT_IMAGE = 1001;
    /**
     * 拍照时的请求代码
     */
    public static final int TAKE_PHOTO = 1002;
    /**
     * 请求裁剪图片
     */
    public static final int CROP_IMAGE = 1003;

    public static final int CROP_IMAGE_SYSTEM = 1004;

    public static final int REQUEST_CODE_ACQUIRE_PERMISSION_FORM_SET = 10;
    public static final int REQUEST_CODE_LOCAL_MODE_CHECK_SENSOR = 11;

    public static final int REQUEST_CODE_LOCAL_MODE_CONNECT = 12;
}
