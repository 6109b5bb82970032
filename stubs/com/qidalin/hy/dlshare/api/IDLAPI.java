// Stand-in for the DuoLiao SDK's IDLAPI.
package com.qidalin.hy.dlshare.api;

import com.qidalin.hy.dlshare.modelmsg.SendAuth;
import com.qidalin.hy.dlshare.modelmsg.SendMessageToDL;

public interface IDLAPI {
    boolean isDLAppInstalled();

    boolean sendReq(SendMessageToDL.Req req);

    boolean sendReq(SendAuth.Req req);
}
