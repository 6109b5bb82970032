/*
 * Callbacks through which the WebSocket client reports login results, heartbeat replies, session
 * end and business JSON.
 */
package oceania.solomon.makira;

import com.alibaba.fastjson.JSONObject;

public interface XLNWebSocketDelegate {
    //登录状态相关
    void    onLoginMessageCall(int code);
    //心跳
    void    onHeartMessageCall();
    //登出状态
    void    onLogoutMessageCall();
    //业务端消息
    void    onBusinessMessageCall(JSONObject businessData);
}
