/*
 * Enumerates the node events a subscription can name, each with a fixed int from getValue.
 */
package cn.callera.connector;

/***
 * 可订阅的节点事件，订阅值小于1为取消订阅
 * 
 */
public enum SessionEvent
{
    Leave(1);

    private final int value;

    private SessionEvent(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
