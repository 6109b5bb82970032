/*
 * Keeps one shared WebSocket client that logs in with a stored JSON payload, keeps the session
 * alive with timed heartbeats and hands decoded server messages to a delegate. init must run
 * before getInstance, because getInstance builds the client from the stored host URL.
 * openWebSocket then connects on a worker thread, onOpen sends the login frame, and a successful
 * registry response stores the token and starts the heartbeat timer. Control frames are decoded as
 * plain JSON, while other groups pass through the shared assembler, which also wraps outgoing
 * business messages once a token is set. A close, an error, a missing token or too many unanswered
 * heartbeats all lead to logout, which clears the token and timer and closes the client.
 */
package oceania.solomon.makira;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;
import oceania.solomon.makira.web.africa.baboon.assembler.ExternalMessageAssembler;
import oceania.solomon.makira.web.africa.baboon.assembler.JSONCoder;
import oceania.solomon.makira.web.africa.baboon.assembler.JSONMessageAssembler;
import oceania.solomon.makira.web.africa.baboon.message.Message;
import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class XLNWebSocket extends WebSocketClient {

    /**
     * Created lazily by sendHeartMessageTime and cancelled and dropped by logout, so each login
     * after a logout schedules on a fresh Timer, since a cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    /**
     * Singleton built by getInstance; logout and openWebSocket act on this shared client rather
     * than on the instance they are called on.
     */
    private static XLNWebSocket mXLNWebSocket;
    private static final String Tag = "websocket";
    /**
     * Shared across instances; a non-null token serves as the logged-in flag checked by
     * sendHeartMessage and sendBusinessMessage.
     */
    private static ExternalMessageAssembler assembler =new ExternalMessageAssembler();
    private static InetSocketAddress address;               //域名端口地址
    /**
     * Holds the result of the last blocking connect or reconnect; openWebSocket does nothing while
     * it is true, and logout clears it after an uninterrupted close.
     */
    private static boolean isConnected = false;
    /**
     * Set after the first connect attempt returns and never cleared, so every later openWebSocket
     * call takes the reconnect path.
     */
    private static boolean isOpen = false;
    private  XLNWebSocketDelegate mDelegate;
    private static String hostUrl;                          //域名
    private static JSONObject LoginDic;                     //登录信息json
    /**
     * Serves both as the timer period in seconds and as the number of unanswered heartbeats
     * tolerated before logout.
     */
    public static int heartTime = 5;                        //心跳间隔时间(s)
    /**
     * Counts heartbeats sent since the last login or heartbeat response; both responses reset it
     * to 0.
     */
    private static int timeout = 0;                         //超时次数

    /*
    setter
     */
    public void setXLNWebSocketDelegate(XLNWebSocketDelegate delegate){
        mDelegate = delegate;
    }

    /*
    socket发送方法
     */
    private  void sendMsg(final byte[] msg){
        // Each call starts a new thread for the send, so the caller, whether the heartbeat timer
        // or a socket callback, does not block on the socket.
        new Thread(){
            @Override
            public void run() {
                send(msg);
            }
        }.start();
    }

    /*
    心跳时间定时器任务
     */
    private void sendHeartMessage(){
        // No token means no completed login, so the session is ended instead of sending a
        // heartbeat.
        if (assembler.token() != null) {
            Message message = new Message(1, 1, BaboonConstants.GroupControlling, BaboonConstants.ActionHeartbeatRequest);
            sendMsg(message.encode());
            // Counts this heartbeat as outstanding until a heartbeat response resets the count.
            timeout ++;
        }else{
            logout();
        }
        // With heartTime 5, the sixth tick with no reply in between raises timeout to 6, which is
        // greater than 5, and triggers logout.
        if (timeout > heartTime) {
            logout();
        }
    }
    private void sendHeartMessageTime(){
        if (timer == null) {
            timer = new Timer();
        }
        // Period is heartTime * 1000 ms with no initial delay, so the first heartbeat goes out as
        // soon as login succeeds.
        timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendHeartMessage();
                    }
                },
                0, heartTime * 1000);// 每heartTime秒发送一次心跳
    }

    /*
    登陆
     */
    private void sendLoginMessage(){
        Message message = null;
        try {
            // The body is the JSON stored by init, encoded with the default encoding and sent as a
            // registry request in the control group.
            byte[] body = JSONCoder.encode(LoginDic, JSONMessageAssembler.DefaultEncoding);
            message = new Message(1, 1, BaboonConstants.GroupControlling, BaboonConstants.ActionRegistryRequest, body);
        } catch (MessageFormatException e) {
            e.printStackTrace();
        }
        sendMsg(message.encode());
        XLNLogger.e(Tag, "登陆：" + message.toString());
    }

    /*
    socket 收到消息
     */
    private void OnMessageReceived(ByteBuffer message){
        byte[] data = message.array();
        Message baseMsg = null;
        try {
            // Frames that fail to decode are logged and dropped.
            baseMsg = Message.decode(data);
        } catch (MessageFormatException e) {
            e.printStackTrace();
            return;
        }
        // Control-group frames carry plain JSON; any other group is treated as business data and
        // unwrapped by the assembler.
        if (baseMsg.group() == BaboonConstants.GroupControlling) {                          //基础信息
            JSONObject json = null;
            try {
                json = JSONCoder.decode(baseMsg.body(), JSONMessageAssembler.DefaultEncoding);
            } catch (MessageFormatException e) {
                e.printStackTrace();
                return;
            }
            // Actions other than the registry and heartbeat responses are ignored.
            switch (baseMsg.action()){
                case BaboonConstants.ActionRegistrytResponse:{           //验证
                    Boolean isToken = json.getBoolean("result");
                    if (isToken) {
                        // The token arrives as a JSON array of numbers, each narrowed to one byte,
                        // e.g. [1, 2, 255] becomes the bytes 1, 2 and -1.
                        JSONArray token = json.getJSONArray("token");
                        byte[] tokenBytes = new byte[token.size()];
                        for (int i=0;i<token.size();i++){
                            tokenBytes[i] = (token.getByteValue(i));
                        }
                        // A stored token enables business sends and lets heartbeats proceed.
                        assembler.setToken(tokenBytes);                    //保存用户信息
                        timeout = 0;                             //新会话重新计数超时
                        sendHeartMessageTime();                  //开启心跳
                        mDelegate.onLoginMessageCall(0);         //调用unity验证成功
                        XLNLogger.e(Tag, "认证成功");
                    }else{
                        mDelegate.onLoginMessageCall(XLNConfig.XLN_WEBSOCKET_LOGIN_FAILED);    //调用unity验证失败
                        XLNLogger.e(Tag, "认证失败");
                    }
                    break;
                }
                // Any heartbeat response clears the unanswered count, so timeout only grows
                // between replies.
                case BaboonConstants.ActionHeartbeatResponse:{
                    mDelegate.onHeartMessageCall();
                    XLNLogger.e(Tag, "heart");
                    timeout = 0;
                    break;
                }
            }
        }else{                                               //业务信息

            JSONObject ReceiveBusinessData = null;
            // Business frames whose unwrapped body is null are ignored without calling the
            // delegate.
            if (assembler.decodeMessage(baseMsg).body() != null) {
                try {
                    ReceiveBusinessData = JSONCoder.decode(assembler.decodeMessage(baseMsg).body(), JSONMessageAssembler.DefaultEncoding);
                } catch (MessageFormatException e) {
                    e.printStackTrace();
                    return;
                }
                mDelegate.onBusinessMessageCall(ReceiveBusinessData);
                XLNLogger.e(Tag, "ReceivedBusiness:" + ReceiveBusinessData.toString());
            }
        }
    }

    /*
    断开连接
     */
    public void logout() {
        // Stopping the timer first ends further heartbeats, which would otherwise find the cleared
        // token and call logout again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        assembler.setToken(null);
        // closeBlocking waits for the close handshake, so it runs on its own thread; isConnected
        // is cleared only if the close returns without interruption.
        new Thread(){
            @Override
            public void run() {
                if (mXLNWebSocket != null) {
                    try {
                        mXLNWebSocket.closeBlocking();
                        isConnected = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /*
    发送业务
    @json 业务请求参数
    @main 主功能ID
    @child 子功能ID
     */
    public void sendBusinessMessage(JSONObject json, short main, short child){
        // Without a token the request is only logged and dropped.
        if (assembler.token() != null) {
            Message message = null;
            try {
                // The caller's main and child IDs fill the group and action slots that control
                // messages fill with GroupControlling and their action.
                message = new Message(1, 1, main, child, JSONCoder.encode(json, JSONMessageAssembler.DefaultEncoding));
            } catch (MessageFormatException e) {
                e.printStackTrace();
            }
            // The assembler wraps the plain message before encoding, matching decodeMessage on the
            // receive side.
            sendMsg(assembler.encodeMessage(message).encode());
            XLNLogger.e(Tag, "SendBusiness:" + assembler.encodeMessage(message).toString());
        }else{
            XLNLogger.e(Tag, "请先登录");
        }
    }

    /*
    解析地址端口号并自动设置端口
     */
    private static int parsePort(URI uri){
        int port = uri.getPort();
        if (port == -1) {
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("wss")) {
                port = 443;
            }else{
                port = 80;
            }
        }
        return port;
    }

    /*
    初始化
    @url 服务端域名
    @token 用户信息
    @userType 登陆者类型
     */
    public static void init(String url,String token, int userType){
        // Only stores the values; nothing connects until getInstance and openWebSocket, and
        // getInstance reads hostUrl, so this must run first.
        hostUrl = url;
        LoginDic = new JSONObject();
        LoginDic.put("token", token);
        LoginDic.put("type", userType);
    }

    /*
    单例
     */
    public static XLNWebSocket getInstance(){
        // The client is built once from hostUrl; a later init with another URL does not rebuild
        // it.
        if (mXLNWebSocket == null) {
            URI uri = null;
            try {
                uri = new URI(hostUrl);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            mXLNWebSocket = new XLNWebSocket(new Draft_6455(), uri);
        }
        return mXLNWebSocket;
    }

    /*
    生成新连接
     */
    public void openWebSocket(){
       new Thread(){
           @Override
           public void run() {
               // Does nothing while a connection is reported; the first attempt connects and later
               // ones reconnect the same client, because the library does not allow connect twice
               // on one client.
               if (!isConnected) {
                   if (!isOpen) {
                       try {
                           // connectBlocking returns true only if the handshake completed.
                           isConnected = mXLNWebSocket.connectBlocking();
                           isOpen = true;
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }else{
                       try {
                           isConnected = mXLNWebSocket.reconnectBlocking();
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
           }
       }.start();
    }


    public XLNWebSocket(Draft draft, URI serverUri) {
        super(serverUri, draft);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        XLNLogger.e(Tag, "opened connection");
        // Login goes out as soon as the handshake finishes; the token and heartbeat only start
        // once its response arrives.
        sendLoginMessage();//登陆
    }

    @Override
    public void onMessage(String message) {
        // Text frames are only logged; all protocol handling is on the binary path below.
        XLNLogger.e(Tag, "received:" + message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        OnMessageReceived(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        XLNLogger.e(Tag, "Connection closed by " + (remote ? "remote peer" : "us") + ", info=" + reason);
        // Both close and error end the session the same way and then tell the delegate.
        logout();
        mDelegate.onLogoutMessageCall();
    }

    @Override
    public void onError(Exception e) {
        XLNLogger.e(Tag, "error:" + e);
        logout();
        mDelegate.onLogoutMessageCall();
    }
}
