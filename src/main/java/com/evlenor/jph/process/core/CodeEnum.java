package com.evlenor.jph.process.core;

/**
 * <br>
 * <b>功能：</b>ExceptionCodeEnum
 */
public interface CodeEnum {

    /**
     * 成功
     */
    String SUCCEED = "system.succeed";

    /**
     * 未定义异常错误
     */
    String UNEXPECTED = "system.unexpected";
}
