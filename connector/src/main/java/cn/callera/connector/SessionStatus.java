/*
 * Maps session states to permission bytes, one distinct byte per constant.
 */
package cn.callera.connector;

/***
 * 节点接入后所处的状态，同时表示权限，2为join，3为login，127为all
 * 
 */
public enum SessionStatus
{
    Join((byte) 2), Login((byte) 3), All((byte) 127);

    private final byte permission;

    private SessionStatus(byte permission)
    {
        this.permission = permission;
    }

    public byte getPermission()
    {
        return permission;
    }

    /***
     * 根据权限值取状态，未知的值返回null
     * 
     * @param permission
     * @return
     */
    public static SessionStatus valueOf(byte permission)
    {
        // Scans the three constants in order. For example, 3 gives Login, 127 gives All, and 1
        // matches nothing and returns null. This overload takes a byte, so it sits beside the
        // enum's generated valueOf(String).
        for (SessionStatus status : values())
        {
            if (status.permission == permission)
            {
                return status;
            }
        }
        return null;
    }
}
