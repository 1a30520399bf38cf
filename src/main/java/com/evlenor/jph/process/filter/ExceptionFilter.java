package com.evlenor.jph.process.filter;

import cn.hutool.json.JSONUtil;

import com.evlenor.jph.process.core.BaseFilter;
import com.evlenor.jph.process.core.FilterContext;
import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.exception.ProcessException;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * 增加异常处理{@link ExceptionFilter#processException(Exception, FilterRequest, FilterContext)}
 * @param <REQ> 输入参数
 * @param <RESP> 输出参数
 */
@Data
@Slf4j
public abstract class ExceptionFilter<REQ, RESP> extends BaseFilter<REQ, RESP> {

    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    protected FilterContext context;

    /**
     * Runs action between the debug hooks. A failed response becomes an exception, so
     * processException handles it the same way as a thrown error, and a response it gives back
     * is handed on like a first-try success.
     */
    @Override
    public FilterResponse<RESP> doAction(FilterRequest request, FilterContext context) {
        FilterResponse<RESP> response;
        try {
            setContext(context);
            beforeAction(request, context);
            response = action(request);
            afterAction(response, context);
            if (!response.checkSuccess()) {
                throw new ProcessException(response.getMsg());
            }
        }catch (Exception e) {
            response = processException(e, request, context);
        }
        // The response keeps the original input, and the request now carries this filter's
        // output for the next step. Anything thrown further along the context passes through.
        response.setParam(request.getParam());
        request.setParam(response.getData());
        context.doAction(request, getName());
        return response;
    }

    /**
     * By default it rethrows the error wrapped, and subclasses may return a fallback instead.
     */
    protected FilterResponse<RESP> processException(Exception e, FilterRequest<REQ> request, FilterContext context) {
        log.error("[{}]处理异常", getName());
        log.error("报错如下", e);
        //默认直接重新抛出异常
        throw new ProcessException(e);
    }

    protected abstract FilterResponse<RESP> action(FilterRequest<REQ> request);


    /**
     * 执行前事件，可做重写
     * @param request
     * @param context
     */
    protected void beforeAction(FilterRequest request, FilterContext context) {
        if (Objects.isNull(context.getConfig())) {
            return;
        }
        // A null debug flag counts as off; only Boolean true logs.
        if (!Objects.equals(context.getConfig().getDebug(), true)) {
            return;
        }
        log.info("[{}]执行入参：{}", getName(), JSONUtil.toJsonStr(request.getParam()));
    }

    /**
     * 执行后事件，可重写
     * @param response
     */
    protected void afterAction(FilterResponse response, FilterContext context) {
        if (Objects.isNull(context.getConfig())) {
            return;
        }
        if (!Objects.equals(context.getConfig().getDebug(), true)) {
            return;
        }
        log.info("[{}]执行返回：{}", getName(), JSONUtil.toJsonStr(response.getData()));
    }
}
