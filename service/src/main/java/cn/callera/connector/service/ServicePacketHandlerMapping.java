/*
 * Routes each received packet to a handler by the packet's exact runtime class. There is one
 * handler instance per packet type; each is registered once in the constructor and shared by all
 * packets of that type. findHandler returns null for a packet type that is not registered,
 * including a subclass of a registered type, because the HashMap key is the exact Class object.
 */
package cn.callera.connector.service;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.PacketHandlerMapping;
import cn.callera.connector.handler.GenericResponseHandler;
import cn.callera.connector.handler.PingResponseHandler;
import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.GenericResponse;
import cn.callera.connector.pkt.JoinResponse;
import cn.callera.connector.pkt.LeaveNotify;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.PingResponse;
import cn.callera.connector.pkt.ServiceQueryResponse;
import cn.callera.connector.pkt.SslOpenResponse;
import cn.callera.connector.pkt.StatusNotify;
import cn.callera.connector.pkt.service.NodeEventNotify;
import cn.callera.connector.service.handler.ForwardHandler;
import cn.callera.connector.service.handler.JoinResponseHandler;
import cn.callera.connector.service.handler.LeaveNotifyHandler;
import cn.callera.connector.service.handler.NodeEventNotifyHandler;
import cn.callera.connector.service.handler.ServiceQueryResponseHandler;
import cn.callera.connector.service.handler.ServiceSslOpenResponseHandler;
import cn.callera.connector.service.handler.StatusNotifyHandler;

import java.util.HashMap;
import java.util.Map;

class ServicePacketHandlerMapping implements PacketHandlerMapping {

	ServicePacketHandlerMapping() {
		handlers.put(SslOpenResponse.class, new ServiceSslOpenResponseHandler());
		handlers.put(JoinResponse.class, new JoinResponseHandler());
		handlers.put(PingResponse.class, new PingResponseHandler());
		handlers.put(StatusNotify.class, new StatusNotifyHandler());
		handlers.put(LeaveNotify.class, new LeaveNotifyHandler());
		handlers.put(NodeEventNotify.class, new NodeEventNotifyHandler());
		handlers.put(GenericResponse.class, new GenericResponseHandler());
		handlers.put(ServiceQueryResponse.class, new ServiceQueryResponseHandler());

		handlers.put(Forward.class, new ForwardHandler());
	}

	/**
	 * Declared after the constructor but still initialized before its body runs, because Java runs
	 * field initializers first. It is only written in the constructor.
	 */
	private Map<Class<? extends Packetable>, PacketHandler> handlers = new HashMap<Class<? extends Packetable>, PacketHandler>();

	/**
	 * Throws NullPointerException for a null packet, because getClass is called on it.
	 */
	public PacketHandler findHandler(Packetable packet) {
		return handlers.get(packet.getClass());
	}
}
