package com.jaldevel.drive.kernel.architecture.net.exception;

public class RemoteException extends Exception {
    private static final long serialVersionUID = -1460894893738016580L;

    private int errorCode;

    private String message;

    private String detail;

    private RemoteExceptionInfo info;

    /**
     * 构造方法初始化所有数据
     *
     * @param errorCode 错误代码
     * @param message   错误信息
     */
    @Deprecated
    public RemoteException(int errorCode, String message) {
        this(errorCode, message, null, null);
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取额外信息
     *
     * @return 额外信息
     */
    public RemoteExceptionInfo getInfo() {
        return info;
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public String getDetail() {
        return detail;
    }

    public String getMessageText() {
        return message;
    }

    @Override
    public String getMessage() {
        // Prefixes the error code to the constructor message, e.g. code 2 with message "busy"
        // gives "errorCode = 2 busy". Use getMessageText() for the message without the prefix.
        return "errorCode = " + errorCode + " " + super.getMessage();
    }

    /**
     * @param errorCode 错误代码
     * @param message   错误信息
     */
    public RemoteException(int errorCode, String message, String detail) {
        this(errorCode, message, detail, null);
    }

    /**
     * @param errorCode 错误代码
     * @param message   错误信息 ,默认
     * @param detail    错误信息 ,用于展示
     * @param info      额外信息
     */
    public RemoteException(int errorCode, String message, String detail, RemoteExceptionInfo info) {
        // The message goes to super for getMessage() and is also kept in its own field, so
        // getMessageText() can return it without the code prefix.
        super(message);
        this.errorCode = errorCode;
        this.message = message;
        this.detail = detail;
        this.info = info;
    }
}
