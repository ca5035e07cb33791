/*
 * Shared constant values: result codes, device and resolution names, file extensions, intent keys,
 * the preferences file name, count limits, feature flags and the customer-information screen
 * modes.
 */
package com.cyvelio.smartscopeprofessional.model.util;

public final class Const {
    // Result Code
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_STRING_IS_NULL = 3;
    public static final int RESULT_FILE_NOT_FOUND = 4;
    public static final int RESULT_FOLDER_NOT_FOUND = 5;
    public static final int RESULT_REFRESH = 6;

    /**
     * Plain string tags with no behaviour attached in this class.
     */
    public static final String SAMSUNG = "samsung";
    public static final String HD = "HD";
    public static final String VGA = "VGA";
    public static final String PANTECH = "PANTECH";
    public static final String CAMERA_SETTING = "CAMERA_SETTING";

    /**
     * Each extension includes its leading dot, so it can be appended straight to a base name or
     * compared against a file's extension.
     */
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_MP4 = ".mp4";

    public static final String INTENT_CAPTURE_IMAGE_PATH = "INTENT_CAPTURE_IMAGE_PATH";
    public static final String INTENT_CAPTURE_VIDEO_PATH = "INTENT_CAPTURE_VIDEO_PATH";

    public static final String INTENT_CUSTOMER_DETAIL_INFORMATION = "INTENT_CUSTOMER_DETAIL_INFORMATION";

    public static final String SHARED_PREF_NAME = "SmartScopeProPref";
    /**
     * Upper limit for the number of temporary images.
     */
    public static final int TEMP_IMAGE_MAX_COUNT = 30;

    /**
     * ShareVia drops Uris beyond this count when more images are selected.
     */
    public static final int SHAREVIA_MAXIMUM_IMAGES_COUNT = 100;

    public static final boolean SAMPLE_MULTI_SELECT = true;
    public static final boolean SHOW_SELF_IMAGE_ONLY = true;

    /**
     * The three modes the customer-information screens can be opened in.
     */
    public enum CustomerInformationMode {
        MODE_INFORMATION,
        MODE_SELECT,
        MODE_FROM_DIAGNOSIS,
    }
}
