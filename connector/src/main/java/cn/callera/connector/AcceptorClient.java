/*
 * Connects to a gate over MINA NIO with the packet encoder and decoder as the only filter, and
 * routes incoming packets to the PacketIoHandler built from the given mapping. The anonymous
 * handler passes session open and close events to the protected hooks, so subclasses extend those
 * hooks rather than the handler. The session is captured only in onSessionOpened, and send, close
 * and openSsl all write through it, so they must run after a session has opened. connect blocks
 * until the attempt ends and reports failure only through the log.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.SslOpenRequest;

import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/***
 * 接入gate的客户端，负责连接、发送和打开加密通道
 * 
 * 
 */
public class AcceptorClient
{
    private static final Log log = LogFactory.getLog(AcceptorClient.class);

    private final NioSocketConnector connector = new NioSocketConnector();

    /**
     * Set by onSessionOpened and not cleared by onSessionClosed, so after a close it still points
     * at the closed session.
     */
    private IoSession session;

    private String ip;

    private int port;

    protected boolean ssl;

    protected String publicKey;

    protected int clientId;

    public AcceptorClient(PacketHandlerMapping handlerMapping)
    {
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketEncoder(), new PacketDecoder(false)));
        connector.setHandler(new PacketIoHandler(handlerMapping)
        {
            @Override
            public void sessionOpened(IoSession session)
            {
                onSessionOpened(session);
            }

            @Override
            public void sessionClosed(IoSession session)
            {
                onSessionClosed(session);
            }
        });
    }

    /***
     * 连接gate，连接失败只记录日志
     */
    public void connect()
    {
        // ip and port must be set beforehand; the address is rebuilt from their current values on
        // each call.
        ConnectFuture future = connector.connect(new InetSocketAddress(ip, port));
        future.awaitUninterruptibly();
        if (!future.isConnected())
        {
            log.error("Connect to " + ip + ":" + port + " fail", future.getException());
        }
    }

    protected void onSessionOpened(IoSession session)
    {
        log.info("Session opened " + session.getRemoteAddress());
        this.session = session;
    }

    protected void onSessionClosed(IoSession session)
    {
        log.info("Session closed " + session.getRemoteAddress());
    }

    /***
     * 打开加密通道，gate返回的SslOpenResponse校验通过后才设置密钥
     */
    protected void openSsl()
    {
        // The method attribute is stored before the request is written; publicKey must be set
        // first or getBytes throws NullPointerException.
        session.setAttribute("PUBLIC_CRYPT_METHOD_KEY", SslOpenRequest.XXTEA_CRYPT);
        session.write(new SslOpenRequest(SslOpenRequest.XXTEA_CRYPT, publicKey.getBytes()));
    }

    public WriteFuture send(Object message)
    {
        return session.write(message);
    }

    public void close()
    {
        session.closeNow();
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setSsl(boolean ssl)
    {
        this.ssl = ssl;
    }

    public String getPublicKey()
    {
        return publicKey;
    }

    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    public int getClientId()
    {
        return clientId;
    }

    public void setClientId(int clientId)
    {
        this.clientId = clientId;
    }
}
