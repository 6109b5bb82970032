/*
 * Holds constants shared across the package: header and JSON key names, two user-facing error
 * messages, and integer error codes grouped by feature. Each group has its own numeric range, for
 * example 110001 to 110003 for the camera and 80002 to 80012 for audio. The Unity bridge classes
 * send such codes to scripts as decimal strings tagged 1.
 */
package oceania.solomon.makira;

/**
 * 常量类
 */
public class XLNConfig {
    /**
     * Spelled exactly like the standard HTTP Content-Length header name.
     */
    public static final String CONTENT_LENGTH = "Content-Length";

    // cry key
    public static final String CRY_KEY = "CRY_KEY_PLACEHOLDER";

    /* user center error code */
    public static final String CONTENT_ERRORCODE = "ErrorCode";

    /**
     * User-facing text kept as literal strings. The first reports a user-center reply that could
     * not be parsed as JSON, and the second reports a failed network connection.
     */
    public static final String XLN_ERROR_MESSAGE_JSON = "用户中心返回内容不是Json, 解析失败。";
    public static final String XLN_ERROR_MESSAGE_NETWORK = "联网失败";

    /**
     * WeChat codes run from 20001 to 20009; the cancel constant is named XLN_WECHA_CANCEL as it
     * stands.
     */
    public static final int XLN_WECHAT_LOGIN_ISBUSY = 20001;
    public static final int XLN_WECHAT_NOT_INSTALL = 20002;
    public static final int XLN_WECHAT_COMMON_ERROR = 20003;
    public static final int XLN_WECHA_CANCEL = 20004;
    public static final int XLN_WECHAT_SENT_FAIL = 20005;
    public static final int XLN_WECHAT_DENY = 20006;
    public static final int XLN_WECHAT_UNSUPPORT = 20007;
    public static final int XLN_WECHAT_BAN = 20008;
    public static final int XLN_WECHAT_AUTOLOGINERROR = 20009;

    /**
     * A separate 201xx block covers blacklisted devices or users and the device limit.
     */
    public static final int XLN_WECHAT_BLACKLIST_DEVICE = 20101;
    public static final int XLN_WECHAT_DEVICE_MAXNUM = 20102;
    public static final int XLN_WECHAT_BLACKLIST_USER = 20103;

    public static final int XLN_UMF_ORDER_ERROR = 130001;

    public static final int XLN_WEBSOCKET_LOGIN_FAILED = 100001;

    /**
     * XLNCameraUtil reports CANCEL for a cancelled capture or an undecodable photo file,
     * AUTHORIZATION when it has to request permissions, and AVAILABLE when the camera intent
     * cannot be started.
     */
    public static final int XLN_CAMERA_CANCEL = 110001;
    public static final int XLN_CAMERA_AUTHORIZATION = 110002;
    public static final int XLN_CAMERA_AVAILABLE = 110003;

    /**
     * No constant here uses 21003 or 21004, so the LINE login codes skip from 21002 to 21005.
     */
    public static final int XLN_LINE_LOGIN_LINE_ERROR = 21001;
    public static final int XLN_LINE_LOGIN_LINE_CANCEL = 21002;

    public static final int XLN_LINE_LOGIN_LINE_ERROR_NETWORK_ERROR = 21005;
    public static final int XLN_LINE_LOGIN_LINE_ERROR_SERVER_ERROR = 21006;
    public static final int XLN_LINE_LOGIN_LINE_ERROR_AUTHENTICATION_AGENT_ERROR = 21007;
    public static final int XLN_LINE_LOGIN_LINE_ERROR_INTERNAL_ERROR = 21008;

    public static final int XLN_LINE_SHARE_URL_SCHEME = 21101;

    public static final int XLN_LOGIN_USER_PASSWORD = 22001;

    public static final int XLN_ERROR_NETWORK = 30001;
    public static final int XLN_ERROR_NORESPONSE = 30002;
    public static final int XLN_ERROR_RESPONSE_403 = 30003;

    /**
     * The one app-id code 40001 sits apart from the card errors, which run from 41001 to 41009.
     */
    public static final int XLN_ERROR_VIETNAM_PAY_APPID = 40001;

    public static final int XLN_ERROR_VIETNAM_PAY_CARD_SERIAL_FORMAT = 41001;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD = 41002;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_LOCK = 41003;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_EXPIRED = 41004;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_USED = 41005;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_SERIAL = 41006;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_PIN = 41007;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_LOCK_24 = 41008;
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_NOT_ACTIVE = 41009;

    /**
     * These two count down from the top of the 4xxxx range, at 49999 and 49998, and are kept apart
     * from the 410xx card codes.
     */
    public static final int XLN_ERROR_VIETNAM_PAY_CARD_SERIAL_FORMAT_ERROR = 49999;
    public static final int XLN_ERROR_VIETNAM_PAY_GAME_SERVER_NOTIFY_FAILED = 49998;

    public static final int XLN_FACEBOOK_SHARE_CANCEL = 70001;
    public static final int XLN_FACEBOOK_SHARE_FAILED = 70002;
    public static final int XLN_FACEBOOK_LOGIN_CANCEL = 70003;
    public static final int XLN_FACEBOOK_LOGIN_FAILED = 70004;

    public static final int XLN_SERVER_REQUEST_FAIL = 50001;
    public static final int XLN_SERVER_REQUEST_TOKEN_FAIL = 50002;

    public static final int XLN_HTTPAPI_LOGIN_INVALID_TOKEN = 90001;
    public static final int XLN_HTTPAPI_LOGIN_USER_LOGIN_FAILED = 90002;

    /**
     * The 150xxx, 160xxx and 170xxx blocks each start at xxx001, so their codes do not overlap.
     */
    public static final int XLN_CNCHAT_SHARE_CANCEL = 150001;
    public static final int XLN_CNCHAT_SHARE_ERROR = 150002;
    public static final int XLN_CNCHAT_NO_INSTALL = 150003;

    public static final int XLN_DUOLIAO_NO_INSTALLED_ERROR = 170001;
    public static final int XLN_DUOLIAO_NO_LOGIN_ERROR = 170002;

    public static final int XLN_LOGIN_MOSTONE_NOT_INSTALL = 24001;
    public static final int XLN_LOGIN_MOSTONE_LOGIN_CANCEL = 24002;
    public static final int XLN_LOGIN_MOSTONE_LOGIN_FAIL = 24003;
    public static final int XLN_LOGIN_MOSTONE_SHARE_CANCEL = 24004;
    public static final int XLN_LOGIN_MOSTONE_SHARE_FAIL = 24005;

    public static final int XLN_LOCATION_ISBUSY = 10001;            //定位正忙
    public static final int XLN_LOCATION_NOT_ENABLED = 10002;      //定位服务未开启
    public static final int XLN_LOCATION_FAIL = 10003;         //定位失败

    /**
     * No constant here uses 80001 or 80004; the audio codes run from 80002 to 80012.
     */
    public static final int XLN_AUDIO_PLAYFILE_NOTFIND = 80002;        //播放文件找不到
    public static final int XLN_AUDIO_RECORDTIME_TOOSHORT = 80003;     //录音时间太短
    public static final int XLN_AUDIO_RECORD_COMMONERROR = 80005;      //录音通用错误
    public static final int XLN_AUDIO_PLAY_COMMONERROR = 80006;        //播放通用错误
    public static final int XLN_AUDIO_RECORD_NOTPERMISSION = 80007;    //录音权限未打开
    public static final int XLN_AUDIO_APPID_ISNULL = 80008;            //appid 为空
    public static final int XLN_AUDIO_UPLOADFILE_NOTFIND = 80009;      //文件不存在
    public static final int XLN_AUDIO_UNCOMPRESS_FAIL = 80010;          //解压缩失败
    public static final int XLN_AUDIO_FILE_WRITEREAD_FAIL = 80011;          //文件读写失败
    public static final int XLN_AUDIO_RETURNFILE_ISNULL = 80012;          //文件不存在

    /**
     * Media codes use their own 810xx range, next to the 800xx audio block but not overlapping it.
     */
    public static final int XLN_MEDIA_INIT_FAIL = 81001;          //初始化失败
    public static final int XLN_MEDIA_FILE_NOTFIND = 81002;       //文件不存在

    public static final int XLN_AGORA_CHANNEL_ID = 60001;        // 转换为agora的channelId出错
    public static final int XLN_AGORA_NO_TOKEN = 60002;        // 请求agora动态token失败
    /**
     * WhatsApp has two codes, 160001 and 160002.
     */
    public static final int XLN_WHATSAPP_NO_INSTALLED_ERROR = 160001;
    public static final int XLN_WHATSAPP_CANNOT_OPEN_ERROR = 160002;
}
