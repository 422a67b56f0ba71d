/*
 * Turns a service query reply into a list of node maps keyed id, name and type, and hands that
 * list to the connector callback if one is set.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.ServiceQueryResponse;
import cn.callera.connector.service.ConnectorCallback;
import cn.callera.connector.service.ServiceAcceptorClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class ServiceQueryResponseHandler implements PacketHandler {

	public void handle(IoSession session, Packetable packet) {
		ServiceQueryResponse response = (ServiceQueryResponse) packet;

		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		String listString = new String(response.getServiceList());
		// For example "3:chat,7:store" with type "im" gives {id=3,name=chat,type=im} and
		// {id=7,name=store,type=im}; an empty list string gives an empty list.
		String[] idNameAry = listString.split(",");
		String type = new String(response.getServiceType());

		// entries are "id:name", separated by commas
		for (String idName : idNameAry) {
			String[] pair = idName.split(":");
			// Entries without exactly one colon, such as "5" or "a:b:c", are skipped, while a
			// non-numeric id makes parseInt throw and ends the whole reply.
			if (pair.length != 2)
				continue;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", Integer.parseInt(pair[0]));
			map.put("name", pair[1]);
			map.put("type", type);
			nodes.add(map);
		}

		ConnectorCallback callback = ServiceAcceptorClient.getInstance()
				.getConnectorCallback();
		if (callback != null) {
			callback.serviceType(nodes);
		}
	}
}
