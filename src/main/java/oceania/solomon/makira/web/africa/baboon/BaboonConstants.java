/*
 * Holds the wire constants shared by the message code: the big-endian byte order used for every
 * header and length field, and the short codes for channel, group and action.
 */
package oceania.solomon.makira.web.africa.baboon;

import java.nio.ByteOrder;

public class BaboonConstants {

	// 定义数据的内部存储方式，为大端。
	public static final ByteOrder DataByteOrder = ByteOrder.BIG_ENDIAN;

	// 通道定义
	public static final short ChannelUnknown = 0x0000;

	// 业务组
	public static final short GroupUnknown = 0x0000;
	public static final short GroupControlling = 0x0001;
	public static final short GroupBusiness = 0x1010;

	// 操作
	public static final short ActionUnknown = 0x0000;	

	public static final short ActionUnknownRequest = 0x0000;
	public static final short ActionHeartbeatRequest = 0x0001;
	public static final short ActionRegistryRequest = 0x0003;
	public static final short ActionBusinessRequest = 0x0001;

	/**
	 * Response codes are the request codes with bit 0x8000 set. The cast is needed because 0x8000
	 * exceeds Short.MAX_VALUE, so the stored value is negative (-32768).
	 */
	public static final short ActionUnknownResponse = (short) 0x8000;
	public static final short ActionHeartbeatResponse = (short) 0x8001;
	public static final short ActionRegistrytResponse = (short) 0x8003;
	public static final short ActionBusinessResponse = (short) 0x8001;

}
