package cn.callera.connector.service;

import java.util.List;
import java.util.Map;

/**
 * 接入服务端回调接口
 * 
 */
public interface ConnectorCallback {
	/**
	 * 断开链接回调
	 * 
	 * @param sessionId
	 */
	void disconnect(int sessionId);

	/**
	 * 接收消息回调
	 * 
	 * @param sourceId
	 *            连接ID
	 * @param bytes
	 *            消息
	 */
	void receive(int sourceId, byte[] bytes);

	/**
	 * 加入网络成功回调
	 */
	void join();

	/**
	 * 收到查询服务类型回执
	 * 
	 * @param services
	 *            查询到的服务
	 */
	void serviceType(List<Map<String, Object>> services);
}
