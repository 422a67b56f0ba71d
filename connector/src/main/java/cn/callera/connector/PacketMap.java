/*
 * Builds packet objects from decoded bytes by looking up the class registered for a packet type
 * and letting a fresh instance read itself. The registry is a static map filled once in the static
 * block and only read afterwards; each of the 25 entries keys a class by its own PACKET_TYPE
 * constant. getPacket consumes the whole packet from the input, header included, whether or not
 * the type is known, so the caller's buffer stays aligned on the next packet.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.GenericResponse;
import cn.callera.connector.pkt.JoinRequest;
import cn.callera.connector.pkt.JoinResponse;
import cn.callera.connector.pkt.KeepAlive;
import cn.callera.connector.pkt.Leave;
import cn.callera.connector.pkt.LeaveNotify;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.PingResponse;
import cn.callera.connector.pkt.ServiceQueryRequest;
import cn.callera.connector.pkt.ServiceQueryResponse;
import cn.callera.connector.pkt.SslOpenRequest;
import cn.callera.connector.pkt.SslOpenResponse;
import cn.callera.connector.pkt.StatusNotify;
import cn.callera.connector.pkt.service.ChangeStatus;
import cn.callera.connector.pkt.service.CreateGroup;
import cn.callera.connector.pkt.service.DeleteGroup;
import cn.callera.connector.pkt.service.ForceLeave;
import cn.callera.connector.pkt.service.GroupBroadcast;
import cn.callera.connector.pkt.service.IpBlackList;
import cn.callera.connector.pkt.service.JoinGroup;
import cn.callera.connector.pkt.service.LeaveGroup;
import cn.callera.connector.pkt.service.NodeEventNotify;
import cn.callera.connector.pkt.service.ServicePublish;
import cn.callera.connector.pkt.service.ServiceUnPublish;
import cn.callera.connector.pkt.service.SubscribeNodeEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 包类型与包类的映射，根据包类型从buffer中创建包
 * 
 * 
 */
public class PacketMap
{
    /**
     * Keyed by the boxed short type; if two classes shared a PACKET_TYPE, the later put would
     * replace the earlier one.
     */
    private static final Map<Short, Class<? extends Packetable>> packets = new HashMap<Short, Class<? extends Packetable>>();

    static
    {
        packets.put(GenericResponse.PACKET_TYPE, GenericResponse.class);
        packets.put(SslOpenRequest.PACKET_TYPE, SslOpenRequest.class);
        packets.put(SslOpenResponse.PACKET_TYPE, SslOpenResponse.class);
        packets.put(Forward.PACKET_TYPE, Forward.class);
        packets.put(PingResponse.PACKET_TYPE, PingResponse.class);
        packets.put(JoinRequest.PACKET_TYPE, JoinRequest.class);
        packets.put(JoinResponse.PACKET_TYPE, JoinResponse.class);
        packets.put(KeepAlive.PACKET_TYPE, KeepAlive.class);
        packets.put(ChangeStatus.PACKET_TYPE, ChangeStatus.class);
        packets.put(StatusNotify.PACKET_TYPE, StatusNotify.class);
        packets.put(Leave.PACKET_TYPE, Leave.class);
        packets.put(LeaveNotify.PACKET_TYPE, LeaveNotify.class);
        packets.put(SubscribeNodeEvent.PACKET_TYPE, SubscribeNodeEvent.class);
        packets.put(NodeEventNotify.PACKET_TYPE, NodeEventNotify.class);
        packets.put(ServicePublish.PACKET_TYPE, ServicePublish.class);
        packets.put(ServiceUnPublish.PACKET_TYPE, ServiceUnPublish.class);
        packets.put(ServiceQueryRequest.PACKET_TYPE, ServiceQueryRequest.class);
        packets.put(ServiceQueryResponse.PACKET_TYPE, ServiceQueryResponse.class);
        packets.put(IpBlackList.PACKET_TYPE, IpBlackList.class);
        packets.put(GroupBroadcast.PACKET_TYPE, GroupBroadcast.class);
        packets.put(JoinGroup.PACKET_TYPE, JoinGroup.class);
        packets.put(LeaveGroup.PACKET_TYPE, LeaveGroup.class);
        packets.put(DeleteGroup.PACKET_TYPE, DeleteGroup.class);
        packets.put(CreateGroup.PACKET_TYPE, CreateGroup.class);
        packets.put(ForceLeave.PACKET_TYPE, ForceLeave.class);
    }

    /***
     * 从in中取出本包的length个字节，创建包；未知类型跳过这些字节并返回null
     * 
     * @param packetType
     * @param in
     * @return
     */
    public static Packetable getPacket(short packetType, IoBuffer in)
    {
        // getSlice advances in past this packet
        IoBuffer body = in.getSlice(in.getInt(in.position()));

        // The slice is cut before this lookup so that unknown types still move in past their
        // bytes. The int read at the current position without moving it is the whole packet
        // length: with a length field of 20, the slice holds 20 bytes, the 14-byte header and a
        // 6-byte body, and in advances by 20.
        Class<? extends Packetable> clazz = packets.get(packetType);
        if (clazz == null)
        {
            // The caller gets null and drops the packet; its bytes are already consumed.
            return null;
        }
        try
        {
            // Each registered class needs an accessible no-argument constructor, or newInstance
            // fails and the exception is rethrown as IllegalStateException. The slice starts at
            // the length field, so fromBuffer reads the full header first.
            Packetable packet = clazz.newInstance();
            packet.fromBuffer(body);
            return packet;
        }
        catch (InstantiationException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
