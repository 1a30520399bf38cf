package com.evlenor.jph.process.filter;

/**
 * 具有执行能力的过滤器
 *
 * @param <REQ>  输入参数
 * @param <RESP> 输出参数
 */
public abstract class ProcessFilter<REQ, RESP> extends RetryFilter<REQ, RESP> {

}
