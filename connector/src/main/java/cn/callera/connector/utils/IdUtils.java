/*
 * Builds client ids by adding a wrapping counter to this gate's configured id, and reads the gate
 * part of any node id from its upper 16 bits.
 */
package cn.callera.connector.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 各类ID工具类
 */
public class IdUtils {
	
	/** 客户端ID起始位数 */
	public static final int CLIENT_START_BIT_POSITION = 12;
	
	public static final int GATE_START_BIT_POSITION = 16;
	
	/**
	 * Equals 0xffff0000, keeping the upper 16 bits.
	 */
	public static final int GATE_MASK = 0xffff << GATE_START_BIT_POSITION;
	
	private static final int MIN_CLIENT_ID = (int) (Math.pow(2, CLIENT_START_BIT_POSITION) + 5);
	
	private static final int MAX_CLIENT_ID = (int) (Math.pow(2, GATE_START_BIT_POSITION) - 5);
	
	private static final AtomicInteger CLIENT_ID = new AtomicInteger(MIN_CLIENT_ID);
	
	private static final int CURRENT_GATE_ID = ConfigUtils.getInt("connector.gate.id");
	
	/**
	 * 创建一个新的连接网关的客户端ID
	 * 
	 * @return
	 */
	public static synchronized int createNewClientId() {
		int id = CLIENT_ID.getAndIncrement();
		// Values run from 4101 to 65531; after 65531 the counter reaches 65532 and resets, so ids
		// stay below 1 << 16.
		if (CLIENT_ID.get() > MAX_CLIENT_ID) {
			CLIENT_ID.set(MIN_CLIENT_ID);
		}
		// With gate id 0x00030000 the first id is 0x00031005, and getGateId returns 0x00030000 for
		// it.
		return CURRENT_GATE_ID + id;
	}
	
	public static int getCurrentGateId() {
		return CURRENT_GATE_ID;
	}
	
	/**
	 * 判断节点ID是否与当前网关属于同一网关
	 * 
	 * @param nodeId
	 * @return
	 */
	public static boolean isSameGate(int nodeId) {
		return (nodeId >> GATE_START_BIT_POSITION) == (CURRENT_GATE_ID >> GATE_START_BIT_POSITION);
	}
	
	/**
	 * 获取此节点的网关ID
	 * 
	 * @param nodeId
	 * @return
	 */
	public static int getGateId(int nodeId) {
		return (nodeId & GATE_MASK);
	}
	
}
