package com.evlenor.jph.process.filter;

/**
 * 入参校验模块
 * @param <REQ>
 */
public abstract class ValidateFilter<REQ> extends ExceptionFilter<REQ, REQ> {


}
