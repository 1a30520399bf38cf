/*
 * Closing step whose errors are only logged: doAction runs action between the debug hooks and
 * returns its response, or null after logging any exception. Unlike the parent, a failed response
 * is returned as is and the request keeps its param.
 */
package com.evlenor.jph.process.filter;

import com.evlenor.jph.process.core.FilterContext;
import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * 后置过滤器，无论业务是否成功进行，均会执行后续模块
 * 增加默认异常处理，仅记录日志
 * @param <RESP> 输出参数
 */
@Slf4j
public abstract class PostFilter<RESP> extends ExceptionFilter<RESP, RESP> {

    @Override
    public FilterResponse<RESP> doAction(FilterRequest request, FilterContext context) {
        try {
            setContext(context);
            super.beforeAction(request, context);
            FilterResponse response = action(request);
            super.afterAction(response, context);
            return response;
        } catch (Exception e) {
            return processException(e, request, context);
        } finally {
            // The next step runs in every case; anything it throws replaces the returned value.
            context.doAction(request, getName());
        }
    }

    @Override
    protected FilterResponse<RESP> processException(Exception e, FilterRequest<RESP> request, FilterContext context) {
        log.error("[{}]处理异常", getName());
        log.error("报错如下", e);
        return null;
    }
}
